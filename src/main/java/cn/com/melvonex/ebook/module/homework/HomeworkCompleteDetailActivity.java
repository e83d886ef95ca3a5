/*
 * Shows a finished homework for one course id as a swipeable series of read-only question pages.
 * init reads the login account, starts the request in initData and registers a local broadcast
 * receiver. The response is flattened by packageData into homeworkQuestFragemtList, and
 * initBankData turns each entry into a fragment for the ViewPager. That list, the fragments list
 * and currentPage are shared state kept index-aligned, so the page counter, title, next button,
 * answer-card jump and audio-close broadcast all read the same position in both. The receiver
 * registered during init is released in onDestroy.
 */
package cn.com.melvonex.ebook.module.homework;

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
import cn.com.melvonex.ebook.bean.HomeworkQuestionListBean;
import cn.com.melvonex.ebook.common.util.GsonUtils;
import cn.com.melvonex.ebook.config.HttpAPI;
import cn.com.melvonex.ebook.config.callback.StringHeadCallback;
import cn.com.melvonex.ebook.db.service.impl.HomeworkSummaryService;
import cn.com.melvonex.ebook.module.account.AccountUtils;
import cn.com.melvonex.ebook.module.homework.bankquestions.BankQuestionJUDEGQuesCompleteFragment;
import cn.com.melvonex.ebook.module.homework.bankquestions.BankQuestionMCQuesCompleteFragment;
import cn.com.melvonex.ebook.module.homework.bankquestions.BankQuestionSBQuesCompleteFragment;
import cn.com.melvonex.ebook.module.homework.bankquestions.BankQuestionSCQuesCompleteFragment;
import cn.com.melvonex.ebook.module.homework.cardquestion.HomeworkCardQuestionCompleteFragment;
import cn.com.melvonex.ebook.module.homework.webquestion.WebQuestionCompleteFragment;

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

/**
 * 作业详情
 * 
 */
