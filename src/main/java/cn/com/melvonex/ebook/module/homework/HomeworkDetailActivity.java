/*
 * Shows one homework as a swipeable sequence of question pages and uploads the student's answers.
 * On start it restores the question list saved for this homework id and user, or else downloads it
 * and converts each server item into a HomeworkQuestionListBean. initBankData then builds one
 * fragment per supported item, kept index-aligned with pageBeans and tracked by currentPage.
 * Progress is written back to the local store on pause and after every returned activity result.
 * Submitting groups answers by test id and collects image, audio and video files; images are
 * compressed on a pool thread, and a Handler message then posts the multipart request on the UI
 * thread, where success stores media records and closes the screen with result 1000.
 */
package cn.com.melvonex.ebook.module.homework;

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
import android.util.Log;
import android.view.View;
import android.widget.Button;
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
import cn.com.melvonex.ebook.bean.BankQuestionSubmitBean;
import cn.com.melvonex.ebook.bean.BankQuestionSubmitServiceBean;
import cn.com.melvonex.ebook.bean.HomeworkQuestionBean;
import cn.com.melvonex.ebook.bean.HomeworkQuestionListBean;
import cn.com.melvonex.ebook.bean.MediaBean;
import cn.com.melvonex.ebook.common.ThreadPoolManager.ThreadPoolManager;
import cn.com.melvonex.ebook.common.util.FileUtils;
import cn.com.melvonex.ebook.common.util.GsonUtils;
import cn.com.melvonex.ebook.common.util.ImageUtils;
import cn.com.melvonex.ebook.config.ENV;
import cn.com.melvonex.ebook.config.HttpAPI;
import cn.com.melvonex.ebook.config.callback.StringHeadCallback;
import cn.com.melvonex.ebook.db.HomeworkSummary;
import cn.com.melvonex.ebook.db.TLocalMediaFileRelation;
import cn.com.melvonex.ebook.db.service.impl.HomeworkSummaryService;
import cn.com.melvonex.ebook.db.service.impl.TLocalMediaFileRelationService;
import cn.com.melvonex.ebook.module.account.AccountUtils;
import cn.com.melvonex.ebook.module.homework.bankquestions.BankQuestionJUDEGQuesFragment;
import cn.com.melvonex.ebook.module.homework.bankquestions.BankQuestionMCQuesFragment;
import cn.com.melvonex.ebook.module.homework.bankquestions.BankQuestionSBQuesFragment;
import cn.com.melvonex.ebook.module.homework.bankquestions.BankQuestionSCQuesFragment;
import cn.com.melvonex.ebook.module.homework.cardquestion.HomeworkCardQuestionFragment;
import cn.com.melvonex.ebook.module.homework.webquestion.WebQuestionFragment;

import com.baidu.mobstat.StatService;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.okgo.OkGo;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 新作业管理
 */
public class HomeworkDetailActivity extends BaseActivity {

    private TextView bankquestion_current_page;//页码
    private TextView bankquestion_total_page;
    private ViewPager bq_viewpager;
    private LinearLayout next_layout;
    private ImageView submit_icon;
    private TextView next_question;
    private TextView screen_shot_title;
    private FrameLayout app_common_back;
    private RelativeLayout app_nonet_rel;

    /**
     * Built once in initBankData over fragments; onActivityResult asks it for the page at
     * currentPage to forward results that did not come from the answer card.
     */
    private BaseFragmentPagerAdapter baseFragmentPagerAdapter;
    private ArrayList<BaseFragment> fragments;//这个fragment的数组对象
    private ArrayList<HomeworkQuestionListBean> pageBeans;//每一页对应的题目数据
    /**
     * Index into fragments, and also read as the same index into pageBeans in onPageSelected
     * and the initial title, so those two lists line up one to one.
     */
    private int currentPage =0;//当前位置，调用onActivityResult时交给当前页的onActivityResult（）处理

    private Dialog submitDialog;//提交弹窗
    private Dialog warnDialog;//警告弹窗
    private Dialog resultDialog;//结果弹窗
    private LinearLayout dialog_fail_layout;//提交失败区域
    private ImageView dialog_icon = null;
    private TextView dialog_main_title = null;
    private Button dialog_submit,dialog_cancel;
    private boolean isNeedAnwer = false; // 是否有需要作答题，如果没有，只显示完成，否则才显示提交

    /**
     * Used by init to read the cached summary and by updateData to save it.
     */
    public HomeworkSummaryService homeworkSummaryService;
    /**
     * Row for this homework id and user: either loaded in init or created there with only ques_id
     * and user_id set. Its ques_cotent is overwritten with the serialized question bean on every
     * updateData.
     */
    private HomeworkSummary homeworkSummary;

    private Account account;
    /**
     * Master list of all parsed items in server order, including items that get no page;
     * submission, completion checks, the answer card and persistence all read this list rather
     * than pageBeans.
     */
    private  List<HomeworkQuestionListBean> homeworkQuestFragemtList;

    /**
     * Wrapper whose result list and test name are serialized into homeworkSummary; updateData
     * refreshes its result from homeworkQuestFragemtList before saving.
     */
    private HomeworkQuestionBean homeworkQuestionBean;

