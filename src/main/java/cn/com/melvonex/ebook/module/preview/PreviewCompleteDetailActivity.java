/*
 * Shows a test's questions as swipeable pages in a ViewPager, with one fragment per question. init
 * reads the course id from the intent and calls initData. initData fetches the test detail with
 * OkGo, serving a cached copy first and then the network. packageData turns the JSON into
 * PreviewQuestionListBean entries in previewQuestFragemtList, and initBankData builds the matching
 * fragments and sets the page counter and title. currentPage is set by the page listener and
 * shared by the next button, the fragments' doNextPage callback, and a local broadcast receiver
 * that closes audio on a web-question page.
 */
package cn.com.melvonex.ebook.module.preview;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.melvonex.ebook.R;
import cn.com.melvonex.ebook.base.BaseActivity;
import cn.com.melvonex.ebook.base.BaseFragment;
import cn.com.melvonex.ebook.base.BaseFragmentPagerAdapter;
import cn.com.melvonex.ebook.bean.Account;
import cn.com.melvonex.ebook.bean.BankBean;
import cn.com.melvonex.ebook.bean.BankQuestionBean;
import cn.com.melvonex.ebook.bean.PreviewQuestionListBean;
import cn.com.melvonex.ebook.common.util.GsonUtils;
import cn.com.melvonex.ebook.config.HttpAPI;
import cn.com.melvonex.ebook.config.callback.StringHeadCallback;
import cn.com.melvonex.ebook.db.service.impl.PreviewSummaryService;
import cn.com.melvonex.ebook.module.account.AccountUtils;
import cn.com.melvonex.ebook.module.preview.bankquestions.BankQuestionJUDEGQuesCompleteFragment;
import cn.com.melvonex.ebook.module.preview.bankquestions.BankQuestionMCQuesCompleteFragment;
import cn.com.melvonex.ebook.module.preview.bankquestions.BankQuestionSBQuesCompleteFragment;
import cn.com.melvonex.ebook.module.preview.bankquestions.BankQuestionSCQuesCompleteFragment;
import cn.com.melvonex.ebook.module.preview.cardquestionpreview.PreviewCardQuestionCompleteFragment;
import cn.com.melvonex.ebook.module.preview.webquestion.WebQuestionCompleteFragment;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.request.BaseRequest;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class PreviewCompleteDetailActivity extends BaseActivity{
    /**
     * Course id read from the intent extra "id"; it is sent as the courseId parameter and is part
     * of the cache key.
     */
    private String id;
    /**
     * Index of the selected pager page, used both in previewQuestFragemtList and in fragments.
     * This works because initBankData keeps the two lists the same length and order.
     */
    private int currentPage=0;
    private ViewPager bq_viewpager;
    private TextView bankquestion_total_page;
    private TextView bankquestion_current_page;
    /**
     * Filled by packageData, trimmed by initBankData, and passed whole to the answer-card screen
     * as a Serializable extra.
     */
    private List<PreviewQuestionListBean> previewQuestFragemtList;
    private String testName;
    /**
     * Built by initBankData, one fragment per remaining entry of previewQuestFragemtList, at the
     * same index.
     */
    private ArrayList<BaseFragment> fragments;
    private TextView answer_card;
    /**
     * Registered in initReceiver and unregistered in onDestroy.
     */
    private BroadcastReceiver playReceiver;
    private LinearLayout next_layout;
    private ImageView submit_icon;
    private TextView next_question;
    private TextView screen_shot_title;
    private FrameLayout app_common_back;
    private RelativeLayout app_nonet_rel;
    private RelativeLayout analysis_report_rl;
    private ImageView analysis_report;
    private Account account;
    public LocalBroadcastManager mLocalBroadcastManager;
    public PreviewSummaryService previewSummaryService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        // The null checks cover the case where init never reached initReceiver, so there is no
        // receiver to unregister.
        if (mLocalBroadcastManager != null && playReceiver != null) {
            mLocalBroadcastManager.unregisterReceiver(playReceiver);
        }
        super.onDestroy();
    }

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.preview_detail);
    }

    @Override
    protected void findViewById() {
        bankquestion_current_page = (TextView) findViewById(R.id.bankquestion_current_page);
        bankquestion_total_page = (TextView) findViewById(R.id.bankquestion_total_page);
        bq_viewpager = (ViewPager) findViewById(R.id.bq_viewpager);
        next_layout = (LinearLayout) findViewById(R.id.next_layout);
        submit_icon = (ImageView) findViewById(R.id.submit_icon);
        next_question = (TextView) findViewById(R.id.next_question);
        screen_shot_title = (TextView) findViewById(R.id.screen_shot_title);
        app_common_back = (FrameLayout) findViewById(R.id.app_common_back);
        app_nonet_rel = (RelativeLayout) findViewById(R.id.app_nonet_rel);
        answer_card = (TextView) findViewById(R.id.answer_card);
         analysis_report_rl = (RelativeLayout) findViewById(R.id.analysis_report_rl);
        analysis_report = (ImageView) findViewById(R.id.analysis_report);

    }

    @Override
    protected void setListener() {
        next_layout.setOnClickListener(listener);
        app_common_back.setOnClickListener(listener);
        app_nonet_rel.setOnClickListener(listener);
        answer_card.setOnClickListener(listener);
        analysis_report.setOnClickListener(listener);

    }

    /**
     * Gets the login account before initData, which needs its user id for the cache key.
     */
    @Override
    protected void init() {
        account=AccountUtils.getInstance().getLoginAccount();
        // This loading dialog is hidden on each path that ends loading: the empty or failed result
        // branches, and the end of initBankData.
        showWhorlViewDialog("正在加载数据");
        previewSummaryService = PreviewSummaryService.getService(this);
        if (getIntent()!=null) {
            Intent intent = getIntent();
            id = intent.getExtras().getString("id");
        }
        // The list must exist before initData, because every network callback checks its size.
        previewQuestFragemtList = new ArrayList<PreviewQuestionListBean>();
        initData();
        initReceiver();
    }


    /**
     * One listener for all clickable views, dispatched by view id.
     */
    View.OnClickListener listener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.app_nonet_rel:
                    // The no-network panel works as a retry button and repeats the whole request.
                    initData();
                    break;
                case R.id.app_common_back:
                    finish();
                    break;
                case R.id.answer_card:
                    Intent intent = new Intent(PreviewCompleteDetailActivity.this, PreviewCompleteAnswerCardActivity.class);
                    // The answer card gets the full parsed list plus the test name. Request code
                    // 100 is what onActivityResult checks for.
                    intent.putExtra("bean", (Serializable) previewQuestFragemtList);
                    intent.putExtra("name", testName);
                    // 带返回值跳转
                    startActivityForResult(intent, 100);
                    break;
                case R.id.next_layout:
                    // Moves forward one page only when not on the last page. For example, with 3
                    // fragments and currentPage 2, nothing happens. onPageSelected then updates
                    // currentPage.
                    if (currentPage < fragments.size() - 1) {
                        bq_viewpager.setCurrentItem(currentPage + 1);
                    }
                    break;
                case R.id.analysis_report:
                    PreviewCompleteDetailActivity.this.startActivity(new Intent(PreviewCompleteDetailActivity.this,PreviewAnalysisActivity.class));
                    break;
            }
        }
    };

    private void initData() {
        // The key joins the detail URL constant, the course id and the user id, so each course and
        // user pair gets its own cache entry.
        final String cacheKey = HttpAPI.getInstance().PREVIEW_DETAIL_GET+"?"+id+account.getUserId();
        OkGo.get(HttpAPI.getInstance().getPREVIEW_DETAIL_GET())
                .tag(this)
                .cacheMode(CacheMode.FIRST_CACHE_THEN_REQUEST)
                .cacheKey(cacheKey)
                .params("courseId", id, new boolean[0])
                .params("isAppLogon", true, new boolean[0])
                .execute(new StringHeadCallback() {
                    @Override
                    public void onBefore(BaseRequest request) {
                        super.onBefore(request);
                    }

                    @Override
                    public void onCacheSuccess(String s, Call call) {
                        // The cached response is parsed straight into the list, and pages are
                        // built only if it yielded entries.
                        packageData(s);
                        if (previewQuestFragemtList.size() != 0) {
                            initBankData();
                        }
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        // The no-network panel appears only when nothing is shown yet, so a failed
                        // refresh leaves pages built from the cache in place.
                        if (previewQuestFragemtList.size() == 0) {
                            app_nonet_rel.setVisibility(View.VISIBLE);
                            next_layout.setVisibility(View.GONE);
                            hideWhorlViewDialog();
                        }
                    }

                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        // Fresh data is used only if the list is still empty, because packageData
                        // appends. For example, if the cache gave 5 entries, this response is
                        // ignored rather than adding 5 more.
                        if (previewQuestFragemtList.size() == 0) {
                            app_nonet_rel.setVisibility(View.GONE);
                            next_layout.setVisibility(View.VISIBLE);
                            packageData(s);
                            if (previewQuestFragemtList.size() != 0) {
                                initBankData();
                            } else {
                                next_layout.setVisibility(View.GONE);
                                hideWhorlViewDialog();
                            }
                        }
                    }

                });
    }


    /**
     * 解析的数据
     *
     * @param response
     */
    public void packageData(String response) {
        // Expects a top-level "result" value that itself parses as an object holding "name" and a
        // "data" array. optString also returns an object's JSON text, so result may be an object
        // or a string. Entries are appended to previewQuestFragemtList by questionContentType;
        // entries of any other type are skipped. Any parse failure shows a toast and clears the
        // list, so entries added before the failure are dropped too.
        try {
            JSONObject jsonObject = new JSONObject(response);
            String result = jsonObject.optString("result", "");
            JSONObject oject = new JSONObject(result);
            testName = oject.optString("name", "");
            JSONArray jsonArray = (oject.getJSONArray("data"));
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject object = (JSONObject) jsonArray.get(i);
                // Content type 0 is a bank question. It is read into a BankBean and copied into a
                // wrapper that holds a one-item question list.
                if (object.getInt("questionContentType") == 0) {
                    BankBean bankBean = GsonUtils.jsonToBean(object.toString(), BankBean.class);
                    PreviewQuestionListBean previewQuestionListBean = new PreviewQuestionListBean();
                    previewQuestionListBean.setTest_id(bankBean.getTestId());
                    previewQuestionListBean.setTestType(bankBean.getTestType());
                    previewQuestionListBean.setQuestionContentType(bankBean.getQuestionContentType());
                    // question_type is forced to 2 so that initBankData sends this entry to a
                    // bank-question fragment chosen by ques_type.
                    previewQuestionListBean.setQuestion_type(2);
                    previewQuestionListBean.setSubject_type(bankBean.getSubject_type());
                    ArrayList<BankQuestionBean> beanArrayList = new ArrayList<>();
                    BankQuestionBean bankQuestionBean = new BankQuestionBean();
                    bankQuestionBean.setQues_content(bankBean.getQues_content());
                    bankQuestionBean.setQues_right_answer_name(bankBean.getQues_right_answer_name());
                    bankQuestionBean.setQues_type(bankBean.getQues_type());
                    bankQuestionBean.setQues_id(bankBean.getQues_id());
                    bankQuestionBean.setMustAnswer(bankBean.getMustAnswer());
                    bankQuestionBean.setQues_my_answer(bankBean.getQues_my_answer());
                    bankQuestionBean.setQuestionType(bankBean.getQuestionType());
                    bankQuestionBean.setQues_explain(bankBean.getQues_explain());
                    bankQuestionBean.setDone(bankBean.getDone());
                    bankQuestionBean.setRight(bankBean.getRight());
                    bankQuestionBean.setQues_right_answer(bankBean.getQues_right_answer());
                    bankQuestionBean.setChoose_item_list(bankBean.getChoose_item_list());
                    bankQuestionBean.setAnalyse(bankBean.getAnalyse());

                    beanArrayList.add(bankQuestionBean);
                    previewQuestionListBean.setQuestionList(beanArrayList);
                    previewQuestFragemtList.add(previewQuestionListBean);
                } else if (object.getInt("questionContentType") == 2) {
                    // Content type 2 already matches the wrapper's shape, so Gson maps it
                    // directly, and its question_type comes from the JSON.
                    PreviewQuestionListBean previewQuestionListBean = GsonUtils.jsonToBean(object.toString(), PreviewQuestionListBean.class);
                    previewQuestFragemtList.add(previewQuestionListBean);
                } else if (object.getInt("questionContentType") == 1) {
                    // Content type 1 is built field by field with getString and getInt. A missing
                    // key throws, which sends the whole parse to the catch block.
                    PreviewQuestionListBean previewQuestionListBean = new PreviewQuestionListBean();
                    previewQuestionListBean.setTest_id(object.getString("test_id"));
                    previewQuestionListBean.setTestType(object.getInt("testType"));
                    previewQuestionListBean.setQuestionContentType(object.getInt("questionContentType"));
                    // Unlike type 0, question_type is taken from the JSON, so the fragment used
                    // depends on that value.
                    previewQuestionListBean.setQuestion_type(object.getInt("question_type"));
                    previewQuestionListBean.setTest_name(object.getString("test_name"));
                    previewQuestionListBean.setCreate_time(object.getString("create_time"));
                    previewQuestionListBean.setSubject_type(object.getString("subject_type"));
                    ArrayList<BankQuestionBean> beanArrayList = new ArrayList<>();
                    BankQuestionBean bankQuestionBean = new BankQuestionBean();
                    bankQuestionBean.setQues_content(object.getString("ques_content"));
                    bankQuestionBean.setQues_id(object.getString("ques_id"));
                    bankQuestionBean.setMustAnswer(object.getString("mustAnswer"));
                    bankQuestionBean.setQues_my_answer(object.getString("ques_my_answer"));
                    bankQuestionBean.setDone(object.getInt("done"));

                    beanArrayList.add(bankQuestionBean);
                    previewQuestionListBean.setQuestionList(beanArrayList);
                    previewQuestFragemtList.add(previewQuestionListBean);
                }
            }
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), "数据错误", Toast.LENGTH_SHORT).show();
            previewQuestFragemtList.clear();
        }
    }

    /**
     * Listens on the app-local broadcast channel for the audio-close action for the life of the
     * activity.
     */
    private void initReceiver() {
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(this);// 获取实例
        IntentFilter filter = new IntentFilter();
        filter.addAction("cn.com.melvonex.ebook.audiomediaclose");
        playReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                WebQuestionCompleteFragment webQuestionFragment = null;
                if (action.equals("cn.com.melvonex.ebook.audiomediaclose")) {
                    if (previewQuestFragemtList.size() > 0) {
                        // Only question_type 1 entries get a WebQuestionCompleteFragment in
                        // initBankData, and the two lists share indexes, so the cast matches that
                        // fragment.
                        if (previewQuestFragemtList.get(currentPage).getQuestion_type() == 1) {
                            webQuestionFragment = (WebQuestionCompleteFragment) fragments.get(currentPage);
                            webQuestionFragment.audioClose();
                        }
                    }
                }
            }
        };
        mLocalBroadcastManager.registerReceiver(playReceiver, filter);
    }

    /**
     * Builds one fragment per list entry, dropping entries with no matching fragment, then
     * attaches the adapter and page listener and shows the first page's counter and title.
     */
    private void initBankData() {
        if (previewQuestFragemtList != null) {

            fragments = new ArrayList<BaseFragment>();
            BaseFragment baseFragment = null;
            for (int i = 0; i < previewQuestFragemtList.size(); i++) {
                // question_type 2 picks a fragment by the first question's ques_type: 1 single
                // choice, 2 multiple choice, 3 true/false, 4 answer question. Any other ques_type
                // removes the entry.
                if (previewQuestFragemtList.get(i).getQuestion_type() == 2) {
                    BankQuestionBean bankQuestionBean = previewQuestFragemtList.get(i).getQuestionList().get(0);
                    if (bankQuestionBean.getQues_type() == 1) {
                        baseFragment = BankQuestionSCQuesCompleteFragment.newInstance(previewQuestFragemtList.get(i));

                    } else if (bankQuestionBean.getQues_type() == 2) {
                        baseFragment = BankQuestionMCQuesCompleteFragment.newInstance(previewQuestFragemtList.get(i));
                    } else if (bankQuestionBean.getQues_type() == 3) {
                        baseFragment = BankQuestionJUDEGQuesCompleteFragment.newInstance(previewQuestFragemtList.get(i));
                    } else if (bankQuestionBean.getQues_type() == 4) {
                        baseFragment = BankQuestionSBQuesCompleteFragment.newInstance(previewQuestFragemtList.get(i));
                    } else {
                        // remove(i--) with the loop's i++ leaves i unchanged, so the entry that
                        // shifts into this slot is still checked. For example, with [SC, unknown,
                        // web], index 1 is removed and the web entry, now at index 1, is handled
                        // next. This gives fragments [SC, web] and keeps both lists aligned.
                        previewQuestFragemtList.remove(i--);
                        continue;
                    }
                    // Each fragment gets the same listener, so its doNextPage moves this pager.
                    baseFragment.setDoPreviewBankQuestionListener(doBankQuestionListener);
                    fragments.add(baseFragment);

                } else if (previewQuestFragemtList.get(i).getQuestion_type() == 4) {
                    baseFragment = PreviewCardQuestionCompleteFragment.newInstance(previewQuestFragemtList.get(i));
                    baseFragment.setDoPreviewBankQuestionListener(doBankQuestionListener);
                    fragments.add(baseFragment);
                } else if (previewQuestFragemtList.get(i).getQuestion_type() == 1) {
                    baseFragment = WebQuestionCompleteFragment.newInstance(previewQuestFragemtList.get(i));
                    baseFragment.setDoPreviewBankQuestionListener(doBankQuestionListener);
                    fragments.add(baseFragment);
                } else {
                    // Entries whose question_type has no fragment are removed in the same way,
                    // without adding a fragment.
                    previewQuestFragemtList.remove(i--);
                }
            }
            // If every entry was dropped, the pager stays without an adapter and loading simply
            // ends.
            if (previewQuestFragemtList.size() == 0) {
                next_layout.setVisibility(View.GONE);
                hideWhorlViewDialog();
                return;
            }
            BaseFragmentPagerAdapter baseFragmentPagerAdapter = new BaseFragmentPagerAdapter(getSupportFragmentManager(), fragments);
            bq_viewpager.setAdapter(baseFragmentPagerAdapter);

            bq_viewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    // currentPage must be updated first, because the button text, counter and
                    // title below all read it.
                    currentPage = position;
                    setNextOrSubmit(position);
                    // The counter is 1-based: page index 0 shows "1".
                    bankquestion_current_page.setText(currentPage + 1 + "");
                    if (previewQuestFragemtList.get(currentPage).getQuestion_type() == 2) {
                        screen_shot_title.setText(praseTitle(previewQuestFragemtList.get(currentPage).getQuestionList().get(0).getQues_type()));
                    } else if (previewQuestFragemtList.get(currentPage).getQuestion_type() == 4) {
                        screen_shot_title.setText("答题卡");
                    } else if (previewQuestFragemtList.get(currentPage).getQuestion_type() == 1) {
                        screen_shot_title.setText("");
                    }
                }

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
            // Sets the initial counter, total and title for currentPage, because onPageSelected
            // does not fire for the first page.
            bankquestion_current_page.setText(currentPage + 1 + "");
            // The total is shown as "/n", next to the current-page counter; for example, 7
            // fragments shows "/7".
            bankquestion_total_page.setText("/" + fragments.size() + "");
            if (previewQuestFragemtList.get(currentPage).getQuestion_type() == 2) {
                screen_shot_title.setText(praseTitle(previewQuestFragemtList.get(currentPage).getQuestionList().get(0).getQues_type()));
            } else if (previewQuestFragemtList.get(currentPage).getQuestion_type() == 4) {
                screen_shot_title.setText("答题卡");
            } else if (previewQuestFragemtList.get(currentPage).getQuestion_type() == 1) {
                screen_shot_title.setText("");
            }
            // With a single page there is no next question, so the button text is cleared.
            if (fragments.size() == 1) {
                submit_icon.setVisibility(View.GONE);
                next_question.setText("");
            }
            hideWhorlViewDialog();

        }

    }


    /**
     * The answer card returns resultCode 200 with the chosen index in "select_page". A missing
     * extra falls back to page 0. Setting the item fires onPageSelected, which updates the counter
     * and title.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 100 && resultCode == 200 && data != null) {
            int jump_page = data.getIntExtra("select_page", 0);
            bq_viewpager.setCurrentItem(jump_page);
        }
    }

    /**
     * Both branches hide the submit icon. Only the text differs: "下一题" on every page except the
     * last, where it is blank.
     */
    private void setNextOrSubmit(int position) {
        if (position != fragments.size() - 1) {
            submit_icon.setVisibility(View.GONE);
            next_question.setText("下一题");
        } else {
            submit_icon.setVisibility(View.GONE);
            next_question.setText("");
        }
    }

    /**
     * Implements the callback declared in PreviewDetailActivity. doQuesion does nothing here, and
     * doNextPage advances with the same last-page bound as the next button.
     */
    private PreviewDetailActivity.doPreviewBankQuestionListener doBankQuestionListener=new PreviewDetailActivity.doPreviewBankQuestionListener() {
        @Override
        public void doQuesion(PreviewQuestionListBean previewQuestionListBean) {

        }

        @Override
        public void doNextPage() {
            if (currentPage < fragments.size() - 1) {
                bq_viewpager.setCurrentItem(currentPage + 1);
            }
        }
    };

    /**
     * 题型
     *
     * @return
     */
    private String praseTitle(int ques_type) {
        // Maps a bank question's ques_type to its page title: 1 single choice, 2 multiple choice,
        // 3 true/false, 4 answer question. Any other value gives the generic "其他题型".
        if (ques_type == 1) {
            return "单选题";

        } else if (ques_type == 2) {
            return "多选题";
        } else if (ques_type == 3) {
            return "判断题";
        } else if (ques_type == 4) {
            return "解答题";
        }
        return "其他题型";
    }
}
