/*
 * Shows a review exercise as a swipeable sequence of question pages, keeps the answers in a local
 * record, and uploads them with their attached files. init restores a saved ReviewSummary for the
 * course id and user, or else fetches the questions over HTTP, and packageData turns each JSON
 * item into a ReviewQuestionListBean. initBankData builds one fragment per displayable entry and
 * fills pageEntries so that pager positions map back to list entries. On submit,
 * submitMyAnswerToService groups the answers on the UI thread and a pool thread compresses the
 * images. Handler message 200 then hands control back to sendAnswer for the upload, and updateData
 * writes the list back to the database on pause and after returning from other screens.
 */
package cn.com.melvonex.ebook.module.review;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.melvonex.ebook.AppApplication;
import cn.com.melvonex.ebook.R;
import cn.com.melvonex.ebook.base.BaseActivity;
import cn.com.melvonex.ebook.base.BaseFragment;
import cn.com.melvonex.ebook.base.BaseFragmentPagerAdapter;
import cn.com.melvonex.ebook.bean.Account;
import cn.com.melvonex.ebook.bean.BankBean;
import cn.com.melvonex.ebook.bean.BankQuestionBean;
import cn.com.melvonex.ebook.bean.BankQuestionSubmitBean;
import cn.com.melvonex.ebook.bean.BankQuestionSubmitServiceBean;
import cn.com.melvonex.ebook.bean.MediaBean;
import cn.com.melvonex.ebook.bean.ReviewQuestionBean;
import cn.com.melvonex.ebook.bean.ReviewQuestionListBean;
import cn.com.melvonex.ebook.common.ThreadPoolManager.ThreadPoolManager;
import cn.com.melvonex.ebook.common.util.FileUtils;
import cn.com.melvonex.ebook.common.util.GsonUtils;
import cn.com.melvonex.ebook.common.util.ImageUtils;
import cn.com.melvonex.ebook.config.ENV;
import cn.com.melvonex.ebook.config.HttpAPI;
import cn.com.melvonex.ebook.config.callback.StringHeadCallback;
import cn.com.melvonex.ebook.db.ReviewSummary;
import cn.com.melvonex.ebook.db.TLocalMediaFileRelation;
import cn.com.melvonex.ebook.db.service.impl.ReviewSummaryService;
import cn.com.melvonex.ebook.db.service.impl.TLocalMediaFileRelationService;
import cn.com.melvonex.ebook.module.account.AccountUtils;
import cn.com.melvonex.ebook.module.review.bankquestions.BankQuestionJUDEGQuesFragment;
import cn.com.melvonex.ebook.module.review.bankquestions.BankQuestionMCQuesFragment;
import cn.com.melvonex.ebook.module.review.bankquestions.BankQuestionSBQuesFragment;
import cn.com.melvonex.ebook.module.review.bankquestions.BankQuestionSCQuesFragment;
import cn.com.melvonex.ebook.module.review.cardquestion.ReviewCardQuestionFragment;
import cn.com.melvonex.ebook.module.review.webquetion.WebQuestionFragment;

