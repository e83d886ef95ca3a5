/*
 * Runs one preview exercise: it loads the question list, shows one page per question entry, saves
 * progress locally and submits answers with their media files. On start it looks for a
 * PreviewSummary stored under the exercise id and the user id. If one exists, its saved JSON is
 * parsed back into questions; if not, the questions are fetched with a GET and parsed by
 * packageData. initBankData turns the entries into fragments for the ViewPager, and pageEntries
 * maps each page back to its entry. To submit, submitMyAnswerToService builds the payload and
 * queues files, zimRunable compresses images on a pool thread, and the handler then calls
 * sendAnswer on the main thread to post everything.
 */
package cn.com.melvonex.ebook.module.preview;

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
import cn.com.melvonex.ebook.bean.PreviewQuestionBean;
import cn.com.melvonex.ebook.bean.PreviewQuestionListBean;
import cn.com.melvonex.ebook.common.ThreadPoolManager.ThreadPoolManager;
import cn.com.melvonex.ebook.common.util.FileUtils;
import cn.com.melvonex.ebook.common.util.GsonUtils;
import cn.com.melvonex.ebook.common.util.ImageUtils;
import cn.com.melvonex.ebook.config.ENV;
import cn.com.melvonex.ebook.config.HttpAPI;
import cn.com.melvonex.ebook.config.callback.StringHeadCallback;
import cn.com.melvonex.ebook.db.PreviewSummary;
import cn.com.melvonex.ebook.db.TLocalMediaFileRelation;
import cn.com.melvonex.ebook.db.service.ITLocalMediaFileRelationService;
import cn.com.melvonex.ebook.db.service.impl.PreviewSummaryService;
import cn.com.melvonex.ebook.db.service.impl.TLocalMediaFileRelationService;
import cn.com.melvonex.ebook.module.account.AccountUtils;
import cn.com.melvonex.ebook.module.preview.bankquestions.BankQuestionJUDEGQuesFragment;
import cn.com.melvonex.ebook.module.preview.bankquestions.BankQuestionMCQuesFragment;
import cn.com.melvonex.ebook.module.preview.bankquestions.BankQuestionSBQuesFragment;
import cn.com.melvonex.ebook.module.preview.bankquestions.BankQuestionSCQuesFragment;
import cn.com.melvonex.ebook.module.preview.cardquestionpreview.PreviewCardQuestionFragment;
import cn.com.melvonex.ebook.module.preview.webquestion.WebQuestionFragment;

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
 * File discription:开始做题界面
 */

