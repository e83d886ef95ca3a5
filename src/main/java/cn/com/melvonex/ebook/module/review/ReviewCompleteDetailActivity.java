/*
 * Shows a finished review test as a swipeable set of read-only question pages. init reads the
 * course id from the launching intent, then initData requests the test with a
 * cache-first-then-network request. packageData turns the JSON into ReviewQuestionListBean
 * entries, and initBankData builds one fragment per entry and wires up the ViewPager. The entry
 * list, the fragments list and currentPage are shared state that must stay index-aligned, because
 * the page listener, the click handler and the audio-close receiver all index both lists by pager
 * position. The answer-card screen gets the entry list and may return a page to jump to; the local
 * receiver registered in init is unregistered in onDestroy.
 */
package cn.com.melvonex.ebook.module.review;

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
import cn.com.melvonex.ebook.bean.ReviewQuestionListBean;
import cn.com.melvonex.ebook.common.util.GsonUtils;
import cn.com.melvonex.ebook.config.HttpAPI;
import cn.com.melvonex.ebook.config.callback.StringHeadCallback;
import cn.com.melvonex.ebook.db.service.impl.ReviewSummaryService;
import cn.com.melvonex.ebook.module.account.AccountUtils;
import cn.com.melvonex.ebook.module.review.bankquestions.BankQuestionJUDEGQuesCompleteFragment;
import cn.com.melvonex.ebook.module.review.bankquestions.BankQuestionMCQuesCompleteFragment;
import cn.com.melvonex.ebook.module.review.bankquestions.BankQuestionSBQuesCompleteFragment;
import cn.com.melvonex.ebook.module.review.bankquestions.BankQuestionSCQuesCompleteFragment;
import cn.com.melvonex.ebook.module.review.cardquestion.ReviewCardQuestionCompleteFragment;
import cn.com.melvonex.ebook.module.review.webquetion.WebQuestionCompleteFragment;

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

public class ReviewCompleteDetailActivity extends BaseActivity {
    /**
     * Course id from the "id" intent extra; it is sent as the courseId parameter and is part of
     * the cache key.
     */
    private String id;
    private Account account;
    private TextView answer_card;
    private FrameLayout app_common_back;
    private TextView screen_shot_title;
    private ImageView submit_icon;
    private TextView next_question;
    private TextView bankquestion_current_page;
    private TextView bankquestion_total_page;
    private ViewPager bq_viewpager;

    /**
     * One page per remaining entry of reviewQuestFragemtList, in the same order. It is built in
     * initBankData and stays null until that runs.
     */
    private ArrayList<BaseFragment> fragments;

    private LinearLayout next_layout;

    private RelativeLayout app_nonet_rel;

    /* 当前在第几页 */
    private int currentPage = 0;
    /**
     * Parsed entries, appended to by packageData and cleared when parsing fails. An empty list is
     * the "nothing shown yet" signal that the request callbacks check.
     */
    private List<ReviewQuestionListBean> reviewQuestFragemtList;
    /**
     * The "name" field of the parsed result; it is passed on to the answer-card screen.
     */
    private String testName;