public class HomeworkCompleteDetailActivity extends BaseActivity {
    private TextView bankquestion_current_page, bankquestion_total_page, next_question, screen_shot_title, answer_card;
    private ViewPager bq_viewpager;
    private LinearLayout next_layout;
    private ImageView submit_icon;
    private FrameLayout app_common_back;
    private RelativeLayout app_nonet_rel;
    /**
     * One page per list entry, in list order, rebuilt each time initBankData runs.
     */
    private ArrayList<BaseFragment> fragments;
    private Account account;
    private String id, testName;
    /**
     * Zero-based index of the selected page, changed only in onPageSelected; starts at 0 to match
     * the pager's first page.
     */
    private int currentPage = 0;
    /**
     * Question entries in page order: question_type 2 is a bank question, 4 an answer card, 1 a
     * web question. packageData appends to it and empties it when parsing fails.
     */
    private List<HomeworkQuestionListBean> homeworkQuestFragemtList;
    public HomeworkSummaryService homeworkSummaryService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        // Unregisters the receiver set up by initReceiver, so it relies on init having run;
        // otherwise mLocalBroadcastManager is still null and this call throws.
        mLocalBroadcastManager.unregisterReceiver(playReceiver);
        super.onDestroy();
    }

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
        answer_card = (TextView) findViewById(R.id.answer_card);
    }

    @Override
    protected void setListener() {
        // Needs the views looked up in findViewById first, or these calls hit null fields.
        next_layout.setOnClickListener(listener);
        app_common_back.setOnClickListener(listener);
        app_nonet_rel.setOnClickListener(listener);
        answer_card.setOnClickListener(listener);
    }

    @Override
    protected void init() {
        // The account's user id becomes part of the cache key in initData.
        account = AccountUtils.getInstance().getLoginAccount();
        // The loading dialog stays up until initBankData or one of the empty or error network
        // paths hides it.
        showWhorlViewDialog("正在加载数据");
        homeworkSummaryService = HomeworkSummaryService.getService(this);
        if (getIntent() != null) {
            Intent intent = getIntent();
            // The id is the course id sent as the courseId parameter.
            id = intent.getExtras().getString("id");
        }
        // Created before initData because every response callback checks its size.
        homeworkQuestFragemtList = new ArrayList<HomeworkQuestionListBean>();
        initData();
        initReceiver();
    }

    private void initData() {
        // Joining the endpoint, course id and user id gives each user and course a separate cache
        // entry.
        String cacheKey = HttpAPI.getInstance().PREVIEW_DETAIL_GET + "?" + id + account.getUserId();
        // With FIRST_CACHE_THEN_REQUEST a cached copy, if one exists, arrives through
        // onCacheSuccess, and the network request is still sent afterwards.
        OkGo.get(HttpAPI.getInstance().getPREVIEW_DETAIL_GET())
                .tag(this)
                .cacheMode(CacheMode.FIRST_CACHE_THEN_REQUEST)
                .cacheKey(cacheKey)
                .params("courseId", id)
                .params("isAppLogon", true)
                .execute(new StringHeadCallback() {
                    @Override
                    public void onBefore(BaseRequest request) {
                        super.onBefore(request);
                    }

                    @Override
                    public void onCacheSuccess(String s, Call call) {
                        // Cached text is parsed into the list, and pages are built only if it
                        // produced at least one entry.
                        packageData(s);
                        if (homeworkQuestFragemtList.size() != 0) {
                            initBankData();
                        }
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        // The no-network panel appears only when the cache gave nothing, so a
                        // cached homework stays on screen offline.
                        if (homeworkQuestFragemtList.size() == 0) {
                            app_nonet_rel.setVisibility(View.VISIBLE);
                            next_layout.setVisibility(View.GONE);
                            hideWhorlViewDialog();
                        }
                    }

                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        // Once the cache has filled the list, the fresh response is ignored, so
                        // this visit keeps showing the cached copy. On an empty list (first load
                        // or retry) the error panel is hidden before parsing.
                        if (homeworkQuestFragemtList.size() == 0) {
                            app_nonet_rel.setVisibility(View.GONE);
                            next_layout.setVisibility(View.VISIBLE);
                            packageData(s);
                            if (homeworkQuestFragemtList.size() != 0) {
                                initBankData();
                            } else {
                                // The network returned no usable entries: the next bar is hidden
                                // and the dialog dismissed, leaving an empty pager.
                                next_layout.setVisibility(View.GONE);
                                hideWhorlViewDialog();
                            }
                        }
                    }

                });
    }

    /**
     * Appends the parsed entries to homeworkQuestFragemtList rather than replacing them. Any
     * exception anywhere in the parse shows a toast and empties the list.
     */
    public void packageData(String responseData) {
        try {
            // result is read as text and parsed again, so an object value also works because
            // optString returns its JSON text; a missing result gives "", which fails to parse and
            // lands in the catch.
            String result = new JSONObject(responseData).optString("result", "");
            JSONObject oject = new JSONObject(result);

            // The homework name is forwarded to the answer card screen.
            testName = oject.optString("name", "");

            // getJSONArray throws when data is absent, which is caught below and discards
            // everything.
            JSONArray jsonArray = oject.getJSONArray("data");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject object = (JSONObject) jsonArray.get(i);
                // questionContentType picks the shape: 0 is a bank question, 2 an answer card and
                // 1 a question-and-answer item. Any other value is skipped without a page or an
                // error.
                if (object.getInt("questionContentType") == 0) {
                    //题库题
                    BankBean bankBean = GsonUtils.jsonToBean(object.toString(), BankBean.class);

                    HomeworkQuestionListBean homeworkQuestionListBean = new HomeworkQuestionListBean();
                    homeworkQuestionListBean.setTest_id(bankBean.getTestId());
                    homeworkQuestionListBean.setTestType(bankBean.getTestType());
                    homeworkQuestionListBean.setQuestionContentType(bankBean.getQuestionContentType());
                    // Bank questions are forced to question_type 2 so that initBankData sends them
                    // to a bank fragment chosen by ques_type.
                    homeworkQuestionListBean.setQuestion_type(2);
                    homeworkQuestionListBean.setSubject_type(bankBean.getSubject_type());
                    // The wrapper holds exactly one question; initBankData and the title code read
                    // it with get(0).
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
                    homeworkQuestionListBean.setQuestionList(beanArrayList);

                    homeworkQuestFragemtList.add(homeworkQuestionListBean);
                } else if (object.getInt("questionContentType") == 2) {
                    //答题卡题
                    HomeworkQuestionListBean homeworkQuestionListBean = GsonUtils.jsonToBean(object.toString(),
                            HomeworkQuestionListBean.class);

                    // Answer-card entries keep whatever question_type Gson maps from the JSON;
                    // initBankData pages them only if it is 4.
                    homeworkQuestFragemtList.add(homeworkQuestionListBean);
                } else if (object.getInt("questionContentType") == 1) {
                    //现有的问答题
                    HomeworkQuestionListBean homeworkQuestionListBean = new HomeworkQuestionListBean();
                    // getString and getInt throw on any missing key, so one incomplete entry
                    // discards the whole list through the catch.
                    homeworkQuestionListBean.setTest_id(object.getString("test_id"));
                    homeworkQuestionListBean.setTestType(object.getInt("testType"));
                    homeworkQuestionListBean.setQuestionContentType(object.getInt("questionContentType"));
                    // question_type comes from the JSON here; the entry becomes a web question
                    // page only when it is 1.
                    homeworkQuestionListBean.setQuestion_type(object.getInt("question_type"));
                    homeworkQuestionListBean.setTest_name(object.getString("test_name"));
                    homeworkQuestionListBean.setCreate_time(object.getString("create_time"));
                    homeworkQuestionListBean.setSubject_type(object.getString("subject_type"));

                    ArrayList<BankQuestionBean> beanArrayList = new ArrayList<>();
                    BankQuestionBean bankQuestionBean = new BankQuestionBean();
                    bankQuestionBean.setQues_content(object.getString("ques_content"));
                    bankQuestionBean.setQues_id(object.getString("ques_id"));
                    bankQuestionBean.setMustAnswer(object.getString("mustAnswer"));
                    bankQuestionBean.setQues_my_answer(object.getString("ques_my_answer"));
                    bankQuestionBean.setDone(object.getInt("done"));

                    beanArrayList.add(bankQuestionBean);

                    homeworkQuestionListBean.setQuestionList(beanArrayList);
                    homeworkQuestFragemtList.add(homeworkQuestionListBean);
                }
            }
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), "数据错误", Toast.LENGTH_SHORT).show();
            // Clearing means no partly parsed homework is shown; onSuccess then sees an empty list
            // and hides the next bar.
            homeworkQuestFragemtList.clear();
        }
    }

    private void initBankData() {
        if (homeworkQuestFragemtList != null) {
            // A fresh list each call, so a second load does not add pages to the old ones.
            fragments = new ArrayList<BaseFragment>();


            // Fragments are built in list order. Bank questions with a ques_type outside 1 to 4,
            // and entries whose question_type is not 1, 2 or 4, get no page and are removed from
            // the list, so page N always shows list entry N.
            for (int i = 0; i < homeworkQuestFragemtList.size(); i++) {
                if (homeworkQuestFragemtList.get(i).getQuestion_type() == 2) {
                    BankQuestionBean bankQuestionBean = homeworkQuestFragemtList.get(i).getQuestionList().get(0);
                    BaseFragment baseFragment;
                    if (bankQuestionBean.getQues_type() == 1) {
                        baseFragment = BankQuestionSCQuesCompleteFragment.newInstance(homeworkQuestFragemtList.get(i));
                    } else if (bankQuestionBean.getQues_type() == 2) {
                        baseFragment = BankQuestionMCQuesCompleteFragment.newInstance(homeworkQuestFragemtList.get(i));
                    } else if (bankQuestionBean.getQues_type() == 3) {
                        baseFragment = BankQuestionJUDEGQuesCompleteFragment.newInstance(homeworkQuestFragemtList.get(i));
                    } else if (bankQuestionBean.getQues_type() == 4) {
                        baseFragment = BankQuestionSBQuesCompleteFragment.newInstance(homeworkQuestFragemtList.get(i));
                    } else {
                        // Decrementing i before continue cancels the loop's increment, so the
                        // entry that slides into index i is checked next.
                        homeworkQuestFragemtList.remove(i--);
                        continue;
                    }
                    // All pages share one listener, so any fragment can ask the activity to move
                    // forward.
                    baseFragment.setDoHomeworkQuestionListener(doBankQuestionListener);
                    fragments.add(baseFragment);
                } else if (homeworkQuestFragemtList.get(i).getQuestion_type() == 4) {
                    BaseFragment baseFragment = HomeworkCardQuestionCompleteFragment.newInstance(homeworkQuestFragemtList.get(i));
                    baseFragment.setDoHomeworkQuestionListener(doBankQuestionListener);

                    fragments.add(baseFragment);
                } else if (homeworkQuestFragemtList.get(i).getQuestion_type() == 1) {
                    BaseFragment baseFragment = WebQuestionCompleteFragment.newInstance(homeworkQuestFragemtList.get(i));
                    baseFragment.setDoHomeworkQuestionListener(doBankQuestionListener);

                    fragments.add(baseFragment);
                } else {
                    // Example: entries with question_type 2, 3, 1. At i=1 the type 3 entry is
                    // removed and i drops to 0; the loop's increment brings it back to 1, which is
                    // now the former third entry. The result is two pages and the label "/2".
                    homeworkQuestFragemtList.remove(i--);
                }
            }
            // The adapter gets the fragments in the same order as the list, keeping pager position
            // and list index equal.
            BaseFragmentPagerAdapter baseFragmentPagerAdapter = new BaseFragmentPagerAdapter(
                    getSupportFragmentManager(), fragments);
            bq_viewpager.setAdapter(baseFragmentPagerAdapter);
            bq_viewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    // This index is the one used by the next button, doNextPage, the audio-close
                    // broadcast and the title lookups.
                    currentPage = position;
                    setNextOrSubmit(position);
                    // Shown one-based: position 0 displays "1".
                    bankquestion_current_page.setText((currentPage + 1) + "");
                    // The title follows the entry's type: bank questions get their kind from
                    // praseTitle, answer cards get "答题卡", and web questions get a blank title.
                    if (homeworkQuestFragemtList.get(currentPage).getQuestion_type() == 2) {
                        screen_shot_title.setText(praseTitle(homeworkQuestFragemtList.get(currentPage).getQuestionList().get(0).getQues_type()));
                    } else if (homeworkQuestFragemtList.get(currentPage).getQuestion_type() == 4) {
                        screen_shot_title.setText("答题卡");
                    } else if (homeworkQuestFragemtList.get(currentPage).getQuestion_type() == 1) {
                        screen_shot_title.setText("");
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });

            // Sets the counter and title for the page shown first, since these labels are
            // otherwise only set in onPageSelected.
            bankquestion_current_page.setText((currentPage + 1) + "");
            bankquestion_total_page.setText("/" + fragments.size());

            // Every entry may have been removed above, so this guard avoids get(0) on an empty
            // list.
            if (homeworkQuestFragemtList.isEmpty()) {
                screen_shot_title.setText("");
            } else if (homeworkQuestFragemtList.get(currentPage).getQuestion_type() == 2) {
                screen_shot_title.setText(praseTitle(homeworkQuestFragemtList.get(currentPage).getQuestionList().get(0).getQues_type()));
            } else if (homeworkQuestFragemtList.get(currentPage).getQuestion_type() == 4) {
                screen_shot_title.setText("答题卡");
            } else if (homeworkQuestFragemtList.get(currentPage).getQuestion_type() == 1) {
                screen_shot_title.setText("");
            }
            hideWhorlViewDialog();
            // With a single page, the last-page state that setNextOrSubmit would give is applied
            // now, because no page change will happen to trigger it.
            if (fragments.size() == 1) {
                submit_icon.setVisibility(View.GONE);
                next_question.setText("");
            }
        }
    }

    private void initReceiver(){
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(this);
        IntentFilter filter= new IntentFilter();
        // The only action this receiver handles.
        filter.addAction("cn.com.melvonex.ebook.audiomediaclose");

        playReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                //关闭的广播
                if (intent.getAction().equals("cn.com.melvonex.ebook.audiomediaclose")) {
                    // Only a question_type 1 entry has a WebQuestionCompleteFragment page, and the
                    // cast depends on fragments and the list sharing indexes.
                    if (homeworkQuestFragemtList.size() > 0 &&
                            homeworkQuestFragemtList.get(currentPage).getQuestion_type() == 1) {
                        ((WebQuestionCompleteFragment)fragments.get(currentPage)).audioClose();
                    }
                }
            }
        };
        mLocalBroadcastManager.registerReceiver(playReceiver, filter);

    }

    /**
     * Kept as fields so onDestroy can unregister the same receiver from the same manager.
     */
    public LocalBroadcastManager mLocalBroadcastManager;
    private BroadcastReceiver playReceiver;

    /**
     * doQuesion does nothing in this activity. doNextPage moves one page forward and stops on the
     * last page.
     */
    private HomeworkDetailActivity.doHomeworkBankQuestionListener doBankQuestionListener = new HomeworkDetailActivity.doHomeworkBankQuestionListener() {

        @Override
        public void doQuesion( HomeworkQuestionListBean homeworkQuestionListBean) {
        }

        @Override
        public void doNextPage() {
            // With 3 pages, currentPage 1 moves to 2, while at 2 the bound 2 is not below 2 and
            // nothing happens.
            if (currentPage < fragments.size() - 1) {
                bq_viewpager.setCurrentItem(currentPage + 1);
            }

        }
    };

    /**
     * Both branches hide the submit icon, so only the label changes: "下一题" (next question) before
     * the last page, and blank on it.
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

    View.OnClickListener listener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.app_nonet_rel:
                    // Retry runs the full request again, cache step included.
                    initData();
                    break;
                case R.id.app_common_back:
                    finish();
                    break;
                case R.id.answer_card:
                    Intent intent = new Intent(HomeworkCompleteDetailActivity.this, HomeworkCompleteAnswerCardActivity.class);
                    // The list is passed as Serializable because it is an ArrayList. Request code
                    // 100 is the one onActivityResult checks for.
                    intent.putExtra("bean", (Serializable)homeworkQuestFragemtList);
                    intent.putExtra("name", testName);
                    startActivityForResult(intent, 100);
                    break;
                case R.id.next_layout:
                    // Same bound as doNextPage: the last page does not advance.
                    if (currentPage < fragments.size() - 1) {
                        bq_viewpager.setCurrentItem(currentPage + 1);
                    }
                    break;
                default:
                    break;

            }
        }
    };


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 200 with data counts. A missing select_page defaults to 0, the first
        // page. Moving the pager fires onPageSelected, which updates currentPage and the labels.
        if (requestCode == 100 && resultCode == 200 && data != null) {
            int jump_page = data.getIntExtra("select_page", 0);
            bq_viewpager.setCurrentItem(jump_page);
        }
    }

    /**
     * Maps ques_type to a page title: 1 single choice, 2 multiple choice, 3 true or false, 4
     * worked answer; any other value gives "其他题型" (other question type).
     */
    private String praseTitle(int ques_type) {
        String title = "";
        if (ques_type == 1) {
            title = "单选题";
        } else if (ques_type == 2) {
            title = "多选题";
        } else if (ques_type == 3) {
            title = "判断题";
        } else if (ques_type == 4) {
            title = "解答题";
        } else {
            title = "其他题型";
        }
        return title;
    }

}