import com.baidu.mobstat.StatService;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.okgo.OkGo;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReviewDetailActivity extends BaseActivity {

    private TextView bankquestion_current_page;
    private TextView bankquestion_total_page;

    private ViewPager bq_viewpager;
    private LinearLayout next_layout;
    private ImageView submit_icon;
    private TextView next_question;
    private TextView screen_shot_title;
    private FrameLayout app_common_back;

    /**
     * Zero-based pager position, updated in onPageSelected. It indexes fragments, not
     * reviewQuestFragemtList, so reaching the question entry goes through entryForPage. The next
     * button, the audio receiver and result forwarding all read it.
     */
    private int currentPage = 0;

    private BaseFragmentPagerAdapter baseFragmentPagerAdapter;

    /**
     * Recreated by every successful initBankData run. Click and callback paths that read
     * fragments.size() depend on that run having happened.
     */
    private ArrayList<BaseFragment> fragments;
    //每个页面对应的题目列表下标
    private List<Integer> pageEntries = new ArrayList<Integer>();

    /**
     * Question entries in server order. question_type selects the page kind: 2 for a single bank
     * question, 4 for an answer card, 1 for a web page. The same objects are handed to fragments,
     * sent to the answer card screen and serialized by updateData.
     */
    private ArrayList<ReviewQuestionListBean> reviewQuestFragemtList;

    private RelativeLayout app_nonet_rel;

    private Account account;
    /**
     * Course id from the "id" extra. Together with the user id it keys the ReviewSummary row, and
     * it is sent as courseId on both the fetch and the submit request.
     */
    private String id;

    /**
     * submitDialog is shown when every question is done and warnDialog otherwise. Confirming
     * either one submits. resultDialog reports the outcome. Only submitDialog can be cancelled by
     * back or an outside tap.
     */
    private Dialog  submitDialog, warnDialog, resultDialog;
    /**
     * These result-dialog views are looked up once in initDialog and restyled by both upload
     * callbacks in sendAnswer.
     */
    private ImageView dialog_icon = null;
    private TextView dialog_main_title = null;
    private LinearLayout dialog_fail_layout;
    private Button dialog_submit;
    private Button dialog_cancel;
    /**
     * Submission groups built by submitMyAnswerToService, one per test id that has at least one
     * answer, and serialized as the "data" request parameter.
     */
    private List<BankQuestionSubmitServiceBean> data;
    /**
     * Set to true once initBankData meets a bank entry, a card entry or a required web entry.
     * Nothing in this class sets it back to false, so it also decides how every later web page is
     * created.
     */
    private boolean isNeedAnwer = false;
    /**
     * Running count passed to each subjective bank fragment and each web fragment, then
     * incremented. No code here resets it when the pages are rebuilt.
     */
    private int numDraw = 0;
    private String testName;

    /**
     * Relation rows for audio or video files (media types 2 and 3) attached to the current
     * submission. They are saved to the database only after the upload succeeds.
     */
    ArrayList<TLocalMediaFileRelation> localMediaList;

    //压缩相关
    private ArrayList<File> files;
    /**
     * files holds originals that still need compressing. compressFiles is the actual upload list:
     * it gets the compressed copies plus audio and video files added unchanged. Both lists are
     * cleared at the start of each submission.
     */
    private ArrayList<File> compressFiles;//待上传的文件

    //多媒体播放广播
    private BroadcastReceiver playReceiver;
    public LocalBroadcastManager mLocalBroadcastManager;

    /**
     * Database access for the cached exercise. reviewSummary is the row for this course and user,
     * and it is created in memory when none exists yet.
     */
    public ReviewSummaryService reviewSummaryService;
    private ReviewSummary reviewSummary;

    private TextView answer_card;
    /**
     * Wrapper that holds the test name and the entry list. It is stored as JSON in the
     * ReviewSummary content field and read back from it in init.
     */
    private ReviewQuestionBean reviewQuestionBean;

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
        // All four clickable views share one listener, which dispatches on the view id.
        next_layout.setOnClickListener(listener);
        app_common_back.setOnClickListener(listener);
        app_nonet_rel.setOnClickListener(listener);
        answer_card.setOnClickListener(listener);
    }

    @Override
    protected void init() {
        // The loading dialog is hidden by initBankData on both of its branches, and by the empty
        // and error branches of initData.
        showWhorlViewDialog("正在加载数据");
        reviewSummaryService = ReviewSummaryService.getService(this);
        account = AccountUtils.getInstance().getLoginAccount();

        files = new ArrayList<>();
        compressFiles = new ArrayList<>();
        localMediaList = new ArrayList<>();

        Intent intent = getIntent();
        if (intent != null) {
            // This id is the key for the cache lookup below and for the network fetch in initData.
            id = intent.getExtras().getString("id");
            reviewSummary = reviewSummaryService.queryFromDBbyQuesId("" + id, account.getUserId());
        }


        // No cached row exists yet, so a new one is keyed by course and user and the questions are
        // fetched. The list is created before initData because packageData appends to it rather
        // than replacing it.
        if (reviewSummary == null) {
            reviewSummary = new ReviewSummary();
            reviewSummary.setQues_id("" + id);
            reviewSummary.setUser_id("" + account.getUserId());
            reviewQuestFragemtList = new ArrayList<>();
            reviewQuestionBean = new ReviewQuestionBean();
            initData();
        } else {
            // A cached row exists, so the whole entry list and the test name are restored from its
            // JSON and the pages are built without a network call. Answers saved earlier therefore
            // reappear.
            reviewQuestionBean = GsonUtils.jsonToBean(reviewSummary.getQues_cotent(), ReviewQuestionBean.class);
            reviewQuestFragemtList = reviewQuestionBean.getResult();
            testName = reviewQuestionBean.getTestName();
            initBankData();

        }
        // Each dialog is guarded by a null check, so it is created once. The receiver is
        // registered on both the cached and the fetched path.
        initDialog();
        initReceiver();
    }

    /**
     * GETs the question list for the course. tag(this) labels the request with this activity so it
     * can be cancelled by tag. The retry panel calls this again after a failure.
     */
    private void initData() {
        OkGo.get(HttpAPI.getInstance().getPREVIEW_DETAIL_GET())
                .tag(this)
                .params("courseId", id)
                .params("isAppLogon", true)
                .execute(new StringHeadCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        app_nonet_rel.setVisibility(View.GONE);
                        next_layout.setVisibility(View.VISIBLE);
                        packageData(s);
                        // packageData clears the list on any parse error, so a malformed response
                        // lands in this empty branch: the next button is hidden and no pages are
                        // built.
                        if (reviewQuestFragemtList.size() != 0) {
                            initBankData();
                        } else {
                            next_layout.setVisibility(View.GONE);
                            hideWhorlViewDialog();
                        }
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        app_nonet_rel.setVisibility(View.VISIBLE);
                        next_layout.setVisibility(View.GONE);
                        // Replacing the list with an empty one makes the size checks in isAllDone,
                        // updateData and the receiver see zero. A later retry then has packageData
                        // append to this fresh empty list.
                        reviewQuestFragemtList = new ArrayList<>();
                        hideWhorlViewDialog();
                    }
                });
    }

    /**
     * Public entry point that rebuilds the pages from the current list.
     */
    public void initView() {
        initBankData();
    }

    /**
     * The response holds a "result" value with "name" and a "data" array. Each data item is
     * dispatched on questionContentType: 0 is copied field by field from a BankBean with
     * question_type forced to 2, 2 is deserialized whole, and 1 is read key by key. Items with any
     * other value are skipped. Entries are appended in response order.
     */
    public void packageData(String responseData) {

        try {
            JSONObject object1 = new JSONObject(responseData);
            String result = object1.optString("result", "");
            // optString returns the text of the value, so parsing it again works whether "result"
            // is a nested object or a string holding JSON. If it is missing, optString gives "",
            // the constructor throws and the catch block runs.
            JSONObject oject = new JSONObject(result);
            testName = oject.optString("name", "");
            reviewQuestionBean.setTestName(testName);
            JSONArray jsonArray = oject.getJSONArray("data");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject object = (JSONObject) jsonArray.get(i);
                // getInt throws when questionContentType is absent, which aborts the whole
                // response rather than only this item.
                if (object.getInt("questionContentType") == 0) {
                    BankBean bankBean = GsonUtils.jsonToBean(object.toString(), BankBean.class);
                    ReviewQuestionListBean bankQuestion = new ReviewQuestionListBean();
                    bankQuestion.setTest_id(bankBean.getTestId());
                    bankQuestion.setTestType(bankBean.getTestType());
                    bankQuestion.setQuestionContentType(bankBean.getQuestionContentType());
                    // Forcing question_type to 2 makes initBankData choose the bank fragment by
                    // ques_type for this entry.
                    bankQuestion.setQuestion_type(2);
                    bankQuestion.setSubject_type(bankBean.getSubject_type());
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
                    beanArrayList.add(bankQuestionBean);
                    bankQuestion.setQuestionList(beanArrayList);
                    reviewQuestFragemtList.add(bankQuestion);
                } else if (object.getInt("questionContentType") == 2) {

                    // For this kind, question_type and the question list come straight from the
                    // JSON, with no per-field mapping.
                    ReviewQuestionListBean bankQuestion = GsonUtils.jsonToBean(object.toString(), ReviewQuestionListBean.class);
                    reviewQuestFragemtList.add(bankQuestion);
                } else if (object.getInt("questionContentType") == 1) {
                    ReviewQuestionListBean bankQuestion = new ReviewQuestionListBean();
                    // getString and getInt throw on a missing key, so one incomplete web item
                    // discards every item parsed before it.
                    bankQuestion.setTest_id(object.getString("test_id"));
                    bankQuestion.setTestType(object.getInt("testType"));
                    bankQuestion.setQuestionContentType(object.getInt("questionContentType"));
                    bankQuestion.setQuestion_type(object.getInt("question_type"));
                    bankQuestion.setTest_name(object.getString("test_name"));
                    bankQuestion.setCreate_time(object.getString("create_time"));
                    bankQuestion.setSubject_type(object.getString("subject_type"));
                    ArrayList<BankQuestionBean> beanArrayList = new ArrayList<>();
                    BankQuestionBean bankQuestionBean = new BankQuestionBean();
                    bankQuestionBean.setQues_content(object.getString("ques_content"));
                    bankQuestionBean.setQues_id(object.getString("ques_id"));
                    bankQuestionBean.setMustAnswer(object.getString("mustAnswer"));
                    bankQuestionBean.setQues_my_answer(object.getString("ques_my_answer"));
                    bankQuestionBean.setDone(object.getInt("done"));
                    beanArrayList.add(bankQuestionBean);
                    bankQuestion.setQuestionList(beanArrayList);
                    reviewQuestFragemtList.add(bankQuestion);
                }
            }
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), "数据错误", Toast.LENGTH_SHORT).show();
            // Clearing drops the entries already appended, so a partly parsed response gives no
            // pages rather than a partial set.
            reviewQuestFragemtList.clear();
        }
    }

    /**
     * 填充fragment数据，刷新页面
     */
    private void initBankData() {
        // With no entries there are no pages, and only the loading dialog is closed.
        if(reviewQuestFragemtList != null && reviewQuestFragemtList.size() != 0){
            // Rebuilt from scratch. pageEntries is cleared with it so that page indices keep
            // matching the new fragment list.
            fragments = new ArrayList<>();
            pageEntries.clear();
            for (int i = 0; i < reviewQuestFragemtList.size(); i++) {
                // pageEntries maps each page to its entry in reviewQuestFragemtList. Page titles and
                // the audio receiver look entries up through it.
                if (reviewQuestFragemtList.get(i).getQuestion_type() == 2) {
                    isNeedAnwer = true;
                    // A bank entry carries exactly one question, as built by packageData, and its
                    // ques_type picks the fragment class.
                    BankQuestionBean bankQuestionBean = reviewQuestFragemtList.get(i).getQuestionList().get(0);
                    BaseFragment baseFragment;
                    if (bankQuestionBean.getQues_type() == 1) {           //单选
                        baseFragment = BankQuestionSCQuesFragment.newInstance(reviewQuestFragemtList.get(i));
                    } else if (bankQuestionBean.getQues_type() == 2) {    //多选
                        baseFragment = BankQuestionMCQuesFragment.newInstance(reviewQuestFragemtList.get(i));
                    } else if (bankQuestionBean.getQues_type() == 3) {    //判断
                        baseFragment = BankQuestionJUDEGQuesFragment.newInstance(reviewQuestFragemtList.get(i));
                    } else if (bankQuestionBean.getQues_type() == 4) {
                        // The subjective fragment gets the current count, and the count moves on
                        // for the next fragment that uses it.
                        baseFragment = BankQuestionSBQuesFragment.newInstance(reviewQuestFragemtList.get(i),numDraw);
                        numDraw++;
                    } else {
                        // An unknown ques_type adds no fragment. The pageEntries step below then
                        // adds nothing either, so later entries shift to earlier pages.
                        continue;
                    }
                    baseFragment.setDoReviewQuestionListener(doBankQuestionListener);
                    fragments.add(baseFragment);
                } else if (reviewQuestFragemtList.get(i).getQuestion_type() == 4) {   //答题卡
                    isNeedAnwer = true;
                    BaseFragment baseFragment = ReviewCardQuestionFragment.newInstance(reviewQuestFragemtList.get(i));
                    baseFragment.setDoReviewQuestionListener(doBankQuestionListener);
                    fragments.add(baseFragment);
                } else if (reviewQuestFragemtList.get(i).getQuestion_type() == 1) {   //H5
                    // A mustAnswer of "1" marks the web question as required, and that also
                    // affects every web page that follows.
                    if ("1".equals(reviewQuestFragemtList.get(i).getQuestionList().get(0).getMustAnswer())) {
                        isNeedAnwer = true;
                    }
                    BaseFragment baseFragment;
                    // The second argument is true only when no earlier entry needed an answer and
                    // this is the last list entry. For [web, web] with neither required, the first
                    // page gets false and the second gets true. For [bank, web] the web page gets
                    // false, because the bank entry already set the flag.
                    if (isNeedAnwer) {
                        baseFragment = WebQuestionFragment.newInstance(reviewQuestFragemtList.get(i), false, numDraw);
                    } else if (!isNeedAnwer && i == reviewQuestFragemtList.size() - 1) {
                        baseFragment = WebQuestionFragment.newInstance(reviewQuestFragemtList.get(i), true, numDraw);
                    } else {
                        baseFragment = WebQuestionFragment.newInstance(reviewQuestFragemtList.get(i), false, numDraw);
                    }
                    numDraw++;
                    baseFragment.setDoReviewQuestionListener(doBankQuestionListener);
                    fragments.add(baseFragment);
                }
                // An index is recorded only when this iteration appended a fragment. For list
                // types [2, 7, 1], fragments grows at i=0 and i=2, so pageEntries becomes [0, 2].
                if (fragments.size() > pageEntries.size()) {
                    pageEntries.add(i);
                }
            }
            // A new adapter is made over the freshly built fragment list each time the pages are
            // rebuilt.
            baseFragmentPagerAdapter = new BaseFragmentPagerAdapter(getSupportFragmentManager(), fragments);
            bq_viewpager.setAdapter(baseFragmentPagerAdapter);
            bq_viewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    // Updates the footer, the 1-based counter and the title from the entry behind
                    // the page. Bank pages get a title for their ques_type, card pages a fixed
                    // label, and web pages an empty title.
                    currentPage = position;
                    setNextOrSubmit(position);
                    bankquestion_current_page.setText((currentPage + 1) + "");
                    if (entryForPage(currentPage).getQuestion_type() == 2) {
                        screen_shot_title.setText(praseTitle(entryForPage(currentPage).getQuestionList().get(0).getQues_type()));
                    } else if (entryForPage(currentPage).getQuestion_type() == 4) {
                        screen_shot_title.setText("答题卡");
                    } else if (entryForPage(currentPage).getQuestion_type() == 1) {
                        screen_shot_title.setText("");
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });

            // The initial header uses currentPage as it stands, which is 0 on the first build.
            bankquestion_current_page.setText((currentPage + 1) + "");
            bankquestion_total_page.setText("/" + fragments.size());
            if (entryForPage(currentPage).getQuestion_type() == 2) {
                screen_shot_title.setText(praseTitle(entryForPage(currentPage).getQuestionList().get(0).getQues_type()));
            } else if (entryForPage(currentPage).getQuestion_type() == 4) {
                screen_shot_title.setText("答题卡");
            } else if (entryForPage(currentPage).getQuestion_type() == 1) {
                screen_shot_title.setText("");
            }
            hideWhorlViewDialog();
            // With a single page there is no page change to call setNextOrSubmit, so the submit
            // state for the last page is set here.
            if (fragments.size() == 1) {
                submit_icon.setVisibility(View.VISIBLE);
                if (isNeedAnwer) {
                    next_question.setText("");
                } else {
                    next_question.setText("");
                }
            }
        }else {
            hideWhorlViewDialog();
        }

    }


    /**
     * 下一题，还是提交
     *
     * @param position 当前页
     */
    private void setNextOrSubmit(int position) {
        // Every page but the last shows the next-question text. The last page shows the submit
        // icon, and a tap there goes to the submit branch of the click listener.
        if (position != fragments.size() - 1) {
            submit_icon.setVisibility(View.GONE);
            next_question.setText("下一题");
        } else {
            submit_icon.setVisibility(View.VISIBLE);
            if (isNeedAnwer) {
                next_question.setText("");
            } else {
                next_question.setText("");
            }
        }
    }

    /**
     * Maps ques_type 1 to 4, the same codes that choose the bank fragment class, to a page title.
     * Any other value gets a generic label.
     */
    private String praseTitle(int ques_type) {
        String result = "";
        if (ques_type == 1) {
            result = "单选题";
        } else if (ques_type == 2) {
            result = "多选题";
        } else if (ques_type == 3) {
            result = "判断题";
        } else if (ques_type == 4) {
            result = "解答题";
        } else {
            result = "其他题型";
        }
        return result;
    }

    /**
     * 是否都已经做完
     *
     * @return 全部做完返回true
     */
    private boolean isAllDone() {
        // An empty or missing list counts as not done. Otherwise each bank entry's question, every
        // question on a card (a card with no list is skipped), and each web entry's first question
        // must report isDone. Entries of any other question_type are ignored.
        if(reviewQuestFragemtList != null && reviewQuestFragemtList.size() != 0){
            for (ReviewQuestionListBean reviewQueBean : reviewQuestFragemtList) {
                if (reviewQueBean.getQuestion_type() == 2) {
                    BankQuestionBean bankQuestionBean = reviewQueBean.getQuestionList().get(0);
                    if (!bankQuestionBean.isDone()) {
                        return false;
                    }
                } else if (reviewQueBean.getQuestion_type() == 4 && reviewQueBean.getQuestionList() != null) {
                    for (BankQuestionBean bankQuestionBean : reviewQueBean.getQuestionList()) {
                        if (!bankQuestionBean.isDone()) {
                            return false;
                        }
                    }
                } else if (reviewQueBean.getQuestion_type() == 1) {
                    // Only the first question of a web entry is checked here, while submission
                    // walks that entry's whole question list.
                    BankQuestionBean bankQuestionBean = reviewQueBean.getQuestionList().get(0);
                    if (!bankQuestionBean.isDone()) {
                        return false;
                    }
                }
            }
            return true;
        }
        return false;
    }

    private void initDialog() {
        if (submitDialog == null) {
            submitDialog = new Dialog(this, R.style.dialog);
            View view_custom = getLayoutInflater().inflate(R.layout.screenshot_submit_dialog, null);
            submitDialog.setCancelable(true);
            submitDialog.setContentView(view_custom);
            // These locals shadow the fields of the same name. The fields hold the result dialog's
            // buttons, set below, and get listeners only after a failed upload.
            Button dialog_submit = (Button) view_custom.findViewById(R.id.dialog_submit);
            Button dialog_cancel = (Button) view_custom.findViewById(R.id.dialog_cancel);
            dialog_submit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Submission starts before the dialog closes, and submitMyAnswerToService
                    // shows its own progress dialog.
                    submitMyAnswerToService();
                    submitDialog.dismiss();
                }
            });
            dialog_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    submitDialog.dismiss();
                }
            });
        }

        if (warnDialog == null) {
            warnDialog = new Dialog(this, R.style.dialog);
            View view_custom = getLayoutInflater().inflate(R.layout.bankquestion_result_dialog, null);
            warnDialog.setCancelable(false);
            warnDialog.setContentView(view_custom);
            Button dialog_submit = (Button) view_custom.findViewById(R.id.dialog_submit);
            Button dialog_cancel = (Button) view_custom.findViewById(R.id.dialog_cancel);
            dialog_submit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The warning still lets the user submit: confirming here sends the incomplete
                    // answers the same way as submitDialog does.
                    submitMyAnswerToService();
                    warnDialog.dismiss();
                }
            });
            dialog_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    warnDialog.dismiss();
                }
            });
        }

        if (resultDialog == null) {
            resultDialog = new Dialog(this, R.style.dialog);
            View view_custom = getLayoutInflater().inflate(R.layout.screenshot_result_dialog, null);
            resultDialog.setCancelable(false);
            resultDialog.setContentView(view_custom);

            dialog_icon = (ImageView) view_custom.findViewById(R.id.dialog_icon);
            dialog_main_title = (TextView) view_custom.findViewById(R.id.dialog_main_title);
            dialog_fail_layout = (LinearLayout) view_custom.findViewById(R.id.dialog_fail_layout);
            dialog_submit = (Button) view_custom.findViewById(R.id.dialog_submit);
            dialog_cancel = (Button) view_custom.findViewById(R.id.dialog_cancel);
        }
    }

    /**
     * Groups entries by test id in a HashMap, so groups come out in hash order while entries
     * inside a group keep list order. Card entries give one answer per question, bank entries give
     * one, and web entries give answers in order while each question is done or required. The
     * helper calls fill files, compressFiles and localMediaList as side effects. Groups without
     * answers are dropped, and compression then runs on a pool thread.
     */
    private void submitMyAnswerToService()  {
        showSubitDialog("提交答案中");
        Map<String, List<ReviewQuestionListBean>> reviewQuestFragemtMap = new HashMap<>();
        // Clearing first keeps a retry from uploading the files or saving the media rows of an
        // earlier attempt.
        compressFiles.clear();
        files.clear();
        localMediaList.clear();
        for (int i = 0; i < reviewQuestFragemtList.size(); i++) {
            ReviewQuestionListBean reviewQuestionListBean = reviewQuestFragemtList.get(i);
            // Entries sharing a test id end up in one group. A null test id is also a valid
            // HashMap key.
            if (reviewQuestFragemtMap.get(reviewQuestionListBean.getTest_id()) == null) {
                List<ReviewQuestionListBean> reviewList = new ArrayList<>();
                reviewList.add(reviewQuestionListBean);
                reviewQuestFragemtMap.put(reviewQuestionListBean.getTest_id(), reviewList);
            } else {
                List<ReviewQuestionListBean> reviewList = reviewQuestFragemtMap.get(reviewQuestionListBean.getTest_id());
                reviewList.add(reviewQuestionListBean);
            }
        }
        data = new ArrayList<>();
        for (Map.Entry<String, List<ReviewQuestionListBean>> entry : reviewQuestFragemtMap.entrySet()) {
            BankQuestionSubmitServiceBean bankQuestionSubmitServiceBean = new BankQuestionSubmitServiceBean();
            ArrayList<BankQuestionSubmitBean> applyList = new ArrayList<>();
            List<ReviewQuestionListBean> preQueList = entry.getValue();
            String test_id = entry.getKey();
            bankQuestionSubmitServiceBean.setTestId(test_id);
            for (int i = 0; i < preQueList.size(); i++) {
                ReviewQuestionListBean reviewBean = preQueList.get(i);
                if (reviewBean.getQuestion_type() == 4 && reviewBean.getQuestionList() != null) {
                    List<BankQuestionBean> questionList = reviewBean.getQuestionList();
                    for (BankQuestionBean bankQuestionBean : questionList) {
                        BankQuestionSubmitBean bankQuestionSubmitBean = new BankQuestionSubmitBean();
                        bankQuestionSubmitBean.setQuestionId(bankQuestionBean.getQues_id());
                        if (bankQuestionBean.getQues_type() == 4) {
                            ArrayList<String> local_paths = new ArrayList<>();
                            ArrayList<ImageItem> imageItems = bankQuestionBean.getQues_subjective_json();
                            if (imageItems != null) {
                                for (int j = 0; j < imageItems.size(); j++) {
                                    local_paths.add(imageItems.get(j).path);
                                }
                            }
                            // Subjective answers become a list of names for images that still
                            // exist, and each such image is queued in files for compression. No
                            // images gives null and so an empty answer. If every image is missing,
                            // the list is empty and the answer is "[]".
                            ArrayList<String> imgAnswerPaths = getLocalImgName(local_paths);
                            if (imgAnswerPaths != null) {
                                // ArrayList.toString formats the names as "[a, b]", and that text
                                // is sent as the answer.
                                bankQuestionSubmitBean.setApplyAnswer(imgAnswerPaths.toString());
                            } else {
                                bankQuestionSubmitBean.setApplyAnswer("");
                            }
                        } else {
                            bankQuestionSubmitBean.setApplyAnswer(bankQuestionBean.getQues_my_answer());
                        }
                        applyList.add(bankQuestionSubmitBean);
                    }
                } else if (reviewBean.getQuestion_type() == 2) {
                    BankQuestionBean bankQuestionBean = reviewBean.getQuestionList().get(0);
                    BankQuestionSubmitBean bankQuestionSubmitBean = new BankQuestionSubmitBean();
                    bankQuestionSubmitBean.setQuestionId(bankQuestionBean.getQues_id());
                    if (bankQuestionBean.getQues_type() == 4) {
                        ArrayList<String> local_paths = new ArrayList<>();
                        ArrayList<ImageItem> imageItems = bankQuestionBean.getQues_subjective_json();
                        if (imageItems != null) {
                            for (int j = 0; j < imageItems.size(); j++) {
                                local_paths.add(imageItems.get(j).path);
                            }
                        }
                        ArrayList<String> imgAnswerPaths = getLocalImgName(local_paths);
                        if (imgAnswerPaths != null) {
                            bankQuestionSubmitBean.setApplyAnswer(imgAnswerPaths.toString());
                        } else {
                            bankQuestionSubmitBean.setApplyAnswer("");
                        }
                    } else {
                        bankQuestionSubmitBean.setApplyAnswer(bankQuestionBean.getQues_my_answer());
                    }
                    applyList.add(bankQuestionSubmitBean);
                } else if (reviewBean.getQuestion_type() == 1) {
                    List<BankQuestionBean> questionList = reviewBean.getQuestionList();
                    for (BankQuestionBean bankQuestionBean : questionList) {
                        // The loop stops at the first question that is neither done nor required.
                        // For [done, not done, done], only the first question is submitted.
                        if (bankQuestionBean.isDone() || "1".equals(bankQuestionBean.getMustAnswer())) {
                            BankQuestionSubmitBean bankQuestionSubmitBean = new BankQuestionSubmitBean();
                            bankQuestionSubmitBean.setQuestionId(bankQuestionBean.getQues_id());
                            // Audio, video and image attachments are sorted by media type in
                            // getLocalAudioVideo. Their names become the answer text.
                            ArrayList<String> imgAnswerPaths = getLocalAudioVideo(reviewBean.getTest_id(), bankQuestionBean.getQues_id(), bankQuestionBean.getQues_audiovideo_json());
                            if (imgAnswerPaths != null) {
                                bankQuestionSubmitBean.setApplyAnswer(imgAnswerPaths.toString());
                            } else {
                                bankQuestionSubmitBean.setApplyAnswer("");
                            }
                            applyList.add(bankQuestionSubmitBean);
                        } else {
                            break;
                        }
                    }
                }
            }
            // A test whose entries produced no answers is left out of the request entirely.
            if (applyList.size() != 0) {
                bankQuestionSubmitServiceBean.setApplyList(applyList);
                data.add(bankQuestionSubmitServiceBean);
            }
        }

        // Compression runs off the UI thread. It reads files and appends to compressFiles, which
        // already holds the raw audio and video files.
        ThreadPoolManager.getInstance().execute(zimRunable);
    }

    /**
     * Message 200, posted by zimRunable when compression finishes, is the only message handled.
     * Handling it brings the upload back to the thread that owns this Handler.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 200:
                    sendAnswer();
                    break;
            }
        }
    };

    /**
     * Each image is scaled by width and written at quality 50 under the compress directory on
     * external storage. The file is named by the MD5-derived name of its original path, the same
     * name getLocalImgName put into the answer text, so the uploaded file and the answer refer to
     * each other.
     */
    private Runnable zimRunable = new Runnable() {
        @Override
        public void run() {
            for (File file : files) {
                Bitmap bm = ImageUtils.compressWithWidth(file.getAbsolutePath());
                String smallFilePath = Environment.getExternalStorageDirectory() + File.separator + ENV.sdName
                        + File.separator + ENV.compressFileDir + File.separator
                        + FileUtils.decodeNameByMD5(file.getAbsolutePath());
                ImageUtils.writeToFileAndRelease(bm, smallFilePath, 50);
                compressFiles.add(new File(smallFilePath));
            }
            // Signals the handler only after every file has been written.
            handler.sendEmptyMessage(200);
        }
    };

    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // Acts only if the success dialog is still showing when this delayed task runs. It
            // then closes the screen with result code 1000.
            if (resultDialog != null && resultDialog.isShowing()) {
                resultDialog.dismiss();
                // 1000 is also the code this activity passes on when the answer card screen
                // returns it, so callers get one code from either path.
                setResult(1000, getIntent());
                finish();
            }
        }
    };

    /**
     * Multipart POST with the grouped answers as JSON, the course id and all files in
     * compressFiles, with 30-second connect, read and write timeouts. Both outcomes delete the
     * compressed copies and show resultDialog. If a UI step throws, a toast reports the outcome
     * instead.
     */
    public void sendAnswer() {
        OkGo.post(HttpAPI.getInstance().getPREVIEW_SUBMIT_POST())
                .tag(this)
                .connTimeOut(30000)
                .readTimeOut(30000)
                .writeTimeOut(30000)
                .params("isAppLogon", "true")
                .params("data", GsonUtils.toJson(data))
                .params("courseId", id)
                .addFileParams("files", compressFiles)
                .execute(new StringHeadCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        // Records an analytics event for a successful submission before the UI is
                        // updated.
                        StatService.onEvent(ReviewDetailActivity.this, "tutor_submit", "辅导-提交",1);
                        try {
                            // The compressed copies are temporary. A retry recreates them, because
                            // submitMyAnswerToService compresses everything again.
                            FileUtils.deleteFileByDirectory(AppApplication.appApplication, ENV.compressFile);
                            hideSubitDialog();
                            resultDialog.show();
                            dialog_icon.setBackgroundResource(R.mipmap.icon_success);
                            dialog_main_title.setText("提交成功");
                            dialog_fail_layout.setVisibility(View.GONE);
                            // Media relation rows are stored only here, so failed attempts leave
                            // no rows behind.
                            TLocalMediaFileRelationService.getService(ReviewDetailActivity.this).insertMediaList(localMediaList);
                            // The dialog stays up for 1500 ms before runnable closes the screen.
                            handler.postDelayed(runnable, 1500);
                        } catch (Exception e) {
                            Toast.makeText(ReviewDetailActivity.this, "提交成功", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        try {
                            FileUtils.deleteFileByDirectory(AppApplication.appApplication, ENV.compressFile);
                            hideSubitDialog();

                            resultDialog.show();
                            dialog_icon.setBackgroundResource(R.mipmap.icon_failure);
                            dialog_main_title.setText("提交失败");
                            dialog_fail_layout.setVisibility(View.VISIBLE);
                            // Each failure sets fresh listeners. Retrying reruns the whole
                            // submission, including grouping and compression.
                            dialog_submit.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    submitMyAnswerToService();
                                    resultDialog.dismiss();
                                }
                            });
                            dialog_cancel.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    resultDialog.dismiss();
                                }
                            });

                        } catch (Exception e1) {
                            Toast.makeText(ReviewDetailActivity.this, "提交失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.next_layout:
                    // Before the last page this advances. On the last page, submission is allowed
                    // only when getIsCurrentSchoolYear returns true; otherwise a toast is shown.
                    if (currentPage < fragments.size() - 1) {
                        bq_viewpager.setCurrentItem(currentPage + 1);
                    } else {
                        if(getIsCurrentSchoolYear()){
                            showSubmitDialog();
                        }else {
                            Toast.makeText(mContext,R.string.tip_cannot_commit,Toast.LENGTH_LONG).show();
                        }
                    }
                    break;
                case R.id.app_common_back:
                    finish();
                    break;
                case R.id.app_nonet_rel:
                    // The no-network panel acts as a retry and fetches the questions again.
                    initData();
                    break;
                case R.id.answer_card:
                    Intent intent = new Intent(ReviewDetailActivity.this, ReviewAnswerCardActivity.class);
                    // Sends the full entry list, the test name and the id. The answer card screen
                    // can reply with 200 and a "select_page" to jump to, or with 1000.
                    intent.putExtra("bean", reviewQuestFragemtList);
                    intent.putExtra("name", testName);
                    intent.putExtra("id", id);
                    startActivityForResult(intent, 100);
                    break;
            }
        }
    };

    /**
     * Listens for the local audio-close broadcast. When the current page's entry is a web entry,
     * that page's fragment is told to close its audio. The cast holds because initBankData creates
     * web entries only as WebQuestionFragment.
     */
    private void initReceiver(){
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("cn.com.melvonex.ebook.audiomediaclose");
        playReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                // The size check keeps entryForPage from indexing an empty list after a failed
                // load.
                if (action.equals("cn.com.melvonex.ebook.audiomediaclose") && reviewQuestFragemtList.size() > 0) {
                    if (entryForPage(currentPage).getQuestion_type() == 1) {
                        ((WebQuestionFragment) fragments.get(currentPage)).audioClose();
                    }
                }
            }
        };
        mLocalBroadcastManager.registerReceiver(playReceiver, filter);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == 100){
            if(resultCode == 200){
                if (data != null) {
                    int jump_page = data.getIntExtra("select_page", 0);
                    int page = pageEntries.indexOf(jump_page);
                    bq_viewpager.setCurrentItem(page >= 0 ? page : jump_page);
                }
            }else if(resultCode == 1000){
                setResult(1000, getIntent());
                finish();
            }
        }else if(requestCode != 100){
            baseFragmentPagerAdapter.getItem(currentPage).onActivityResult(requestCode,resultCode,data);
        }
        // Saving after every result keeps answers made in fragments or on the card screen in the
        // local record.
        updateData();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Saving on pause keeps answers if the user leaves or the process is later killed.
        updateData();
    }

    /**
     * Maps a page to its entry through pageEntries. Pages beyond the mapping fall back to using
     * the page as a list index, but pages built by initBankData always have a mapping, since one
     * index is added per fragment.
     */
    private ReviewQuestionListBean entryForPage(int page) {
        return page < pageEntries.size() ? reviewQuestFragemtList.get(pageEntries.get(page)) : reviewQuestFragemtList.get(page);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the audio receiver registered in initReceiver.
        if (mLocalBroadcastManager != null && playReceiver != null) {
            mLocalBroadcastManager.unregisterReceiver(playReceiver);
        }
    }

    /**
     * Serializes the whole entry list into the row's content and inserts or updates it. An empty
     * list is skipped, so a failed load never overwrites a saved exercise.
     */
    private void updateData(){
        if(reviewQuestFragemtList != null && reviewQuestFragemtList.size() != 0){
            reviewQuestionBean.setResult(reviewQuestFragemtList);
            reviewSummary.setQues_cotent(GsonUtils.toJson(reviewQuestionBean));
            reviewSummaryService.insertOrUpdateRescource(reviewSummary);
        }
    }

    /**
     * Chooses the dialog by isAllDone. The isShowing checks stop repeated taps from stacking a
     * second show.
     */
    public void showSubmitDialog() {
        if (isAllDone()) {
            if (!submitDialog.isShowing()) {
                submitDialog.show();
            }
        } else {
            if (!warnDialog.isShowing()) {
                warnDialog.show();
            }
        }
    }


    /**
     * doReviewBankQuestionListener 做题的回调
     */
    public interface doReviewBankQuestionListener {
        void doQuesion(ReviewQuestionListBean reviewQuestionListBean);
        void doNextPage();
    }

    private doReviewBankQuestionListener doBankQuestionListener = new doReviewBankQuestionListener() {
        @Override
        public void doQuesion(ReviewQuestionListBean reviewQuestionListBean) {

        }

        @Override
        public void doNextPage() {
            if (currentPage < fragments.size() - 1) {
                bq_viewpager.setCurrentItem(currentPage + 1);
            }
        }
    };

    /**
     * Returns null for no paths. Otherwise it returns MD5-derived names for the files that exist
     * and queues those files for compression, so the result can be an empty list.
     */
    private ArrayList<String> getLocalImgName(ArrayList<String> local_paths) {
        if (local_paths == null || local_paths.size() == 0) {
            return null;
        }
        ArrayList<String> result = new ArrayList<>();
        for (int i = 0; i < local_paths.size(); i++) {
            File itemFile = new File(local_paths.get(i));
            if (itemFile.exists()) {
                files.add(itemFile);
                result.add(FileUtils.decodeNameByMD5(itemFile.getAbsolutePath()));
            }
        }

        return result;
    }

    /**
     * Media types 1 and 4 are treated like images: queued for compression and named by MD5. Types
     * 2 and 3 go into compressFiles unchanged under their plain file name, and each also gets a
     * relation row with its test, question, user and local path. Other types are ignored.
     */
    private ArrayList<String> getLocalAudioVideo(String testId, String quesId, ArrayList<MediaBean> local_paths) {
        if (local_paths == null || local_paths.size() == 0) {
            return null;
        }
        ArrayList<String> result = new ArrayList<>();
        for (int i = 0; i < local_paths.size(); i++) {
            MediaBean bean = local_paths.get(i);
            File itemFile = new File(bean.getPath());
            if (itemFile.exists()) {
                if (bean.getType() == 1) {
                    files.add(itemFile);
                    result.add(FileUtils.decodeNameByMD5(itemFile.getAbsolutePath()));
                } else if (bean.getType() == 2) {
                    compressFiles.add(itemFile);
                    result.add(itemFile.getName());

                    TLocalMediaFileRelation tLocalMediaFileRelation = new TLocalMediaFileRelation();
                    tLocalMediaFileRelation.setTest_id(testId);
                    tLocalMediaFileRelation.setQues_id(quesId);
                    tLocalMediaFileRelation.setUser_id(account.getUserId());
                    tLocalMediaFileRelation.setFile_name(itemFile.getName());
                    tLocalMediaFileRelation.setFile_type(2);
                    tLocalMediaFileRelation.setFile_local_path(itemFile.getAbsolutePath());

                    localMediaList.add(tLocalMediaFileRelation);
                } else if (bean.getType() == 3) {
                    compressFiles.add(itemFile);
                    result.add(itemFile.getName());
                    TLocalMediaFileRelation tLocalMediaFileRelation = new TLocalMediaFileRelation();
                    tLocalMediaFileRelation.setTest_id(testId);
                    tLocalMediaFileRelation.setQues_id(quesId);
                    tLocalMediaFileRelation.setUser_id(account.getUserId());
                    tLocalMediaFileRelation.setFile_name(itemFile.getName());
                    tLocalMediaFileRelation.setFile_type(3);
                    tLocalMediaFileRelation.setFile_local_path(itemFile.getAbsolutePath());
                    localMediaList.add(tLocalMediaFileRelation);
                } else if (bean.getType() == 4) {
                    files.add(itemFile);
                    result.add(FileUtils.decodeNameByMD5(itemFile.getAbsolutePath()));
                }
            }
        }

        return result;
    }

    /**
     * True when the pager is on the last page. It reads fragments, so it needs initBankData to
     * have built the pages.
     */
    public boolean isLastOne(){
        if(currentPage == fragments.size() -1){
            return true;
        }
        return false;
    }
}