    public ReviewSummaryService reviewSummaryService;
    /**
     * Kept in a field so onDestroy can unregister the same instance.
     */
    private BroadcastReceiver playReceiver;
    public LocalBroadcastManager mLocalBroadcastManager;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.review_detail);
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
    }

    @Override
    protected void setListener() {
        // All four views share one listener, which switches on the view id.
        next_layout.setOnClickListener(listener);
        app_common_back.setOnClickListener(listener);
        app_nonet_rel.setOnClickListener(listener);
        answer_card.setOnClickListener(listener);

    }

    @Override
    protected void init() {
        // A logged-in account is needed here, because initData reads its user id for the cache
        // key.
        account = AccountUtils.getInstance().getLoginAccount();
        // The dialog is hidden by whichever path ends loading: a network error with nothing shown,
        // an empty parse result, or the end of initBankData.
        showWhorlViewDialog("正在加载数据");
        reviewSummaryService = ReviewSummaryService.getService(this);
        if (getIntent() != null) {
            Intent intent = getIntent();
            id = intent.getExtras().getString("id");

        }
        // The list must exist before initData, since every request callback checks its size.
        reviewQuestFragemtList = new ArrayList<ReviewQuestionListBean>();
        initData();
        // The receiver is registered after the request is started, so a broadcast can arrive
        // before any data; onReceive checks for that.
        initReceiver();
    }

    private void initData() {
        // Cached responses are keyed per course and per user. For example, course "12" and user
        // "u7" give the URL constant followed by "?12u7".
        String cacheKey = HttpAPI.getInstance().PREVIEW_DETAIL_GET + "?" + id + account.getUserId();
        // With FIRST_CACHE_THEN_REQUEST, onCacheSuccess may first deliver a stored response, and
        // the network request still runs and ends in onSuccess or onError.
        OkGo.get(HttpAPI.getInstance().getPREVIEW_DETAIL_GET()).tag(this).cacheMode(CacheMode.FIRST_CACHE_THEN_REQUEST).cacheKey(cacheKey)
                .params("courseId", id)
                .params("courseId", id)
                .execute(new StringHeadCallback() {
                    @Override
                    public void onBefore(BaseRequest request) {
                        super.onBefore(request);
                    }

                    @Override
                    public void onCacheSuccess(String s, Call call) {
                        // Cached data is parsed first; if it yields entries, the pages are built
                        // at once without waiting for the network.
                        packageData(s);
                        if (reviewQuestFragemtList.size() == 0) {
                            return;
                        }
                        initBankData();
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        /* 没有缓存数据或者不存在数据 */
                        if (reviewQuestFragemtList.size() == 0) {
                            app_nonet_rel.setVisibility(View.VISIBLE);
                            next_layout.setVisibility(View.GONE);
                            hideWhorlViewDialog();
                        }
                    }

                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        /* 没有缓存数据或者不存在数据 */
                        if (reviewQuestFragemtList.size() == 0) {
                            app_nonet_rel.setVisibility(View.GONE);
                            next_layout.setVisibility(View.VISIBLE);
                            packageData(s);
                            // A parse error or an empty "data" array leaves the list empty, so the
                            // next button and the dialog are hidden and no pages are built.
                            if (reviewQuestFragemtList.size() == 0) {
                                next_layout.setVisibility(View.GONE);
                                hideWhorlViewDialog();
                                return;
                            }
                            initBankData();
                        }
                    }
                });
    }

    /**
     * 解析拿到的json数据，组装ReviewQuestionListBean
     */
    public void packageData(String result) {
        // Expects an outer object whose "result" value is itself JSON text, so it is parsed a
        // second time. Any missing key or bad value throws into the catch, which shows a toast and
        // clears the list, dropping entries this call already appended.
        try {
            JSONObject jsonObject = new JSONObject(result);
            String result1 = jsonObject.optString("result", "");
            // optString falls back to an empty string, which JSONObject cannot parse, so a missing
            // "result" also lands in the catch.
            JSONObject oject = new JSONObject(result1);
            testName = oject.optString("name", "");
            JSONArray jsonArray = oject.getJSONArray("data");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject object = (JSONObject) jsonArray.get(i);
                // questionContentType picks how an entry is built. With 0, Gson reads a BankBean
                // whose fields are then copied; with 2, Gson reads the whole object as a
                // ReviewQuestionListBean; with 1, fields are read one by one. Items with any other
                // value are skipped.
                if (object.getInt("questionContentType") == 0) {
                    BankBean bankBean = GsonUtils.jsonToBean(object.toString(), BankBean.class);
                    ReviewQuestionListBean bankQuestion = new ReviewQuestionListBean();
                    bankQuestion.setTest_id(bankBean.getTestId());
                    bankQuestion.setTestType(bankBean.getTestType());
                    bankQuestion.setQuestionContentType(bankBean.getQuestionContentType());
                    // question_type is forced to 2 so that initBankData treats the entry as a bank
                    // question and picks its fragment by ques_type.
                    bankQuestion.setQuestion_type(2);
                    bankQuestion.setSubject_type(bankBean.getSubject_type());
                    // The single question is wrapped in a one-item list, because initBankData and
                    // the page listener read index 0.
                    ArrayList<BankQuestionBean> beanArrayList = new ArrayList<BankQuestionBean>();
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
                    beanArrayList.add(bankQuestionBean);
                    bankQuestion.setQuestionList(beanArrayList);
                    /* 题库题 */
                    reviewQuestFragemtList.add(bankQuestion);
                } else if (object.getInt("questionContentType") == 2) {
                    // Here question_type comes from the JSON itself, so the page kind depends on
                    // the value the server sends.
                    ReviewQuestionListBean bankQuestion = GsonUtils.jsonToBean(object.toString(), ReviewQuestionListBean.class);
                    reviewQuestFragemtList.add(bankQuestion);
                } else if (object.getInt("questionContentType") == 1) {
                    ReviewQuestionListBean bankQuestion = new ReviewQuestionListBean();
                    // getString and getInt throw when a key is missing, so one incomplete item of
                    // this kind aborts the whole parse through the catch.
                    bankQuestion.setTest_id(object.getString("test_id"));
                    bankQuestion.setTestType(object.getInt("testType"));
                    bankQuestion.setQuestionContentType(object.getInt("questionContentType"));
                    bankQuestion.setQuestion_type(object.getInt("question_type"));
                    bankQuestion.setTest_name(object.getString("test_name"));
                    bankQuestion.setCreate_time(object.getString("create_time"));
                    bankQuestion.setSubject_type(object.getString("subject_type"));
                    ArrayList<BankQuestionBean> beanArrayList = new ArrayList<BankQuestionBean>();
                    BankQuestionBean bankQuestionBean = new BankQuestionBean();
                    bankQuestionBean.setQues_content(object.getString("ques_content"));
                    bankQuestionBean.setQues_id(object.getString("ques_id"));
                    bankQuestionBean.setMustAnswer(object.getString("mustAnswer"));
                    bankQuestionBean.setQues_my_answer(object.getString("ques_my_answer"));
                    bankQuestionBean.setDone(object.getInt("done"));
                    beanArrayList.add(bankQuestionBean);
                    bankQuestion.setQuestionList(beanArrayList);

                    /* 网文题 */
                    reviewQuestFragemtList.add(bankQuestion);
                }
            }
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), "数据错误", Toast.LENGTH_SHORT).show();
            reviewQuestFragemtList.clear();
        }


    }


    private void initBankData() {
        if (reviewQuestFragemtList != null) {
            // A new fragments list is made on every call.
            fragments = new ArrayList<BaseFragment>();
            // Maps each entry by question_type: 2 gives a bank page chosen by ques_type, 4 gives a
            // card page, 1 gives a web question page, and other values remove the entry.
            for (int i = 0; i < reviewQuestFragemtList.size(); i++) {
                if (reviewQuestFragemtList.get(i).getQuestion_type() == 2) {
                    // Only the first question is read; entries built from content type 0 carry
                    // exactly one.
                    BankQuestionBean bankQuestionBean = reviewQuestFragemtList.get(i).getQuestionList().get(0);
                    BaseFragment baseFragment = null;
                    if (bankQuestionBean.getQues_type() == 1) {
                        baseFragment = BankQuestionSCQuesCompleteFragment.newInstance(reviewQuestFragemtList.get(i));
                    } else if (bankQuestionBean.getQues_type() == 2) {
                        baseFragment = BankQuestionMCQuesCompleteFragment.newInstance(reviewQuestFragemtList.get(i));
                    } else if (bankQuestionBean.getQues_type() == 3) {
                        baseFragment = BankQuestionJUDEGQuesCompleteFragment.newInstance(reviewQuestFragemtList.get(i));
                    } else if (bankQuestionBean.getQues_type() == 4) {
                        baseFragment = BankQuestionSBQuesCompleteFragment.newInstance(reviewQuestFragemtList.get(i));
                    } else {
                        // A ques_type outside 1..4 adds no page, so the entry is dropped to keep
                        // list positions equal to pager positions.
                        reviewQuestFragemtList.remove(i);
                        i--;
                        continue;
                    }
                    // Every page gets the same listener, so a page's next-page request moves the
                    // pager just as the next button does.
                    baseFragment.setDoReviewQuestionListener(doBankQuestionListener);
                    fragments.add(baseFragment);
                } else if (reviewQuestFragemtList.get(i).getQuestion_type() == 4) {
                    BaseFragment baseFragment = ReviewCardQuestionCompleteFragment.newInstance(reviewQuestFragemtList.get(i));
                    baseFragment.setDoReviewQuestionListener(doBankQuestionListener);
                    fragments.add(baseFragment);
                } else if (reviewQuestFragemtList.get(i).getQuestion_type() == 1) {
                    BaseFragment baseFragment = WebQuestionCompleteFragment.newInstance(reviewQuestFragemtList.get(i));
                    baseFragment.setDoReviewQuestionListener(doBankQuestionListener);
                    fragments.add(baseFragment);
                } else {
                    // Other question types add no page, so the entry is dropped as well.
                    reviewQuestFragemtList.remove(i);
                    // Stepping i back lands the loop on the entry that shifted into this index.
                    // For types [2, 5, 1]: at i=1 the type-5 entry is removed, i becomes 0, and
                    // the loop's increment visits index 1, which now holds the type-1 entry.
                    i--;
                }

            }
            // If every entry was dropped, no adapter is set, and the next button and dialog are
            // hidden.
            if (reviewQuestFragemtList.size() == 0) {
                next_layout.setVisibility(View.GONE);
                hideWhorlViewDialog();
                return;
            }
            // The adapter pages through fragments in entry order, which the currentPage lookups
            // into reviewQuestFragemtList depend on.
            BaseFragmentPagerAdapter baseFragmentPagerAdapter = new BaseFragmentPagerAdapter(getSupportFragmentManager(), fragments);
            bq_viewpager.setAdapter(baseFragmentPagerAdapter);
            bq_viewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int position) {
                    // currentPage is set first, because the title lookup below reads the entry at
                    // currentPage.
                    currentPage = position;
                    /* 修改下一题或者确定 */
                    setNextOrSubmit(position);
                    /* 修改完成当前的次序 */
                    bankquestion_current_page.setText(currentPage + 1 + "");
                    /* 修改题目标题 */
                    if (reviewQuestFragemtList.get(currentPage).getQuestion_type() == 2) {
                        // Bank pages are titled by their question's ques_type, via praseTitle.
                        screen_shot_title.setText(praseTitle(reviewQuestFragemtList.get(currentPage).getQuestionList().get(0).getQues_type()));
                    } else if (reviewQuestFragemtList.get(currentPage).getQuestion_type() == 4) {
                        screen_shot_title.setText("答题卡");
                    } else if (reviewQuestFragemtList.get(currentPage).getQuestion_type() == 1) {
                        screen_shot_title.setText("");
                    }

                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });

            // The counter is 1-based: currentPage 0 shows "1". The total below is the number of
            // fragments.
            bankquestion_current_page.setText("" + (currentPage + 1));

            /* 总项目数 */
            bankquestion_total_page.setText("/" + fragments.size());

            // The first page's title is set here, because onPageSelected does not fire for the
            // page shown when the adapter is set.
            if (reviewQuestFragemtList.get(currentPage).getQuestion_type() == 2) {
                screen_shot_title.setText(praseTitle(reviewQuestFragemtList.get(currentPage).getQuestionList().get(0).getQues_type()));
            } else if (reviewQuestFragemtList.get(currentPage).getQuestion_type() == 4) {
                screen_shot_title.setText("答题卡");
            } else if (reviewQuestFragemtList.get(currentPage).getQuestion_type() == 1) {
                screen_shot_title.setText("");
            }

            hideWhorlViewDialog();
            // With a single page there is nowhere to go, so the icon and the next label are
            // cleared here; onPageSelected never runs to do it.
            if (fragments.size() == 1) {
                submit_icon.setVisibility(View.GONE);
                next_question.setText("");
            }


        }
    }


    View.OnClickListener listener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                /* 点击无网络 */
                case R.id.app_nonet_rel:
                    // Retrying runs the same cached request again; its callbacks act only while
                    // the entry list is still empty.
                    initData();
                    break;
                /* 点击返回箭头 */
                case R.id.app_common_back:
                    finish();
                    break;/* 点击答题卡 */
                case R.id.answer_card:
                    Intent intent = new Intent(ReviewCompleteDetailActivity.this, ReviewCompleteAnswerCardActivity.class);
                    // The whole entry list goes to the answer card as a Serializable extra.
                    // Request code 100 is the one onActivityResult matches.
                    intent.putExtra("bean", (Serializable) reviewQuestFragemtList);
                    intent.putExtra("name",testName);
                    startActivityForResult(intent, 100);
                    break;
                /* 下一页按钮点击事件 */
                case R.id.next_layout:
                    // The pager moves forward only while the current page is not the last; on the
                    // last page the click does nothing.
                    if (currentPage < fragments.size() - 1) {
                        bq_viewpager.setCurrentItem(currentPage + 1);
                    }
                    break;
                default:
                    break;
            }

        }
    };


    // 回调
    private ReviewDetailActivity.doReviewBankQuestionListener doBankQuestionListener = new ReviewDetailActivity.doReviewBankQuestionListener() {

        // Fragments call this to advance; it uses the same last-page bound as the next button.
        @Override
        public void doNextPage() {
            if (currentPage < fragments.size() - 1) {
                bq_viewpager.setCurrentItem(currentPage + 1);
            }

        }

        @Override
        public void doQuesion(ReviewQuestionListBean reviewQuestionListBean) {

        }
    };

    /**
     * 判断设置当前应该现实的是下一题还是提交
     */
    private void setNextOrSubmit(int position) {
        // The submit icon is hidden on every page, so only the label varies. With 3 pages,
        // positions 0 and 1 show "下一题" and position 2 shows no label.
        if (position != fragments.size() - 1) {
			/* 设置为下一题 */
            submit_icon.setVisibility(View.GONE);
            next_question.setText("下一题");
        } else {
            submit_icon.setVisibility(View.GONE);
            next_question.setText("");
        }
    }


    /**
     * 初始化广播接收器
     */
    private void initReceiver() {
        // A local broadcast manager delivers only broadcasts sent within this app's process.
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("cn.com.melvonex.ebook.audiomediaclose");
        playReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                // The size check matters because currentPage indexes the list, and the broadcast
                // may arrive before any data is loaded. Only entries with question_type 1 get a
                // WebQuestionCompleteFragment, so the cast matches the page built for that type.
                if (intent.getAction().equals("cn.com.melvonex.ebook.audiomediaclose") && reviewQuestFragemtList.size() > 0) {
                    if (reviewQuestFragemtList.get(currentPage).getQuestion_type() == 1) {
                        ((WebQuestionCompleteFragment) fragments.get(currentPage)).audioClose();
                    }

                }

            }
        };
        mLocalBroadcastManager.registerReceiver(playReceiver, filter);
    }


    // 从答题卡返回时跳转到所选的题目
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The answer card returns result code 200 with "select_page". If that extra is missing,
        // page 0 is shown.
        if (requestCode == 100 && resultCode == 200 && data != null) {
            int jump_page = data.getIntExtra("select_page", 0);
            bq_viewpager.setCurrentItem(jump_page);
        }
    }

    @Override
    protected void onDestroy() {
        // The null checks cover an activity that is destroyed before initReceiver has run.
        if (mLocalBroadcastManager != null && playReceiver != null) {
            mLocalBroadcastManager.unregisterReceiver(playReceiver);
        }
        super.onDestroy();
    }

    private String praseTitle(int ques_type) {
        // Maps ques_type 1 to 4 to the single-choice, multiple-choice, true/false and
        // written-answer titles; any other value gets a generic title.
        return ques_type == 1 ? "单选题" : (ques_type == 2 ? "多选题" : (ques_type == 3 ? "判断题" : (ques_type == 4 ? "解答题" : "其他题型")));
    }


}
