/*
 * Loads a question-bank test named by the "test_id" intent extra and shows one ViewPager page per
 * question of a supported type. getData requests the test list. On success, inserDB stores the
 * result as JSON in the local database and initTestData builds the pages. On error, the stored
 * copy for the same user and test is read back instead. initTestData picks a font, creates one
 * fragment per question of types 1 to 4, and records in pageEntries which question each page
 * shows. The answer card gets the full question list, and its result is mapped back to a page
 * through pageEntries.
 */
package cn.com.melvonex.ebook.module.classresource.bankquestionresource;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.melvonex.ebook.R;
import cn.com.melvonex.ebook.base.BaseActivity;
import cn.com.melvonex.ebook.base.BaseFragment;
import cn.com.melvonex.ebook.base.BaseFragmentPagerAdapter;
import cn.com.melvonex.ebook.bean.Account;
import cn.com.melvonex.ebook.bean.BankQuestionBean;
import cn.com.melvonex.ebook.bean.BankQuestionListBean;
import cn.com.melvonex.ebook.common.util.GsonUtils;
import cn.com.melvonex.ebook.common.util.NetUtils;
import cn.com.melvonex.ebook.config.HttpAPI;
import cn.com.melvonex.ebook.config.callback.JsonCallback;
import cn.com.melvonex.ebook.db.TResourceSummary;
import cn.com.melvonex.ebook.module.account.AccountUtils;

import com.lzy.okgo.OkGo;

import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Response;