public class PreviewDetailActivity extends BaseActivity {
    private TextView bankquestion_current_page;
    private TextView bankquestion_total_page;
    private ViewPager bq_viewpager;
    private LinearLayout next_layout;
    private ImageView submit_icon;
    private TextView next_question;
    private TextView screen_shot_title;
    private ArrayList<BaseFragment> fragments;
    //每个页面对应的题目列表下标
    private List<Integer> pageEntries = new ArrayList<Integer>();
    private BaseFragmentPagerAdapter baseFragmentPagerAdapter;
    /**
     * Updated only by onPageSelected. It indexes both fragments and pageEntries.
     */
    private int currentPage = 0;
    private FrameLayout app_common_back;
    private String id;
    private RelativeLayout app_nonet_rel;
    /**
     * Logged-in account. Its user id keys the local summary and the media records, so the code
     * assumes a user is logged in.
     */
    private Account account;
    private PreviewQuestionBean previewQuestionBean;
    private List<PreviewQuestionListBean> previewQuestFragemtList;
    /**
     * 数据库相关
     */
    public PreviewSummaryService previewSummaryService;
    public ITLocalMediaFileRelationService itLocalMediaFileRelationService;
    /**
     * The locally stored record for this exercise and user. Its ques_cotent holds the whole
     * PreviewQuestionBean as JSON, rewritten by updateData.
     */
    private PreviewSummary previewSummary;
    private String testName;
    //广播
    public LocalBroadcastManager mLocalBroadcastManager;
    /**
     * Created in initReceiver and unregistered in onDestroy.
     */
    private BroadcastReceiver playReceiver;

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
    }

    @Override
    protected void setListener() {
        next_layout.setOnClickListener(listener);
        app_common_back.setOnClickListener(listener);
        app_nonet_rel.setOnClickListener(listener);
        findViewById(R.id.answer_card).setOnClickListener(listener);
    }

    @Override
    protected void init() {
        showWhorlViewDialog("正在加载数据");
        previewSummaryService = PreviewSummaryService.getService(this);
        itLocalMediaFileRelationService = TLocalMediaFileRelationService.getService(this);
        account = AccountUtils.getInstance().getLoginAccount();
        files = new ArrayList<File>();
        compressFiles = new ArrayList<>();
        localMediaList = new ArrayList<>();
        if (getIntent() != null) {
            Intent intent = getIntent();
            // If getExtras() returns null this throws. The id is also concatenated as "" + id, so
            // a missing id becomes the string "null" in the lookup.
            id = intent.getExtras().getString("id");
            previewSummary = previewSummaryService.queryFromDBbyQuesId("" + id, account.getUserId());
        }
        //判断之前没做过用户当前试卷，就new一个信息进行存储数据
        if (previewSummary == null) {
            previewSummary = new PreviewSummary();
            previewSummary.setQues_id("" + id);
            previewSummary.setUser_id("" + account.getUserId());
            //网络请求答题内容
            previewQuestFragemtList = new ArrayList<PreviewQuestionListBean>();
            previewQuestionBean = new PreviewQuestionBean();
            initData();
        } else {
            //根据之前存储的答案内容，解析显示
            previewQuestionBean = GsonUtils.jsonToBean(previewSummary.getQues_cotent(), PreviewQuestionBean.class);
            previewQuestFragemtList = previewQuestionBean.getResult();
            testName = previewQuestionBean.getTestName();
            initBankData();
        }
        initDialog();
        initReceiver();
    }

    /**
     * 解析网络返回的题目数据，按questionContentType组装成题目列表
     */
    public void packageData(String responseData) {
        try {
            String result = new JSONObject(responseData).optString("result", "");
            JSONObject oject = new JSONObject(result);
            testName = oject.optString("name", "");
            previewQuestionBean.setTestName(testName);
            JSONArray jsonArray = oject.getJSONArray("data");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject object = (JSONObject) jsonArray.get(i);
                int contentType = object.getInt("questionContentType");
                if (contentType == 0) {
                    //选择解析
                    BankBean bankBean = GsonUtils.jsonToBean(object.toString(), BankBean.class);
                    PreviewQuestionListBean previewQuestionListBean = new PreviewQuestionListBean();
                    previewQuestionListBean.setTest_id(bankBean.getTestId());
                    previewQuestionListBean.setTestType(bankBean.getTestType());
                    previewQuestionListBean.setQuestionContentType(bankBean.getQuestionContentType());
                    // Forcing 2 makes initBankData and the submit code treat this entry as an
                    // objective question whose first question decides the fragment.
                    previewQuestionListBean.setQuestion_type(2);
                    previewQuestionListBean.setSubject_type(bankBean.getSubject_type());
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
                    bankQuestionBean.setAnalyse(bankBean.getAnalyse());
                    beanArrayList.add(bankQuestionBean);
                    previewQuestionListBean.setQuestionList(beanArrayList);
                    previewQuestFragemtList.add(previewQuestionListBean);
                } else if (contentType == 2) {
                    //正常的解析
                    PreviewQuestionListBean previewQuestionListBean = GsonUtils.jsonToBean(object.toString(), PreviewQuestionListBean.class);
                    previewQuestFragemtList.add(previewQuestionListBean);
                } else if (contentType == 1) {
                    PreviewQuestionListBean previewQuestionListBean = new PreviewQuestionListBean();
                    previewQuestionListBean.setTest_id(object.getString("test_id"));
                    previewQuestionListBean.setTestType(object.getInt("testType"));
                    previewQuestionListBean.setQuestionContentType(object.getInt("questionContentType"));
                    previewQuestionListBean.setQuestion_type(object.getInt("question_type"));
                    previewQuestionListBean.setTest_name(object.getString("test_name"));
                    previewQuestionListBean.setCreate_time(object.getString("create_time"));
                    previewQuestionListBean.setSubject_type(object.getString("subject_type"));
                    ArrayList<BankQuestionBean> beanArrayList = new ArrayList<BankQuestionBean>();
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
            // Clearing drops entries added before the failing item. onSuccess then hides the next
            // button and the loading dialog.
            previewQuestFragemtList.clear();
        }
    }

    /**
     * Fetches the questions for courseId. It also runs again when the no-network overlay is
     * tapped, and onError replaces the list with an empty one so a retry starts clean.
     */
    private void initData() {
        OkGo.get(HttpAPI.getInstance().getPREVIEW_DETAIL_GET())//
                .tag(this)//
                .params("courseId", id, new boolean[]{})
                .params("isAppLogon", true, new boolean[0])
                .execute(new StringHeadCallback() {
                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        app_nonet_rel.setVisibility(View.VISIBLE);
                        next_layout.setVisibility(View.GONE);
                        // An empty list makes updateData skip saving, so a failed load never
                        // overwrites a stored summary.
                        previewQuestFragemtList = new ArrayList<>();
                        hideWhorlViewDialog();
                    }

                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        app_nonet_rel.setVisibility(View.GONE);
                        next_layout.setVisibility(View.VISIBLE);
                        packageData(s);
                        // Reaching here with an empty list means the exercise has no questions, or
                        // parsing failed.
                        if (previewQuestFragemtList.size() == 0) {
                            //该预习作业暂无习题信息
                            next_layout.setVisibility(View.GONE);
                            hideWhorlViewDialog();
                        } else {
                            initBankData();
                        }
                    }
                });
    }

    /**
     * Set by any objective or card entry, or by a web entry with mustAnswer "1". It is never
     * reset, so one such entry before the last web entry stops that entry getting the last flag.
     */
    private boolean isNeedAnwer = false;//是否包含需要手动提交的题型 主观题 音频视频
    /**
     * One counter is shared by subjective fragments (ques_type 4) and web fragments. For entries
     * [type 2 with ques_type 4, type 1, type 2 with ques_type 4], the fragments get 0, 1 and 2.
     */
    private int numDraw = 0;//需要点击的解答题序号从0开始递增
    /**
     * Created on the main thread in the field initializer, so what 200, sent from zimRunable on a
     * pool thread, runs sendAnswer back on the main thread.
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
     * Posted 1500 ms after a successful submit. The result dialog cannot be cancelled, so it is
     * normally still showing; result code 1000 tells the caller to close the exercise.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (resultDialog != null && resultDialog.isShowing()) {
                resultDialog.dismiss();
                setResult(1000, getIntent());
                finish();
            }
        }
    };
    /**
     * Passed to every fragment. doNextPage lets a fragment advance the pager, and it does nothing
     * on the last page. doQuesion does nothing here.
     */
    private doPreviewBankQuestionListener doBankQuestionListener = new doPreviewBankQuestionListener() {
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
    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.app_nonet_rel:
                    initData();
                    break;
                case R.id.app_common_back:
                    finish();
                    break;
                // The whole list is passed as Serializable, so the answer card sees current done
                // states. Its reply comes back in onActivityResult with request code 100.
                case R.id.answer_card:
                    Intent intent = new Intent(PreviewDetailActivity.this, PreviewAnswerCardActivity.class);
                    intent.putExtra("bean", (Serializable) previewQuestFragemtList);
                    intent.putExtra("name", testName);
                    intent.putExtra("id", id);
                    startActivityForResult(intent, 100);
                    break;
                case R.id.next_layout:
                    // The next button advances on every page except the last. On the last page it
                    // opens the submit flow, but only when getIsCurrentSchoolYear() returns true;
                    // otherwise it shows a tip.
                    if (currentPage < fragments.size() - 1) {
                        bq_viewpager.setCurrentItem(currentPage + 1);
                    } else {
                        //不是当前学年可以预览但无法提交
                        if (getIsCurrentSchoolYear()) {
                            showSubmitDialog();
                        } else {
                            Toast.makeText(mContext, R.string.tip_cannot_commit, Toast.LENGTH_LONG).show();
                        }
                    }
                    break;
            }
        }
    };

    /**
     * Builds one fragment per supported entry, in list order. For question_type 2 the first
     * question's ques_type picks the single-choice, multiple-choice, true/false or subjective
     * fragment; question_type 4 gives a card fragment; question_type 1 gives a web fragment. Other
     * entries get no page. It then attaches the adapter and page listener, and sets the counter
     * and title for the current page. With a null or empty list it only hides the loading dialog.
     */
    private void initBankData() {
        if (previewQuestFragemtList != null && previewQuestFragemtList.size() != 0) {
            fragments = new ArrayList<BaseFragment>();
            pageEntries.clear();
            for (int i = 0; i < previewQuestFragemtList.size(); i++) {
                BaseFragment baseFragment = null;
                //章节测试题的题目类型为题型和章节类型，客观题的两种类型，一种为类型，一种为标志位
                //---------------------------------------组装客观题-------------------------------------
                if (previewQuestFragemtList.get(i).getQuestion_type() == 2) {
                    // Only the first question is read, so each type 2 entry is assumed to hold
                    // exactly one question.
                    BankQuestionBean bankQuestionBean = previewQuestFragemtList.get(i).getQuestionList().get(0);
                    if (bankQuestionBean.getQues_type() == 1) {
                        //单选
                        baseFragment = BankQuestionSCQuesFragment.newInstance(previewQuestFragemtList.get(i));
                    } else if (bankQuestionBean.getQues_type() == 2) {
                        //多选
                        baseFragment = BankQuestionMCQuesFragment.newInstance(previewQuestFragemtList.get(i));
                    } else if (bankQuestionBean.getQues_type() == 3) {
                        //判断题
                        baseFragment = BankQuestionJUDEGQuesFragment.newInstance(previewQuestFragemtList.get(i));
                    } else if (bankQuestionBean.getQues_type() == 4) {
                        //解答题
                        baseFragment = BankQuestionSBQuesFragment.newInstance(previewQuestFragemtList.get(i), numDraw);//将参加答题的题目的当前序号通过参数传进去
                        numDraw += 1;
                    } else {
                        // Skipping here avoids a null baseFragment below, and this entry also gets
                        // no pageEntries slot.
                        continue;
                    }
                    isNeedAnwer = true;
                    baseFragment.setDoPreviewBankQuestionListener(doBankQuestionListener);
                    fragments.add(baseFragment);
                } else if (previewQuestFragemtList.get(i).getQuestion_type() == 4) {
                    isNeedAnwer = true;
                    baseFragment = PreviewCardQuestionFragment.newInstance(previewQuestFragemtList.get(i));
                    baseFragment.setDoPreviewBankQuestionListener(doBankQuestionListener);
                    fragments.add(baseFragment);
                } else if (previewQuestFragemtList.get(i).getQuestion_type() == 1) {
                    //网页版章节测试的题目类型
                    //---------------------------------------网页章节测试---音频、视频-----------------------
                    //判断questionList内的第一条数据有无mustAnwser（格式是string：0是不用必须回答，返之）
                    BankQuestionBean bean = previewQuestFragemtList.get(i).getQuestionList().get(0);
                    if ("1".equals(bean.getMustAnswer())) {
                        isNeedAnwer = true;
                    }
                    // The last flag is true only for the final entry, and only when no earlier or
                    // current entry set isNeedAnwer.
                    if (!isNeedAnwer) {
                        if (i == previewQuestFragemtList.size() - 1) {
                            //lastone
                            baseFragment = WebQuestionFragment.newInstance(previewQuestFragemtList.get(i), true, numDraw);
                        } else {
                            //not lastone
                            baseFragment = WebQuestionFragment.newInstance(previewQuestFragemtList.get(i), false, numDraw);
                        }
                    } else {
                        baseFragment = WebQuestionFragment.newInstance(previewQuestFragemtList.get(i), false, numDraw);
                    }
                    numDraw += 1;
                    baseFragment.setDoPreviewBankQuestionListener(doBankQuestionListener);
                    fragments.add(baseFragment);
                }
                // Grows only when this iteration added a fragment, which keeps pageEntries aligned
                // with fragments. For entries [skipped, card] the card is added at i = 1 and
                // pageEntries becomes [1].
                if (fragments.size() > pageEntries.size()) {
                    pageEntries.add(i);
                }
            }
            baseFragmentPagerAdapter = new BaseFragmentPagerAdapter(getSupportFragmentManager(), fragments);
            bq_viewpager.setAdapter(baseFragmentPagerAdapter);
            bq_viewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int position) {
                    currentPage = position;
                    //切换textview
                    setNextOrSubmit(position);
                    bankquestion_current_page.setText("" + (currentPage + 1));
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
            // Fills the header for the first page because the listener fires only on later
            // changes.
            bankquestion_current_page.setText("" + (currentPage + 1));
            bankquestion_total_page.setText("/" + fragments.size());
            if (entryForPage(currentPage).getQuestion_type() == 2) {
                screen_shot_title.setText(praseTitle(entryForPage(currentPage).getQuestionList().get(0).getQues_type()));
            } else if (entryForPage(currentPage).getQuestion_type() == 4) {
                screen_shot_title.setText("答题卡");
            } else if (entryForPage(currentPage).getQuestion_type() == 1) {
                screen_shot_title.setText("");
            }
            hideWhorlViewDialog();
            // With a single page no page change ever reaches setNextOrSubmit for the last page, so
            // the submit state is set here directly.
            if (fragments.size() == 1) {
                submit_icon.setVisibility(View.VISIBLE);
                if (isNeedAnwer) {
                    next_question.setText("");
                } else {
                    next_question.setText("");
                }
            }
        } else {
            hideWhorlViewDialog();
        }
    }

    private void initReceiver() {
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(this);   //实例化
        IntentFilter filter = new IntentFilter();    //创建IntentFilter对象
        filter.addAction("cn.com.melvonex.ebook.audiomediaclose");
        //注册一个广播，用于接收Activity传送过来的消息。
        playReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals("cn.com.melvonex.ebook.audiomediaclose")
                        && previewQuestFragemtList.size() > 0
                        && entryForPage(currentPage).getQuestion_type() == 1) {
                    ((WebQuestionFragment) fragments.get(currentPage)).audioClose();
                }
            }
        };
        mLocalBroadcastManager.registerReceiver(playReceiver, filter);  //注册本地广播监听器
    }

    public boolean isLastOne() {
        return currentPage == fragments.size() - 1;
    }

    /**
     * Converts a page to its list entry through pageEntries. A page past the map's end is used
     * directly as a list index.
     */
    private PreviewQuestionListBean entryForPage(int page) {
        return page < pageEntries.size() ? previewQuestFragemtList.get(pageEntries.get(page)) : previewQuestFragemtList.get(page);
    }

    /**
     * Any page but the last shows "下一题" and hides the submit icon. The last page shows the icon
     * with blank text in both branches.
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

    private String praseTitle(int ques_type) {
        return ques_type == 1 ? "单选题" : (ques_type == 2 ? "多选题" : (ques_type == 3 ? "判断题" : (ques_type == 4 ? "解答题" : "其他题型")));
    }

    /**
     * Returns false for a null or empty list, or as soon as a checked question is not done. Type 2
     * and type 1 entries check only their first question, type 4 entries check every question in a
     * non-null list, and other types are ignored. Only when nothing fails does it return true.
     */
    private boolean isAllDone() {
        boolean result = false;
        if (previewQuestFragemtList != null && previewQuestFragemtList.size() != 0) {
            for (PreviewQuestionListBean previewQueBean : previewQuestFragemtList) {
                if (previewQueBean.getQuestion_type() == 2) {
                    BankQuestionBean bankQuestionBean = previewQueBean.getQuestionList().get(0);
                    if (!bankQuestionBean.isDone()) {
                        return result;
                    }
                } else if (previewQueBean.getQuestion_type() == 4 && previewQueBean.getQuestionList() != null) {
                    for (BankQuestionBean bankQuestionBean : previewQueBean.getQuestionList()) {
                        if (!bankQuestionBean.isDone()) {
                            return result;
                        }
                    }
                } else if (previewQueBean.getQuestion_type() == 1) {
                    BankQuestionBean bankQuestionBean = previewQueBean.getQuestionList().get(0);
                    if (!bankQuestionBean.isDone()) {
                        return result;
                    }
                }
            }
        } else {
            return result;
        }
        return true;
    }

    /**
     * submitDialog confirms when every question is done. warnDialog, which cannot be cancelled,
     * appears when some are not, and still allows submitting. resultDialog shows the outcome of
     * the upload.
     */
    private Dialog submitDialog;
    private Dialog warnDialog;
    private Dialog resultDialog;
    /**
     * These widget fields belong to resultDialog only. The buttons inside submitDialog and
     * warnDialog are local variables that hide the same-named fields.
     */
    private ImageView dialog_icon = null;
    private TextView dialog_main_title = null;
    private LinearLayout dialog_fail_layout;
    private Button dialog_submit;
    private Button dialog_cancel;

    private void initDialog() {
        // Each dialog is built only once, so repeated calls reuse the existing views and
        // listeners.
        if (submitDialog == null) {
            submitDialog = new Dialog(this, R.style.dialog);
            View view_custom = getLayoutInflater().inflate(R.layout.screenshot_submit_dialog, null);
            submitDialog.setCancelable(true);
            submitDialog.setContentView(view_custom);
            Button dialog_submit = (Button) view_custom.findViewById(R.id.dialog_submit);
            Button dialog_cancel = (Button) view_custom.findViewById(R.id.dialog_cancel);
            dialog_submit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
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
            dialog_icon = (ImageView) view_custom
                    .findViewById(R.id.dialog_icon);
            dialog_main_title = (TextView) view_custom
                    .findViewById(R.id.dialog_main_title);
            dialog_fail_layout = (LinearLayout) view_custom
                    .findViewById(R.id.dialog_fail_layout);
            dialog_submit = (Button) view_custom
                    .findViewById(R.id.dialog_submit);
            dialog_cancel = (Button) view_custom
                    .findViewById(R.id.dialog_cancel);
        }
    }

    /**
     * files holds original images still to be compressed. compressFiles is the upload list:
     * compressed images plus raw audio and video. localMediaList holds audio and video records to
     * store after a successful upload. data is the JSON payload for sendAnswer.
     */
    private ArrayList<File> files;
    private ArrayList<File> compressFiles;
    ArrayList<TLocalMediaFileRelation> localMediaList;
    private List<BankQuestionSubmitServiceBean> data;

    /**
     * Builds the submit payload, grouping answers by test id with one
     * BankQuestionSubmitServiceBean per group. Card entries submit every question, objective
     * entries submit their first question, and web entries submit media answers. While building,
     * image and media files are queued into files or compressFiles. The three lists are cleared
     * first, so a retry after failure does not upload files twice. It then hands off to
     * zimRunable.
     */
    private void submitMyAnswerToService() {
        showSubitDialog("提交答案中");
        // A HashMap gives no defined order, so the order of groups in data may differ from the
        // question order. Within a group, entries keep list order.
        Map<String, List<PreviewQuestionListBean>> previewQuestFragemtMap = new HashMap<>();
        localMediaList.clear();
        compressFiles.clear();
        files.clear();
        for (int i = 0; i < previewQuestFragemtList.size(); i++) {
            PreviewQuestionListBean previewQuestionListBean = previewQuestFragemtList.get(i);
            //整合测试id一样的数据
            if (previewQuestFragemtMap.get(previewQuestionListBean.getTest_id()) == null) {
                List<PreviewQuestionListBean> previewList = new ArrayList<>();
                previewList.add(previewQuestionListBean);
                previewQuestFragemtMap.put(previewQuestionListBean.getTest_id(), previewList);
            } else {
                List<PreviewQuestionListBean> previewList = previewQuestFragemtMap.get(previewQuestionListBean.getTest_id());
                previewList.add(previewQuestionListBean);
            }
        }
        data = new ArrayList<>();
        for (Map.Entry<String, List<PreviewQuestionListBean>> entry : previewQuestFragemtMap.entrySet()) {
            BankQuestionSubmitServiceBean bankQuestionSubmitServiceBean = new BankQuestionSubmitServiceBean();
            ArrayList<BankQuestionSubmitBean> applyList = new ArrayList<BankQuestionSubmitBean>();
            List<PreviewQuestionListBean> preQueList = entry.getValue();
            String test_id = entry.getKey();
            bankQuestionSubmitServiceBean.setTestId(test_id);
            for (int i = 0; i < preQueList.size(); i++) {
                PreviewQuestionListBean previewBean = preQueList.get(i);
                //答题卡的情况
                if (previewBean.getQuestion_type() == 4 && previewBean.getQuestionList() != null) {
                    List<BankQuestionBean> questionList = previewBean.getQuestionList();
                    for (BankQuestionBean bankQuestionBean : questionList) {
                        BankQuestionSubmitBean bankQuestionSubmitBean = new BankQuestionSubmitBean();
                        bankQuestionSubmitBean.setQuestionId(bankQuestionBean.getQues_id());
                        // 客观题或者主观题
                        if (bankQuestionBean.getQues_type() == 4) {
                            ArrayList<String> local_paths = new ArrayList<String>();
                            ArrayList<ImageItem> imageItems = bankQuestionBean.getQues_subjective_json();
                            if (imageItems != null) {
                                for (int j = 0; j < imageItems.size(); j++) {
                                    local_paths.add(imageItems.get(j).path);
                                }
                            }
                            ArrayList<String> imgAnswerPaths = getLocalImgName(local_paths);
                            if (imgAnswerPaths != null) {
                                // ArrayList.toString gives a bracketed list; two images give "[a,
                                // b]", where each name is the MD5-based name the compressed file
                                // is later saved under. If no image file exists, the answer is
                                // "[]".
                                bankQuestionSubmitBean.setApplyAnswer(imgAnswerPaths.toString());
                            } else {
                                bankQuestionSubmitBean.setApplyAnswer("");
                            }
                        } else {
                            bankQuestionSubmitBean.setApplyAnswer(bankQuestionBean.getQues_my_answer());
                        }
                        applyList.add(bankQuestionSubmitBean);
                    }
                } else if (previewBean.getQuestion_type() == 2) {
                    //客观题
                    BankQuestionBean bankQuestionBean = previewBean.getQuestionList().get(0);
                    BankQuestionSubmitBean bankQuestionSubmitBean = new BankQuestionSubmitBean();
                    bankQuestionSubmitBean.setQuestionId(bankQuestionBean.getQues_id());
                    // 客观题或者主观题
                    if (bankQuestionBean.getQues_type() == 4) {
                        ArrayList<String> local_paths = new ArrayList<String>();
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
                } else if (previewBean.getQuestion_type() == 1) {
                    //有音频和视频
                    List<BankQuestionBean> questionList = previewBean.getQuestionList();
                    for (BankQuestionBean bankQuestionBean : questionList) {
                        // Stops this entry's loop at the first question that is neither done nor
                        // required, so later questions in the same entry are not sent.
                        if (!bankQuestionBean.isDone() && !"1".equals(bankQuestionBean.getMustAnswer())) {
                            break;
                        }
                        BankQuestionSubmitBean bankQuestionSubmitBean = new BankQuestionSubmitBean();
                        bankQuestionSubmitBean.setQuestionId(bankQuestionBean.getQues_id());
                        ArrayList<String> imgAnswerPaths = getLocalAudioVideo(previewBean.getTest_id(), bankQuestionBean.getQues_id(), bankQuestionBean.getQues_audiovideo_json());
                        if (imgAnswerPaths != null) {
                            bankQuestionSubmitBean.setApplyAnswer(imgAnswerPaths.toString());
                        } else {
                            bankQuestionSubmitBean.setApplyAnswer("");
                        }
                        applyList.add(bankQuestionSubmitBean);
                    }
                }
            }
            // Groups with no answers are left out of the payload.
            if (applyList.size() != 0) {
                bankQuestionSubmitServiceBean.setApplyList(applyList);
                data.add(bankQuestionSubmitServiceBean);
            }
        }
        ThreadPoolManager.getInstance().execute(zimRunable);
    }

    /**
     * Runs on a pool thread. Each queued image is resized and written to the compress directory
     * under FileUtils.decodeNameByMD5 of its original path. That is the same name recorded in the
     * answer text, which links an uploaded file to its answer. Audio and video were already added
     * to compressFiles unchanged. Only when all are written does it signal the handler.
     */
    private Runnable zimRunable = new Runnable() {
        @Override
        public void run() {
            for (File file : files) {
                Bitmap bm = ImageUtils.compressWithWidth(file.getAbsolutePath());
                String smallFilePath = Environment.getExternalStorageDirectory()
                        + File.separator + ENV.sdName
                        + File.separator
                        + ENV.compressFileDir + File.separator
                        + FileUtils.decodeNameByMD5(file.getAbsolutePath());
                ImageUtils.writeToFileAndRelease(bm, smallFilePath, 50);
                compressFiles.add(new File(smallFilePath));
            }
            handler.sendEmptyMessage(200);
        }
    };

    /*
     * 图片压缩完成后，由handler在主线程中调用，提交答案和文件
     */
    public void sendAnswer() {
        // Posts the payload with 30-second timeouts. Both callbacks first delete the compressed
        // images and then reuse resultDialog. On failure its retry button runs
        // submitMyAnswerToService again, rebuilding the payload. On success the audio and video
        // records are stored, and the screen closes after the delayed runnable.
        OkGo.post(HttpAPI.getInstance().getPREVIEW_SUBMIT_POST())//
                .tag(this)//
                .connTimeOut(30000)
                .readTimeOut(30000)
                .writeTimeOut(30000)
                .params("isAppLogon", "true", new boolean[0])
                .params("data", GsonUtils.toJson(data), new boolean[0])
                .addFileParams("files", compressFiles)
                .params("courseId", id, new boolean[]{})
                .execute(new StringHeadCallback() {
                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        try {
                            //删除之前的压缩文件（压缩图片）
                            FileUtils.deleteFileByDirectory(AppApplication.appApplication, ENV.compressFile);
                            hideSubitDialog();
                            resultDialog.show();
                            dialog_icon.setBackgroundResource(R.mipmap.icon_failure);
                            dialog_main_title.setText("提交失败");
                            dialog_fail_layout.setVisibility(View.VISIBLE);
                            // The listeners are set on each failure because resultDialog's buttons
                            // get no listeners in initDialog.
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
                            Toast.makeText(PreviewDetailActivity.this, "提交失败", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        StatService.onEvent(PreviewDetailActivity.this, "preview_submit", "预习-提交", 1);
                        //删除之前的压缩文件（压缩图片）
                        try {
                            FileUtils.deleteFileByDirectory(AppApplication.appApplication, ENV.compressFile);
                            hideSubitDialog();
                            resultDialog.show();
                            dialog_icon.setBackgroundResource(R.mipmap.icon_success);
                            dialog_main_title.setText("提交成功");
                            dialog_fail_layout.setVisibility(View.GONE);
                            // Records are stored only after the server accepts the upload, so
                            // local playback links exist only for submitted media.
                            itLocalMediaFileRelationService.insertMediaList(localMediaList);
                            handler.postDelayed(runnable, 1500);
                        } catch (Exception e) {
                            Toast.makeText(PreviewDetailActivity.this, "提交成功", Toast.LENGTH_SHORT).show();
                        }

                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 100) {
            if (resultCode == 200) {
                if (data != null) {
                    int jump_page = data.getIntExtra("select_page", 0);
                    int page = pageEntries.indexOf(jump_page);
                    bq_viewpager.setCurrentItem(page >= 0 ? page : jump_page);
                }
            } else if (resultCode == 1000) {//提交成功 退出 题目
                setResult(1000, getIntent());
                finish();
            }
        } else {
            if (requestCode != 100) {
                Log.v("drawboard", PreviewDetailActivity.class.getName() + " onActivityResult " + System.currentTimeMillis());
                baseFragmentPagerAdapter.getItem(currentPage).onActivityResult(requestCode, resultCode, data);
            }
        }
        updateData();
    }

    //获取主观图片列表对应的文件名（只记录存在的图片），列表为空时返回 null
    private ArrayList<String> getLocalImgName(ArrayList<String> local_paths) {
        ArrayList<String> result = null;
        if (local_paths == null || local_paths.size() == 0) {
            return null;
        } else {
            result = new ArrayList<String>();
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

    //获取多媒体对应的文件名，并记录需要上传的文件
    private ArrayList<String> getLocalAudioVideo(String testId, String quesId, ArrayList<MediaBean> local_paths) {
        ArrayList<String> result = null;
        if (local_paths == null || local_paths.size() == 0) {
            return null;
        } else {
            result = new ArrayList<String>();
            for (int i = 0; i < local_paths.size(); i++) {
                MediaBean bean = local_paths.get(i);
                File itemFile = new File(bean.getPath());
                if (itemFile.exists()) {
                    if (bean.getType() == 1) {
                        //图片
                        files.add(itemFile);
                        result.add(FileUtils.decodeNameByMD5(itemFile.getAbsolutePath()));
                    } else if (bean.getType() == 2) {
                        //音频
                        compressFiles.add(itemFile);
                        result.add(itemFile.getName());
                        //用于本地播放的入数据库
                        TLocalMediaFileRelation tLocalMediaFileRelation = new TLocalMediaFileRelation();
                        tLocalMediaFileRelation.setTest_id(testId);
                        tLocalMediaFileRelation.setQues_id(quesId);
                        tLocalMediaFileRelation.setUser_id(account.getUserId());
                        tLocalMediaFileRelation.setFile_name(itemFile.getName());
                        tLocalMediaFileRelation.setFile_type(2);
                        tLocalMediaFileRelation.setFile_local_path(itemFile.getAbsolutePath());
                        localMediaList.add(tLocalMediaFileRelation);
                    } else if (bean.getType() == 3) {
                        //视频
                        compressFiles.add(itemFile);
                        result.add(itemFile.getName());
                        //用于本地播放的入数据库
                        TLocalMediaFileRelation tLocalMediaFileRelation = new TLocalMediaFileRelation();
                        tLocalMediaFileRelation.setTest_id(testId);
                        tLocalMediaFileRelation.setQues_id(quesId);
                        tLocalMediaFileRelation.setUser_id(account.getUserId());
                        tLocalMediaFileRelation.setFile_name(itemFile.getName());
                        tLocalMediaFileRelation.setFile_type(3);
                        tLocalMediaFileRelation.setFile_local_path(itemFile.getAbsolutePath());
                        localMediaList.add(tLocalMediaFileRelation);
                    } else if (bean.getType() == 4) {
                        //手写板
                        files.add(itemFile);
                        result.add(FileUtils.decodeNameByMD5(itemFile.getAbsolutePath()));
                    }
                }
            }
        }
        return result;
    }

    /**
     * The isShowing checks stop a double tap from stacking a second copy of the same dialog.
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

    @Override
    protected void onPause() {
        super.onPause();
        // Saving on every pause keeps answers if the process is killed; init reads the saved JSON
        // back on the next visit.
        updateData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mLocalBroadcastManager != null && playReceiver != null) {
            mLocalBroadcastManager.unregisterReceiver(playReceiver);
        }
    }

    /**
     * Writes the live list, with answers and done flags, back into the bean, then stores it as
     * JSON in the summary record. An empty list is never saved.
     */
    private void updateData() {
        if (previewQuestFragemtList != null && previewQuestFragemtList.size() != 0) {
            previewQuestionBean.setResult(previewQuestFragemtList);
            previewSummary.setQues_cotent(GsonUtils.toJson(previewQuestionBean));
            previewSummaryService.insertOrUpdateRescource(previewSummary);
        }
    }

    /**
     * Implemented by this activity and handed to each question fragment so the fragment can ask
     * the pager to move on.
     */
    public interface doPreviewBankQuestionListener {
        void doQuesion(PreviewQuestionListBean previewQuestionListBean);

        void doNextPage();
    }
}