    //新增准备上传数据
    private ArrayList<File> files;//存放文件的容器(原文件)
    private ArrayList<File> compressFiles;//存放文件的容器(压缩文件)
    private List<BankQuestionSubmitServiceBean> bankQueSubList;//按TEST_ID分组的上传数据

    private String id;//作业id
    private String testName;

    private int numDraw = 0;//网页绘图的画板数量

    public LocalBroadcastManager mLocalBroadcastManager;
    private BroadcastReceiver playReceiver;//音频播放广播器，用来监听播放

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.homework_detail);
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
    }

    @Override
    protected void setListener() {
        next_layout.setOnClickListener(listener);
        app_common_back.setOnClickListener(listener);
        app_nonet_rel.setOnClickListener(listener);
        findViewById(R.id.answer_card).setOnClickListener(listener);
    }
    /**
     * Single click handler for the four views registered in setListener, dispatching on view id.
     */
    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.app_nonet_rel:
                    // Retries a failed download; onError replaced the list with an empty one, so
                    // the retried parse does not append onto old content.
                    initData();
                    break;
                case R.id.app_common_back:
                    finish();
                    break;
                case R.id.answer_card:// 答题卡
                    Intent intent = new Intent(HomeworkDetailActivity.this, HomeworkAnswerCardActivity.class);
                    // Sends the full item list, not only paged items, so the answer card sees
                    // every question; the cast needs the runtime list to be Serializable.
                    intent.putExtra("bean", (Serializable) HomeworkDetailActivity.this.homeworkQuestFragemtList);
                    intent.putExtra("name", testName);
                    intent.putExtra("id", id);
                    // Request code 100 marks the answer card in onActivityResult, which reads back
                    // either a page to jump to (result 200) or a finished submission (result
                    // 1000).
                    startActivityForResult(intent, 100);
                    break;
                case R.id.next_layout:
                    // Acts as Next on every page but the last. On the last page it opens the
                    // submit flow, but only when getIsCurrentSchoolYear() returns true; otherwise
                    // it shows a toast instead.
                    if (currentPage < fragments.size() - 1) {
                        bq_viewpager.setCurrentItem(currentPage + 1);
                    } else {
                        if(getIsCurrentSchoolYear()){
                            showSubmitDialog();
                        }else{
                            Toast.makeText(mContext, R.string.tip_cannot_commit, Toast.LENGTH_LONG).show();
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void init() {
        // The spinner is hidden by whichever path ends loading: initBankData, or the download's
        // error or empty-result branch.
        showWhorlViewDialog("正在加载数据");
        homeworkSummaryService = HomeworkSummaryService.getService(this);
        account = AccountUtils.getInstance().getLoginAccount();

        //新增准备上传数据
        files = new ArrayList<>();
        compressFiles = new ArrayList<>();
        // Created here because the field is declared near the end of the class without an
        // initializer; each submission clears and refills it.
        localMediaList = new ArrayList<>();

        if (getIntent() != null) {
            Intent intent = getIntent();
            // Assumes the extras are present. The id doubles as courseId in both network calls.
            id = intent.getExtras().getString("id");
            Log.i("HomeworkDetail", id + "");
            // Cached content is keyed by question id and user id, so each user keeps separate
            // progress for the same homework.
            homeworkSummary = homeworkSummaryService.queryFromDBbyQuesId(id + "", account.getUserId());
        }
        // No cached row: start a fresh summary, bean and empty list, and let the download fill
        // them. With a cached row, the saved JSON is deserialized and pages are built straight
        // away, so no network call is made.
        if (homeworkSummary == null) {
            homeworkSummary = new HomeworkSummary();
            homeworkSummary.setQues_id(id + "");
            homeworkSummary.setUser_id(account.getUserId() + "");
            homeworkQuestFragemtList = new ArrayList<>();
            homeworkQuestionBean = new HomeworkQuestionBean();
            //下载数据
            initData();
        } else {
            homeworkQuestionBean = GsonUtils.jsonToBean(homeworkSummary.getQues_cotent(), HomeworkQuestionBean.class);
            homeworkQuestFragemtList = homeworkQuestionBean.getResult();
            testName = homeworkQuestionBean.getTestName();
            //开始解析数据
            initBankData();
        }
        // Dialogs and the audio receiver are set up on both paths, even while the download path is
        // still in flight.
        initDialog();
        initReceiver();
    }

    /**
     * 下载新作业数据
     */
    private void initData(){
        // Fetches the homework detail with courseId and isAppLogon, tagged with this activity. The
        // callbacks toggle the no-network panel and the next bar.
        OkGo.get(HttpAPI.getInstance().getPREVIEW_DETAIL_GET()).tag(this)
                .params("courseId", id)
                .params("isAppLogon", true)
                .execute(new StringHeadCallback() {
            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                app_nonet_rel.setVisibility(View.VISIBLE);
                next_layout.setVisibility(View.GONE);
                homeworkQuestFragemtList = new ArrayList<>();
                hideWhorlViewDialog();
            }
            @Override
            public void onSuccess(String s, Call call, Response response) {
                app_nonet_rel.setVisibility(View.GONE);
                next_layout.setVisibility(View.VISIBLE);
                packageData(s);
                // packageData clears the list on a parse error, so an empty list here covers both
                // a bad response and a homework with no items. Then no pages are built and the
                // next bar stays hidden.
                if(homeworkQuestFragemtList.size() != 0){
                    initBankData();
                }else{
                    next_layout.setVisibility(View.GONE);
                    hideWhorlViewDialog();
                }
            }
        });

    }

    /**
     * 解析作业详情数据
     */
    public void packageData(String responseData) {

        try {
            // The response's result field is itself a JSON string, so it is read with optString
            // and parsed a second time; if result is missing, the empty string makes the second
            // parse throw into the catch.
            JSONObject object = new JSONObject(responseData);
            String result = object.optString("result", "");
            JSONObject oject = new JSONObject(result);
            testName = oject.optString("name", "");
            // Stored on the bean so the name survives in the cached JSON and init can restore it
            // without a download.
            homeworkQuestionBean.setTestName(testName);

            JSONArray jsonArray = oject.getJSONArray("data");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject object1 = (JSONObject) jsonArray.get(i);

                // questionContentType picks the conversion. Values 0 and 1 are rebuilt into a
                // one-question page bean, 2 is deserialized as is, and any other value is skipped
                // and gets no page.
                if (object1.getInt("questionContentType") == 0) {


                    //分类练习的数据
                    BankBean bankBean = GsonUtils.jsonToBean(object1.toString(), BankBean.class);
                    HomeworkQuestionListBean homeworkQuestionListBean = new HomeworkQuestionListBean();
                    homeworkQuestionListBean.setTest_id(bankBean.getTestId());


                    homeworkQuestionListBean.setTestType(bankBean.getTestType());
                    homeworkQuestionListBean.setQuestionContentType(bankBean.getQuestionContentType());
                    // Forced to 2 so initBankData treats this item as a bank question and picks
                    // its fragment by ques_type.
                    homeworkQuestionListBean.setQuestion_type(2);
                    homeworkQuestionListBean.setSubject_type(bankBean.getSubject_type());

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
                    homeworkQuestionListBean.setQuestionList(beanArrayList);
                    // Each content type 0 item becomes its own page holding exactly one question,
                    // which is why later code reads getQuestionList().get(0).
                    homeworkQuestFragemtList.add(homeworkQuestionListBean);



                } else if (object1.getInt("questionContentType") == 2) {
                    //筛选题库的数据(注意这里没有questionType)
                    HomeworkQuestionListBean homeworkQuestionListBean = GsonUtils.jsonToBean(object1.toString(), HomeworkQuestionListBean.class);
                    homeworkQuestFragemtList.add(homeworkQuestionListBean);

                } else if (object1.getInt("questionContentType") == 1) {
                    // 因为图文题中无 questionType 参数，采用后台服务器解析的 question_type 数据
                    //图文题
                    HomeworkQuestionListBean homeworkQuestionListBean = new HomeworkQuestionListBean();
                    // getString and getInt throw on a missing key, so one incomplete item aborts
                    // the whole parse through the catch.
                    homeworkQuestionListBean.setTest_id(object1.getString("test_id"));
                    homeworkQuestionListBean.setTestType(object1.getInt("testType"));
                    homeworkQuestionListBean.setQuestionContentType(object1.getInt("questionContentType"));
                    // question_type is taken straight from the server, so this item is paged by
                    // whatever value it holds.
                    homeworkQuestionListBean.setQuestion_type(object1.getInt("question_type"));
                    homeworkQuestionListBean.setTest_name(object1.getString("test_name"));
                    homeworkQuestionListBean.setCreate_time(object1.getString("create_time"));
                    homeworkQuestionListBean.setSubject_type(object1.getString("subject_type"));

                    ArrayList<BankQuestionBean> beanArrayList = new ArrayList<>();
                    BankQuestionBean bankQuestionBean = new BankQuestionBean();
                    bankQuestionBean.setQues_content(object1.getString("ques_content"));
                    bankQuestionBean.setQues_id(object1.getString("ques_id"));

                    bankQuestionBean.setMustAnswer(object1.getString("mustAnswer"));
                    bankQuestionBean.setQues_my_answer(object1.getString("ques_my_answer"));
                    bankQuestionBean.setDone(object1.getInt("done"));

                    beanArrayList.add(bankQuestionBean);
                    homeworkQuestionListBean.setQuestionList(beanArrayList);
                    homeworkQuestFragemtList.add(homeworkQuestionListBean);
                }

            }
        } catch (Exception e) {
            // Any failure empties the list, dropping items already parsed from earlier array
            // entries, so a partly bad response yields no pages at all.
            Toast.makeText(getApplicationContext(), "数据错误", Toast.LENGTH_SHORT).show();
            homeworkQuestFragemtList.clear();
        }


    }


    /**
     * 读取数据
     */
    private void initBankData() {

        // Builds a fragment only for question_type 2 with ques_type 1 to 4, for 4, and for 1.
        // Other items get no page, so page indices can differ from list indices: items [type 2
        // with ques_type 5, type 4] give one page, the answer card, at page index 0 while it is
        // list item 1.
        if (homeworkQuestFragemtList != null && homeworkQuestFragemtList.size() != 0) {
            fragments = new ArrayList<>();
            pageBeans = new ArrayList<>();
            BaseFragment baseFragment;
            for (int i = 0; i < homeworkQuestFragemtList.size(); i++) {
                if(homeworkQuestFragemtList.get(i).getQuestion_type() == 2) {
                    //筛选题库
                    isNeedAnwer=true;
                    BankQuestionBean bankQuestionBean = homeworkQuestFragemtList.get(i).getQuestionList().get(0);
                    if (bankQuestionBean.getQues_type() == 1) {
                        //单选题
                        baseFragment = BankQuestionSCQuesFragment.newInstance(homeworkQuestFragemtList.get(i));
                    } else if (bankQuestionBean.getQues_type() == 2) {
                        //多选题
                        baseFragment = BankQuestionMCQuesFragment.newInstance(homeworkQuestFragemtList.get(i));
                    } else if (bankQuestionBean.getQues_type() == 3) {
                        //判断题
                        baseFragment = BankQuestionJUDEGQuesFragment.newInstance(homeworkQuestFragemtList.get(i));
                    } else if (bankQuestionBean.getQues_type() == 4) {
                        //解答题
                        baseFragment = BankQuestionSBQuesFragment.newInstance(homeworkQuestFragemtList.get(i), numDraw);
                        // numDraw counts drawing boards handed out, so each ques_type 4 bank page
                        // and each web page gets its own index; items [web, bank ques_type 4, web]
                        // receive 0, 1 and 2.
                        numDraw++;
                    } else {
                        // Unknown ques_type: neither a fragment nor a pageBeans entry is added,
                        // keeping the two lists the same length.
                        continue;
                    }
                    baseFragment.setDoHomeworkQuestionListener(doBankQuestionListener);
                    fragments.add(baseFragment);
                    // Added right after the fragment, so pageBeans.get(n) always describes
                    // fragments.get(n).
                    pageBeans.add(homeworkQuestFragemtList.get(i));

                }else if(homeworkQuestFragemtList.get(i).getQuestion_type() == 4){
                    //答题卡
                    isNeedAnwer=true;
                    baseFragment = HomeworkCardQuestionFragment.newInstance(homeworkQuestFragemtList.get(i));
                    baseFragment.setDoHomeworkQuestionListener(doBankQuestionListener);
                    fragments.add(baseFragment);
                    pageBeans.add(homeworkQuestFragemtList.get(i));
                }else if(homeworkQuestFragemtList.get(i).getQuestion_type() == 1){
                    //图文全览
                    //添加是否需要做答前置条件
                    if("1".equals(homeworkQuestFragemtList.get(i).getQuestionList().get(0).getMustAnswer())) isNeedAnwer = true;
                    if(!isNeedAnwer){
                        // true goes only to a web page that is the final list item when no item up
                        // to and including it needs an answer; for two web items whose mustAnswer
                        // is not "1", only the second gets true.
                        if(i == homeworkQuestFragemtList.size()-1) {
                            baseFragment = WebQuestionFragment.newInstance(homeworkQuestFragemtList.get(i), true, numDraw);
                        }else{
                            baseFragment = WebQuestionFragment.newInstance(homeworkQuestFragemtList.get(i), false, numDraw);
                        }
                    }else{
                        baseFragment = WebQuestionFragment.newInstance(homeworkQuestFragemtList.get(i), false, numDraw);
                    }
                    numDraw++;
                    baseFragment.setDoHomeworkQuestionListener(doBankQuestionListener);
                    fragments.add(baseFragment);
                    pageBeans.add(homeworkQuestFragemtList.get(i));
                }
            }
            baseFragmentPagerAdapter = new BaseFragmentPagerAdapter(getSupportFragmentManager(), fragments);
            bq_viewpager.setAdapter(baseFragmentPagerAdapter);
            // Page changes update currentPage, the footer button, the page counter and the title;
            // answer-card pages get fixed title text and web pages clear it.
            bq_viewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    // Updated first because the counter and title below read it, and the audio
                    // receiver and onActivityResult rely on it to find the visible page.
                    currentPage = position;
                    setNextOrSubmit(position);
                    bankquestion_current_page.setText((currentPage + 1) + "");

                    // Indexing pageBeans with the fragment position is valid because both lists
                    // are filled together.
                    if (pageBeans.get(currentPage).getQuestion_type() == 2) {
                        screen_shot_title.setText(praseTitle(pageBeans.get(currentPage).getQuestionList().get(0).getQues_type()));
                    } else if (pageBeans.get(currentPage).getQuestion_type() == 4) {
                        //答题卡
                        screen_shot_title.setText("答题卡");
                    } else if (pageBeans.get(currentPage).getQuestion_type() == 1) {
                        screen_shot_title.setText("");
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
            // onPageSelected does not fire for the first page shown, so the counter and title for
            // page 0 are set here. If every item was skipped, pageBeans is empty, the counter
            // reads "1" and "/0", and the title is cleared.
            bankquestion_current_page.setText((currentPage + 1) + "");
            bankquestion_total_page.setText("/" + fragments.size());
            if (pageBeans.isEmpty()) {
                screen_shot_title.setText("");
            } else if (pageBeans.get(currentPage).getQuestion_type() == 2) {
                screen_shot_title.setText(praseTitle(pageBeans.get(currentPage).getQuestionList().get(0).getQues_type()));
            } else if (pageBeans.get(currentPage).getQuestion_type() == 4) {
                screen_shot_title.setText("答题卡");
            }else if (pageBeans.get(currentPage).getQuestion_type() == 1) {
                screen_shot_title.setText("");
            }
            hideWhorlViewDialog();
            //是否需要提交
            if (fragments.size() == 1) {
                submit_icon.setVisibility(View.VISIBLE);
                if (isNeedAnwer) {
                    next_question.setText("");
                } else {
                    next_question.setText("");
                }
            }
        }else{
            hideWhorlViewDialog();
        }
    }

    /**
     * Shows the next-question label without the submit icon on every page but the last; the last
     * page shows the icon and clears the label, whatever isNeedAnwer holds.
     */
    private void setNextOrSubmit(int position) {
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
     * ques_type 1 to 4 map to single choice, multiple choice, true/false and worked-answer titles;
     * any other value falls back to the generic label.
     */
    private String praseTitle(int ques_type) {
        return ques_type == 1 ? "单选题" : ques_type == 2 ? "多选题" : ques_type == 3 ? "判断题" : ques_type == 4 ? "解答题" : "其他题型";
    }

    /**
     * 判断是否全部做答
     *
     * @return
     */
    private boolean isAllDone() {
        // Checks the first question of bank and web items and every question of an answer card; an
        // answer card with a null list and any other question_type are not checked. A null or
        // empty list counts as not done, which sends the user to the warning dialog.
        if (homeworkQuestFragemtList != null && homeworkQuestFragemtList.size() != 0) {
            for (HomeworkQuestionListBean homeworkQueBean : homeworkQuestFragemtList) {
                if (homeworkQueBean.getQuestion_type() == 2) {
                    BankQuestionBean bankQuestionBean = homeworkQueBean.getQuestionList().get(0);
                    if (!bankQuestionBean.isDone()) {
                        return false;
                    }

                } else if (homeworkQueBean.getQuestion_type() == 4 && homeworkQueBean.getQuestionList() != null) {
                    //答题卡的做答情况
                    List<BankQuestionBean> bankQuestionBeans = homeworkQueBean.getQuestionList();
                    for (BankQuestionBean bankQuestionBean : bankQuestionBeans) {
                        if (!bankQuestionBean.isDone()) {
                            return false;
                        }
                    }
                }else if (homeworkQueBean.getQuestion_type() == 1) {
                    //图文全览的做答情况
                    BankQuestionBean bankQuestionBean = homeworkQueBean.getQuestionList().get(0);
                    if (!bankQuestionBean.isDone()) {
                        return false;
                    }
                }

            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * 初始化做答提醒，提交，
     */
    private void initDialog() {
        // Each dialog is built once, guarded by its null check. The submit and warning dialogs
        // both have a submit button calling submitMyAnswerToService; back press can close the
        // submit dialog but not the warning or result dialog.
        if (submitDialog == null) {
            submitDialog = new Dialog(this, R.style.dialog);
            View view_custom = getLayoutInflater().inflate(R.layout.screenshot_submit_dialog, null);
            submitDialog.setCancelable(true);
            submitDialog.setContentView(view_custom);
            // These locals shadow the fields of the same name, so only the result dialog's buttons
            // end up in dialog_submit and dialog_cancel.
            Button dialog_submit = (Button) view_custom.findViewById(R.id.dialog_submit);
            Button dialog_cancel = (Button) view_custom.findViewById(R.id.dialog_cancel);
            dialog_submit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    submitMyAnswerToService();//提交数据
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

        // No listeners are set on this dialog's buttons here; sendAnswer's error callback wires
        // submit to retry and cancel to dismiss.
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
     * 初始化监听音频播放是否关闭（只是针对图文做答的音频进行播放情况监听）
     */
    private void initReceiver() {
        // Registered with the local broadcast manager for the audio-close action and unregistered
        // in onDestroy.
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("cn.com.melvonex.ebook.audiomediaclose");
        playReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals("cn.com.melvonex.ebook.audiomediaclose")) {
                    // Forwarded only when the visible page is a WebQuestionFragment; the null and
                    // bounds checks cover a broadcast arriving before pages exist.
                    if (fragments != null && currentPage < fragments.size() && fragments.get(currentPage) instanceof WebQuestionFragment) {
                        //应该是 图文全览 类型，才接受播放 音频关闭
                        ((WebQuestionFragment) fragments.get(currentPage)).audioClose();
                    }
                }
            }
        };
        mLocalBroadcastManager.registerReceiver(playReceiver, filter);
    }

    /**
     * 将题库中做答内容，上传至服务器
     */
    private void submitMyAnswerToService() {
        // Rebuilds the whole upload each time it runs, including retries from the result dialog:
        // items are grouped by test_id and each group becomes one BankQuestionSubmitServiceBean
        // with an apply entry per collected answer.
        showSubitDialog("提交答案中");
        //将所有的筛选题目按照TEST_ID进行分类
        Map<String, List<HomeworkQuestionListBean>> homeworkQuestFragemtMap = new HashMap<>();
        // Both file lists and the media records are emptied first, because getLocalImgName and
        // getLocalAudioVideo append to them during the loop below and a retry would otherwise send
        // duplicates.
        compressFiles.clear();
        files.clear();

        localMediaList.clear();
        // Grouping uses a HashMap, so items keep their list order within a test, but the order of
        // tests in bankQueSubList follows hash iteration rather than server order.
        for (int i = 0; i < homeworkQuestFragemtList.size(); i++) {
            HomeworkQuestionListBean homeworkBean = homeworkQuestFragemtList.get(i);
            if (homeworkQuestFragemtMap.get(homeworkBean.getTest_id()) == null) {
                List<HomeworkQuestionListBean> homeworkList = new ArrayList<>();
                homeworkList.add(homeworkBean);
                homeworkQuestFragemtMap.put(homeworkBean.getTest_id(), homeworkList);
            } else {
                List<HomeworkQuestionListBean> homeworkList = homeworkQuestFragemtMap.get(homeworkBean.getTest_id());
                homeworkList.add(homeworkBean);
            }
        }

        bankQueSubList = new ArrayList<>();
        //遍历存入数据
        for (Map.Entry<String, List<HomeworkQuestionListBean>> entry : homeworkQuestFragemtMap.entrySet()) {
            BankQuestionSubmitServiceBean bankQuestionSubmitServiceBean = new BankQuestionSubmitServiceBean();
            ArrayList<BankQuestionSubmitBean> applyList = new ArrayList<BankQuestionSubmitBean>();
            List<HomeworkQuestionListBean> preQueList = entry.getValue();
            String test_id = entry.getKey();
            bankQuestionSubmitServiceBean.setTestId(test_id);
            for (int i = 0; i < preQueList.size(); i++) {
                HomeworkQuestionListBean homeworkBean = preQueList.get(i);
                // Answer-card items contribute every sub-question; ques_type 4 answers are sent as
                // the upload names of their images, other types as the stored text answer.
                if (homeworkBean.getQuestion_type() == 4 && homeworkBean.getQuestionList() != null) {
                    List<BankQuestionBean> questionList = homeworkBean.getQuestionList();
                    for (BankQuestionBean bankQuestionBean : questionList) {
                        BankQuestionSubmitBean bankQuestionSubmitBean = new BankQuestionSubmitBean();
                        bankQuestionSubmitBean.setQuestionId(bankQuestionBean.getQues_id());

                        ArrayList<String> imgAnswerPaths = null;
                        // A worked-answer question's answer is the list of image paths in
                        // ques_subjective_json, turned into upload names by getLocalImgName.
                        if (bankQuestionBean.getQues_type() == 4) {//解答题结果：文件名.jpg
                            ArrayList<String> local_paths = new ArrayList<>();//本地图片path
                            ArrayList<ImageItem> imageItems = bankQuestionBean.getQues_subjective_json();
                            if (imageItems != null) {
                                for (int j = 0; j < imageItems.size(); j++) {
                                    local_paths.add(imageItems.get(j).path);
                                }
                            }
                            imgAnswerPaths = getLocalImgName(local_paths);
                            if (imgAnswerPaths != null) {
                                // ArrayList.toString gives the bracketed, comma-separated form, so
                                // names a and b become "[a, b]"; with no picked images the answer
                                // is empty text.
                                bankQuestionSubmitBean.setApplyAnswer(imgAnswerPaths.toString());
                            } else {
                                bankQuestionSubmitBean.setApplyAnswer("");
                            }
                        } else {
                            bankQuestionSubmitBean.setApplyAnswer(bankQuestionBean.getQues_my_answer());
                        }
                        applyList.add(bankQuestionSubmitBean);
                    }
                } else if (homeworkBean.getQuestion_type() == 2) {//筛选题库
                    BankQuestionBean bankQuestionBean = homeworkBean.getQuestionList().get(0);
                    BankQuestionSubmitBean bankQuestionSubmitBean = new BankQuestionSubmitBean();
                    bankQuestionSubmitBean.setQuestionId(bankQuestionBean.getQues_id());
                    ArrayList<String> imgAnswerPaths = null;
                    if (bankQuestionBean.getQues_type() == 4) {//解答题结果：文件名.jpg
                        ArrayList<String> local_paths = new ArrayList<>();
                        ArrayList<ImageItem> imageItems = bankQuestionBean.getQues_subjective_json();
                        if (imageItems != null) {
                            for (int j = 0; j < imageItems.size(); j++) {
                                local_paths.add(imageItems.get(j).path);
                            }
                        }
                        imgAnswerPaths = getLocalImgName(local_paths);
                        if (imgAnswerPaths != null) {
                            bankQuestionSubmitBean.setApplyAnswer(imgAnswerPaths.toString());
                        } else {
                            bankQuestionSubmitBean.setApplyAnswer("");
                        }
                    } else {
                        bankQuestionSubmitBean.setApplyAnswer(bankQuestionBean.getQues_my_answer());
                    }
                    applyList.add(bankQuestionSubmitBean);
                } else if (homeworkBean.getQuestion_type() == 1) {//图文全览
                    List<BankQuestionBean> questionList = homeworkBean.getQuestionList();
                    for (BankQuestionBean bankQuestionBean : questionList) {
                        // Web questions are taken in order until the first one that is neither
                        // done nor required; the break skips every later question of that item
                        // even if it is done.
                        if (bankQuestionBean.isDone() || "1".equals(bankQuestionBean.getMustAnswer())) {
                            BankQuestionSubmitBean bankQuestionSubmitBean = new BankQuestionSubmitBean();
                            bankQuestionSubmitBean.setQuestionId(bankQuestionBean.getQues_id());
                            ArrayList<String> imgAnswerPaths = null;
                            // Images found here join files for compression, while recordings and
                            // videos go straight into compressFiles and localMediaList.
                            imgAnswerPaths = getLocalAudioVideo(homeworkBean.getTest_id(), bankQuestionBean.getQues_id(), bankQuestionBean.getQues_audiovideo_json());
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
            // Tests with no collected answers are left out of the payload.
            if (applyList.size() != 0) {
                bankQuestionSubmitServiceBean.setApplyList(applyList);
                bankQueSubList.add(bankQuestionSubmitServiceBean);
            }
        }

        //压缩文件到临时目录
        ThreadPoolManager.getInstance().execute(zimRunable);
    }

    /**
     * Posted 1500 ms after a successful upload. It closes the screen only if the result dialog is
     * still showing, returning result 1000 with the starting intent.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (resultDialog != null && resultDialog.isShowing()) {
                resultDialog.dismiss();
                //提交成功后发送给外层界面，刷新数据
                setResult(1000, getIntent());
                finish();
            }
        }
    };


    /**
     * 发送数据给服务器
     */
    public void sendAnswer() {
        // Called through the handler once compression ends, so compressFiles then holds the
        // compressed images plus the raw recordings and videos. Sends them as multipart files, the
        // grouped answers as JSON in data and the homework id as courseId, with 30-second
        // timeouts.
        OkGo.post(HttpAPI.getInstance().getPREVIEW_SUBMIT_POST()).tag(this)
                .connTimeOut(30000)
                .readTimeOut(30000)
                .writeTimeOut(30000)
                .params("isAppLogon", "true")
                .addFileParams("files", compressFiles)
                .params("data", GsonUtils.toJson(bankQueSubList))
                .params("courseId", id)
                .execute(new StringHeadCallback() {

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        try {
                            hideSubitDialog();
                            resultDialog.show();
                            dialog_icon.setBackgroundResource(R.mipmap.icon_failure);
                            dialog_main_title.setText("提交失败");
                            dialog_fail_layout.setVisibility(View.VISIBLE);
                            // Listeners are replaced on every failure, so submit re-runs the whole
                            // collection and upload from the current answers.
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
                            Toast.makeText(HomeworkDetailActivity.this, "提交失败", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        StatService.onEvent(HomeworkDetailActivity.this, "homework_submit", "作业-提交", 1);
                        try {
                            hideSubitDialog();
                            resultDialog.show();
                            dialog_icon.setBackgroundResource(R.mipmap.icon_success);
                            dialog_main_title.setText("提交成功");
                            dialog_fail_layout.setVisibility(View.GONE);
                            // Media records are saved only after the upload succeeds, linking each
                            // uploaded recording or video name to its local path for this user.
                            TLocalMediaFileRelationService.getService(HomeworkDetailActivity.this).insertMediaList(localMediaList);
                            // The delay keeps the success dialog on screen before runnable
                            // finishes the activity.
                            handler.postDelayed(runnable, 1500);

                        } catch (Exception e) {
                            Toast.makeText(HomeworkDetailActivity.this, "提交成功", Toast.LENGTH_SHORT).show();

                        }
                    }
                });

    }


    /**
     * Given to every page fragment; doNextPage moves one page forward and does nothing on the last
     * page, while doQuesion has no effect here.
     */
    private doHomeworkBankQuestionListener doBankQuestionListener = new doHomeworkBankQuestionListener() {

        @Override
        public void doNextPage() {
            if (currentPage < fragments.size() - 1) {
                bq_viewpager.setCurrentItem(currentPage + 1);
            }
        }

        @Override
        public void doQuesion(HomeworkQuestionListBean homeworkQuestionListBean) {
        }
    };

    /**
     * Callback contract through which pages talk back to this activity.
     */
    public interface doHomeworkBankQuestionListener {
        void doNextPage();

        void doQuesion(HomeworkQuestionListBean homeworkQuestionListBean);
    }

    /**
     * Created while the activity is constructed on the main thread, so sendAnswer runs there when
     * the compression thread sends message 200.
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 100 is the answer card: result 200 jumps to its select_page (default 0), used
        // directly as a ViewPager index, and result 1000 passes the finished submission up and
        // closes. Any other request code is forwarded to the fragment at currentPage.
        if (requestCode == 100) {
            if (resultCode == 200) {
                if (data != null) {
                    int jump_page = data.getIntExtra("select_page", 0);
                    bq_viewpager.setCurrentItem(jump_page);
                }

            } else if (resultCode == 1000) {
                //返回事件
                //提交成功后发送给外层界面，刷新数据
                setResult(1000, getIntent());
                finish();
            }
        }else if (requestCode != 100){
            //不是答题卡返回时，交给当前页面处理
            baseFragmentPagerAdapter.getItem(currentPage).onActivityResult(requestCode,resultCode,data);
        }
        // Progress is saved after every returned result, whatever its request or result code.
        updateData();
    }
    @Override
    protected void onPause() {
        super.onPause();
        // Saving on pause keeps answer state when the screen is left.
        updateData();
    }

    @Override
    protected void onDestroy() {
        // Both null checks cover a destroy that happens before initReceiver has run.
        if (mLocalBroadcastManager != null && playReceiver != null) {
            mLocalBroadcastManager.unregisterReceiver(playReceiver);
        }
        super.onDestroy();
    }
    /**
     * 数据库更新
     */
    private void updateData() {
        // Skipped while the list is null or empty, so a failed or empty download never overwrites
        // the cache; otherwise the whole bean, answer state included, is serialized into
        // ques_cotent and inserted or updated.
        if (homeworkQuestFragemtList != null && homeworkQuestFragemtList.size() != 0) {
            homeworkQuestionBean.setResult(homeworkQuestFragemtList);
            HomeworkSummary homeworkSummaryTmp = homeworkSummary;
            homeworkSummaryTmp.setQues_cotent(GsonUtils.toJson(homeworkQuestionBean));
            homeworkSummaryService.insertOrUpdateRescource(homeworkSummaryTmp);
        }
    }

    public void showSubmitDialog() {
        // Complete homework gets the plain confirmation; incomplete homework gets the warning
        // dialog, which still allows submitting. The isShowing checks stop a second show on
        // repeated taps.
        if (isAllDone()) {
            if (!submitDialog.isShowing()) submitDialog.show();
        } else {
            if (!warnDialog.isShowing()) warnDialog.show();
        }
    }

    /**
     * 在一个线程中依次压缩所有待上传的图片，全部完成后通知发送数据
     */
    private Runnable zimRunable = new Runnable() {
        @Override
        public void run() {
            // Runs on a pool thread. Each image in files is scaled and written under the compress
            // directory on external storage, named with the same decodeNameByMD5 value put into
            // the answer text, and that written file joins compressFiles; message 200 then hands
            // off to the handler.
            for (File file : files) {
                Bitmap bm = ImageUtils.compressWithWidth(file.getAbsolutePath());
                String smallFilePath = Environment.getExternalStorageDirectory() + File.separator + ENV.sdName + File.separator + ENV.compressFileDir + File.separator + FileUtils.decodeNameByMD5(file.getAbsolutePath());
                ImageUtils.writeToFileAndRelease(bm, smallFilePath, 50);
                compressFiles.add(new File(smallFilePath));
            }
            handler.sendEmptyMessage(200);
        }
    };


    /**
     * 解析本地图片的文件名，分解成上传格式
     */
    private ArrayList<String> getLocalImgName(ArrayList<String> local_paths) {
        ArrayList<String> result;
        // Returns null for no paths; otherwise returns the upload names of the paths whose files
        // exist, dropping missing ones, so if none exist the answer becomes "[]" rather than
        // empty. Each existing file is also queued in files for compression.
        if (local_paths == null || local_paths.size() == 0) {
            result = null;
        } else {
            result = new ArrayList<>();
            for (int i = 0; i < local_paths.size(); i++) {
                File itemFile = new File(local_paths.get(i));
                if (itemFile.exists()) {
                    files.add(itemFile);
                    result.add(FileUtils.decodeNameByMD5(itemFile.getAbsolutePath()));
                }
            }
        }
        return result;
    }

    /**
     * Media records for uploaded recordings and videos, filled by getLocalAudioVideo and written
     * to the database only after a successful upload.
     */
    ArrayList<TLocalMediaFileRelation> localMediaList;

    /**
     * 服务端上传的图片或者音频视频文件名
     * 因为图片的需要压缩所以应该放在files，音频视频则不需要压缩，没必要放在files
     */
    private ArrayList<String> getLocalAudioVideo(String testId, String quesId, ArrayList<MediaBean> local_paths) {
        ArrayList<String> result;
        // Returns null for a null or empty list. Each existing file is sorted by type: 1 and 4 are
        // queued in files and named like images; 2 and 3 are uploaded unchanged under their own
        // file name and recorded with their type, test, question and user; other types and missing
        // files are skipped.
        if (local_paths == null || local_paths.size() == 0) {
            result = null;
        } else {
            result = new ArrayList<>();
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
                        //并且写入录音的数据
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
                        //并且写入视频的数据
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
        }
        return result;
    }

    /**
     * True while the visible page is the last entry in fragments.
     */
    public boolean isLastOne(){
        return currentPage == fragments.size()-1;
    }
}