public class BankQuestionMainResourceActivity extends BaseActivity {
    private FrameLayout app_common_back;
    private TextView bankquestion_current_page;//当前的页数
    private TextView bankquestion_total_page;//总页数
    private ViewPager bq_viewpager;
    private TextView answer_card; //答题卡
    /**
     * Zero-based page index; the on-screen counter shows it plus one.
     */
    private int currentPage = 0;
    /**
     * Every question from the list, including types that get no page.
     */
    private ArrayList<BankQuestionBean> bankQuestionBeens;
    private BankQuestionListBean bankQuestionListBean;
    private BaseFragmentPagerAdapter baseFragmentPagerAdapter;
    private ArrayList<BaseFragment> fragments;
    // The question in bankQuestionBeens shown on each page; a question of another type has none.
    private ArrayList<Integer> pageEntries = new ArrayList<>();
    /**
     * The login account's user id is written with each cache row and used to look it up.
     */
    private Account account;
    private String testId;
    private TResourceSummary tResourceSummary;

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.bankquestion_resource_main_activity);
    }

    @Override
    protected void findViewById() {
        app_common_back = (FrameLayout) findViewById(R.id.app_common_back);
        bankquestion_current_page = (TextView) findViewById(R.id.bankquestion_current_page);
        bankquestion_total_page = (TextView) findViewById(R.id.bankquestion_total_page);
        bq_viewpager = (ViewPager) findViewById(R.id.bq_viewpager);
        answer_card = (TextView) findViewById(R.id.answer_card);
    }

    @Override
    protected void setListener() {
        app_common_back.setOnClickListener(listener);
        answer_card.setOnClickListener(listener);
    }

    /**
     * With no network the request still runs, so onError reads the cache.
     */
    @Override
    protected void init() {
        // The account is read before getData, because both of its callbacks use the user id.
        account = AccountUtils.getInstance().getLoginAccount();
        if (getIntent() != null) {
            testId = getIntent().getStringExtra("test_id");
            if (NetUtils.isNetworkAvailable(this)) {
                getData();
            } else {
                Toast.makeText(getApplicationContext(), "请检查网络连接", Toast.LENGTH_SHORT).show();
                getData();
            }
        }
    }

    /**
     * Shared click handler for the back button and the answer card.
     */
    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.app_common_back:
                    finish();
                    break;
                case R.id.answer_card:
                    Intent intent = new Intent(BankQuestionMainResourceActivity.this, BankQuestionResouceAnswerCard.class);
                    intent.putExtra("bankQuestionTestName", "测试");
                    // The answer card receives the whole question list. Request code 100 is
                    // matched again in onActivityResult.
                    intent.putExtra("bankQuestionBeanArrayList", bankQuestionBeens);
                    startActivityForResult(intent, 100);
                    break;
            }
        }
    };

    public void getData() {
        // The loading dialog is hidden in both onSuccess and onError.
        showWhorlViewDialog("正在加载数据");
        OkGo.get(HttpAPI.getInstance().getGet_BankQuestion_List())
                .params("isAppLogon", "true", new boolean[0])
                .params("testId", testId, new boolean[0]).execute(new JsonCallback<BankQuestionListBean>(BankQuestionListBean.class) {
            @Override
            public void onSuccess(BankQuestionListBean bankQuestionListBean, Call call, Response response) {
                hideWhorlViewDialog();
                if (bankQuestionListBean != null) {
                    // The fresh result is cached before use, so a later failed request can rebuild
                    // the same pages.
                    inserDB(bankQuestionListBean);
                    BankQuestionMainResourceActivity.this.bankQuestionListBean = bankQuestionListBean;
                    bankQuestionBeens = BankQuestionMainResourceActivity.this.bankQuestionListBean.getQuestionList();
                    initTestData();
                } else {
                    // With no body there are no pages, so the answer card is hidden.
                    answer_card.setVisibility(View.GONE);
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                hideWhorlViewDialog();
                // 网络失败时读取本地缓存
                tResourceSummary = resourceSummaryService.queryFromDBbyTestId(account.getUserId(), testId);
                if (tResourceSummary != null) {
                    // Rebuilds the list from the JSON that inserDB stored in ques_cotent.
                    bankQuestionListBean = GsonUtils.jsonToBean(tResourceSummary.getQues_cotent(), BankQuestionListBean.class);
                    bankQuestionBeens = bankQuestionListBean.getQuestionList();
                    initTestData();
                } else {
                    // With nothing cached there is nothing to show, so the answer card is hidden.
                    answer_card.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Copies the test's summary fields into a TResourceSummary with a blank rate. The whole list
     * is stored as JSON so the list can be restored from it offline.
     */
    public void inserDB(BankQuestionListBean bankQuestionListBean) {
        //然后保存一份在数据库
        tResourceSummary = new TResourceSummary();
        tResourceSummary.setQues_id(bankQuestionListBean.getTest_id());
        tResourceSummary.setQuestion_type(bankQuestionListBean.getQuestion_type());
        tResourceSummary.setQues_name(bankQuestionListBean.getTest_name());
        tResourceSummary.setQues_rate("");

        tResourceSummary.setSubject_name(bankQuestionListBean.getSubject_name());
        tResourceSummary.setCreate_time(bankQuestionListBean.getCreate_time());
        tResourceSummary.setSubject_type(bankQuestionListBean.getSubject_type());
        tResourceSummary.setQues_cotent(GsonUtils.toJson(bankQuestionListBean));
        tResourceSummary.setUser_id(account.getUserId());
        resourceSummaryService.insertOrUpdateRescource(tResourceSummary);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 2003 from the answer card triggers a jump.
        if (requestCode == 100 && resultCode == 2003) {
            if (data != null) {
                int jump_page = data.getIntExtra("select_page", 0);
                // select_page is a question index, and indexOf turns it into a page. For example,
                // with pageEntries [0, 1, 3] (question 2 had an unsupported type), select_page 3
                // gives page 2. An index with no page falls back to the raw value.
                int page = pageEntries.indexOf(jump_page);
                bq_viewpager.setCurrentItem(page >= 0 ? page : jump_page);
            }
        }
    }


    private void initTestData() {
        // Subject type "3" selects the bundled Times New Roman font; every other subject keeps a
        // null path, so the fragments use their default font.
        String fontTypePath = null;
        if (bankQuestionListBean != null && bankQuestionListBean.getSubject_type() != null) {
            if (bankQuestionListBean.getSubject_type().equals("3")) {
                fontTypePath = "font/timesnewroman.ttf";
            }
        }
        Log.i("oywf", new StringBuilder().append("字体类型-->").append(fontTypePath == null ? "" : fontTypePath).append("科目类型-->").append(bankQuestionListBean.getSubject_type()).toString());
        BaseFragment testQuesResourceFragment = null;
        fragments = new ArrayList<>();
        // Builds the pages in question order, skipping unsupported types, so page numbers can be
        // lower than question indexes.
        for (int i = 0; i < bankQuestionBeens.size(); i++) {
            BankQuestionBean bankQuestionBean = bankQuestionBeens.get(i);
            // Question types 1 to 4 choose the single-choice, multiple-choice, judge and SB
            // fragments. Any other type gets no page.
            if (bankQuestionBean.getQues_type() == 1) {
                testQuesResourceFragment = BankQuestionSCQuesResouceFragment.newInstance(bankQuestionBean, fontTypePath);
            } else if (bankQuestionBean.getQues_type() == 2) {
                testQuesResourceFragment = BankQuestionMCQuesResouceFragment.newInstance(bankQuestionBean, fontTypePath);
            } else if (bankQuestionBean.getQues_type() == 3) {
                testQuesResourceFragment = BankQuestionJUDEGQuesResouceFragment.newInstance(bankQuestionBean, fontTypePath);
            } else if (bankQuestionBean.getQues_type() == 4) {
                testQuesResourceFragment = BankQuestionSBQuesResouceFragment.newInstance(bankQuestionBean, fontTypePath);
            } else {
                continue;
            }
            fragments.add(testQuesResourceFragment);
            // Records the source question index for this page, in step with fragments.add.
            pageEntries.add(i);
        }
        baseFragmentPagerAdapter = new BaseFragmentPagerAdapter(getSupportFragmentManager(), fragments);
        bq_viewpager.setAdapter(baseFragmentPagerAdapter);
        bq_viewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Keeps currentPage in step with swipes and with jumps made through
                // setCurrentItem.
                currentPage = position;
                bankquestion_current_page.setText("" + (currentPage + 1) + "");
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // Before any swipe, currentPage is 0, so the counter starts at 1.
        bankquestion_current_page.setText("" + (currentPage + 1) + "");
        // The total counts pages, not questions, so skipped types are excluded.
        bankquestion_total_page.setText("/" + fragments.size());
    }
}
