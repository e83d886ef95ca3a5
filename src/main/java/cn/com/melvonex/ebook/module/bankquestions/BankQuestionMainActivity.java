/*
 * Runs one in-class test from a question bank. initData finds the stored summary by the launch
 * event's token and parses its question list, and initTestData turns each supported question into
 * a pager page; a one-second handler tick can show a countdown or count-up. The student moves
 * forward page by page or jumps from the answer card. Submitting builds the answer payload on the
 * main thread, compresses subjective-answer images on a pool thread, then uploads both once the
 * handler gets message 200; on success the submit state is saved back into the same summary and a
 * socket packet is sent. While the shared isAnswered flag is false, onPause and onUserLeaveHint
 * pull this screen back, so paths that leave on purpose set it first, and local broadcasts from
 * other components can stop, cancel or close the session at any time.
 */
package cn.com.melvonex.ebook.module.bankquestions;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.melvonex.ebook.AppApplication;
import cn.com.melvonex.ebook.R;
import cn.com.melvonex.ebook.base.BaseActivity;
import cn.com.melvonex.ebook.base.BaseFragment;
import cn.com.melvonex.ebook.base.BaseFragmentPagerAdapter;
import cn.com.melvonex.ebook.base.NoDoubleClickListener;
import cn.com.melvonex.ebook.bean.Account;
import cn.com.melvonex.ebook.bean.BankQuestionBean;
import cn.com.melvonex.ebook.bean.BankQuestionEventBean;
import cn.com.melvonex.ebook.bean.BankQuestionListBean;
import cn.com.melvonex.ebook.bean.BankQuestionSubmitBean;
import cn.com.melvonex.ebook.bean.BankQuestionSubmitServiceBean;
import cn.com.melvonex.ebook.bean.EventBaseBean;
import cn.com.melvonex.ebook.bean.ScreenShotTime;
import cn.com.melvonex.ebook.common.ThreadPoolManager.ThreadPoolManager;
import cn.com.melvonex.ebook.common.util.DateUtils;
import cn.com.melvonex.ebook.common.util.FileUtils;
import cn.com.melvonex.ebook.common.util.GsonUtils;
import cn.com.melvonex.ebook.common.util.ImageUtils;
import cn.com.melvonex.ebook.common.util.NetUtils;
import cn.com.melvonex.ebook.config.ENV;
import cn.com.melvonex.ebook.config.HttpAPI;
import cn.com.melvonex.ebook.config.callback.StringHeadCallback;
import cn.com.melvonex.ebook.db.TResourceSummary;
import cn.com.melvonex.ebook.module.account.AccountUtils;
import cn.com.melvonex.ebook.module.classresource.ClassResourceMainActivity;
import cn.com.melvonex.ebook.module.main.MainActivity;
import cn.com.melvonex.ebook.socket.Packet;
import cn.com.melvonex.ebook.socket.control.Controller;

import com.baidu.mobstat.StatService;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.request.PostRequest;

import java.io.File;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * Two index spaces coexist here: page positions index fragments and pageEntries, while answers,
 * done flags and the submit payload index bankQuestionBeens; pageEntries converts a page position
 * to a question position.
 */
public class BankQuestionMainActivity extends BaseActivity {

    private TextView bankquestion_current_page, bankquestion_total_page;
    private ViewPager bq_viewpager;
    private BaseFragmentPagerAdapter baseFragmentPagerAdapter;
    private ArrayList<BaseFragment> fragments;
    // The question in bankQuestionBeens shown on each page; a question of another type has none.
    private ArrayList<Integer> pageEntries = new ArrayList<>();
    /**
     * Position of the visible page, an index into fragments and pageEntries rather than into
     * bankQuestionBeens; only onPageSelected changes it.
     */
    private int currentPage = 0;
    private TextView screen_shot_time;
    private LinearLayout next_layout;
    private TextView next_question, screen_shot_title, answer_card;
    private ImageView submit_icon;

    private View answer_diver;

    /**
     * Each is built once in initDialog and set to null in onDestroy. submitDialog confirms a fully
     * answered test, resultDialog one with unanswered questions, nonetDialog handles a submit
     * without network and resultOkDialog shows the success notice.
     */
    private Dialog submitDialog, resultDialog, resultOkDialog, nonetDialog;
    /**
     * Taken from resultOkDialog's layout in initDialog; both are filled in just before that dialog
     * is shown.
     */
    private ImageView dialog_icon = null;
    private TextView dialog_main_title = null;

    /**
     * Every question parsed from the stored summary, including any type that gets no page;
     * isAllDone, the submit payload and saveMyAnswerToDB all walk this whole list.
     */
    private ArrayList<BankQuestionBean> bankQuestionBeens;
    private BankQuestionListBean bankQuestionListBean;
    private BankQuestionEventBean bankQuestionEventBean;
    private TResourceSummary tResourceSummary;
    private BankQuestionSubmitServiceBean bankQuestionSubmitServiceBean;

    private Account account;
    private LinearLayout bq_answering_layout;
    //应用是否主动退出
    private boolean isAnswered = false;
    /**
     * Set by onUserLeaveHint when the user leaves while locked; initData skips parsing and page
     * building when it is true.
     */
    private boolean isHomeBack = false;
    /**
     * Set once finishAnswerQuestions has run after a successful submit; the socket-loss broadcasts
     * close the screen only after that.
     */
    private boolean isSubmit = false;

    /**
     * Timer value in seconds, changed by one on each one-second tick; -1 together with count_type
     * -1 means no timer is running.
     */
    private int count_time = -1;
    /**
     * 1 counts down, 2 counts up and -1 means none; copied from the ques_count_type of the last
     * ScreenShotTime passed to initTimeTask.
     */
    private int count_type = -1;
    /**
     * Number of type-4 questions given a page so far; each subjective fragment receives the count
     * before its own increment, so the first one gets 0.
     */
    private int numSBQuestion = 0;

    /**
     * Original image files found for subjective answers during one submit; getLocalImgName fills
     * it and zimRunnable reads it.
     */
    private ArrayList<File> files;
    /**
     * Compressed images and thumbnails written by zimRunnable on a pool thread and uploaded by
     * sendAnswer. The message 200 that starts the upload is sent only after the loop ends, so the
     * upload sees the whole list.
     */
    private ArrayList<File> compressFiles;
    private String test_id = "";


    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.bankquestion_main_activity);
    }

    @Override
    protected void findViewById() {
        bankquestion_current_page = (TextView) findViewById(R.id.bankquestion_current_page);
        bankquestion_total_page = (TextView) findViewById(R.id.bankquestion_total_page);
        bq_viewpager = (ViewPager) findViewById(R.id.bq_viewpager);
        screen_shot_time = (TextView) findViewById(R.id.screen_shot_time);
        next_layout = (LinearLayout) findViewById(R.id.next_layout);
        submit_icon = (ImageView) findViewById(R.id.submit_icon);
        next_question = (TextView) findViewById(R.id.next_question);
        screen_shot_title = (TextView) findViewById(R.id.screen_shot_title);
        answer_card = (TextView) findViewById(R.id.answer_card);
        bq_answering_layout = (LinearLayout) findViewById(R.id.bq_answering_layout);
        answer_diver = findViewById(R.id.answer_diver);
    }

    @Override
    protected void setListener() {
        next_layout.setOnClickListener(listener);
        answer_card.setOnClickListener(listener);
    }

    /**
     * The receiver is registered before initData, which can finish the activity, so onDestroy
     * always has a receiver to unregister.
     */
    @Override
    protected void init() {
        initReceiver();
        initDialog();
        initData();
    }


    /**
     * A relaunch of this screen, such as the alarm set in onUserLeaveHint may cause, only closes
     * an open confirm dialog; the new intent's extras are not read.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (submitDialog != null && submitDialog.isShowing()) {
            submitDialog.dismiss();
        }
    }

    /**
     * The logged-in account's user id and the event's token select the summary row, whose question
     * content is parsed into bankQuestionListBean. A missing event leaves tResourceSummary null,
     * which ends in the not-found toast and finish.
     */
    private void initData() {
        account = AccountUtils.getInstance().getLoginAccount();
        if (getIntent() != null) {
            bankQuestionEventBean = (BankQuestionEventBean) getIntent().getSerializableExtra("bankQuestionEventBean");
            if (bankQuestionEventBean != null) {
                tResourceSummary = resourceSummaryService.queryFromDBbyToken(account.getUserId(), bankQuestionEventBean.getToken());
                test_id = bankQuestionEventBean.getTest_id();
            }
        } else {
            Toast.makeText(BankQuestionMainActivity.this, "题库答题数据获取失败,intent空", Toast.LENGTH_SHORT).show();
            finish();
        }

        // finish() returns, but the else branch keeps the rest from running when the summary is
        // missing.
        // padCurrentState stays 42005 while this screen is open and is set back to 40000 in
        // onDestroy.
        if (tResourceSummary == null) {
            Toast.makeText(BankQuestionMainActivity.this, "题库答题数据获取失败,数据库未查到", Toast.LENGTH_SHORT).show();
            finish();
        } else {
            ENV.padCurrentState = 42005;
            if (!isHomeBack) {
                files = new ArrayList<>();
                compressFiles = new ArrayList<>();
                // Ques_cotent holds the whole question list as JSON; saveMyAnswerToDB writes it
                // back in the same form after a submit.
                bankQuestionListBean = GsonUtils.jsonToBean(tResourceSummary.getQues_cotent(), BankQuestionListBean.class);
                bankQuestionBeens = bankQuestionListBean.getQuestionList();
                initTestData();
                // The first timer settings come from the launch event, wrapped in the same
                // ScreenShotTime type that the updatecounttype broadcast delivers.
                ScreenShotTime screenShotTime = new ScreenShotTime();
                screenShotTime.setKey(42009);
                screenShotTime.setQues_count_type(bankQuestionEventBean.getQues_count_type());
                screenShotTime.setQues_count_time(bankQuestionEventBean.getQues_count_time());
                initTimeTask(screenShotTime);
            }
        }
    }

    /**
     * Listens on the app-local broadcast manager for session commands. Each branch that leaves
     * first broadcasts closebankquestioncard and sets isAnswered, so onPause does not pull the
     * departing screen back.
     */
    private void initReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("cn.com.melvonex.ebook.stopanswerquestion");
        filter.addAction("cn.com.melvonex.ebook.cancelanswerquestion");
        filter.addAction("cn.com.melvonex.ebook.updatecounttype");
        filter.addAction("cn.com.melvonex.ebook.padstatussynclose");
        filter.addAction("cn.com.melvonex.ebook.completeanswer");
        filter.addAction("cn.com.melvonex.ebook.socketdisconncation");
        filter.addAction("cn.com.melvonex.ebook.pcSocketConnectFailed");
        bankques_receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals("cn.com.melvonex.ebook.stopanswerquestion")) {
                    mLocalBroadcastManager.sendBroadcast(new Intent("cn.com.melvonex.ebook.closebankquestioncard"));
                    isAnswered = true;
                    Toast.makeText(BankQuestionMainActivity.this, "停止答题", Toast.LENGTH_SHORT).show();
                    finishAndJumpToResource();
                } else if (intent.getAction().equals("cn.com.melvonex.ebook.cancelanswerquestion")) {
                    mLocalBroadcastManager.sendBroadcast(new Intent("cn.com.melvonex.ebook.closebankquestioncard"));
                    isAnswered = true;
                    Toast.makeText(BankQuestionMainActivity.this, "取消答题", Toast.LENGTH_SHORT).show();
                    // Unlike stop and complete, cancel also discards this test's drawing data
                    // before leaving.
                    deleteDrawTrace();
                    finishAndJumpToResource();
                } else if (intent.getAction().equals("cn.com.melvonex.ebook.updatecounttype")) {
                    ScreenShotTime screenShotTime = (ScreenShotTime) intent.getSerializableExtra("screenShotTime");
                    // The old tick must be removed first; otherwise it keeps reposting itself, and
                    // two ticks would change count_time every second.
                    releaseTimeTask();
                    initTimeTask(screenShotTime);
                } else if (intent.getAction().equals("cn.com.melvonex.ebook.padstatussynclose")) {
                    mLocalBroadcastManager.sendBroadcast(new Intent("cn.com.melvonex.ebook.closebankquestioncard"));
                    isAnswered = true;
                    // Closes this screen without opening the class resource screen.
                    finish();
                } else if (intent.getAction().equals("cn.com.melvonex.ebook.completeanswer")) {
                    mLocalBroadcastManager.sendBroadcast(new Intent("cn.com.melvonex.ebook.closebankquestioncard"));
                    isAnswered = true;
                    finishAndJumpToResource();
                } else if (intent.getAction().equals("cn.com.melvonex.ebook.socketdisconncation")) {
                    // A lost socket is ignored while the test is still being answered; after
                    // submission it resets padCurrentState and leaves.
                    if (isSubmit) {
                        mLocalBroadcastManager.sendBroadcast(new Intent("cn.com.melvonex.ebook.closebankquestioncard"));
                        isAnswered = true;
                        ENV.padCurrentState = 40000;
                        finishAndJumpToResource();
                    }
                } else if (intent.getAction().equals("cn.com.melvonex.ebook.pcSocketConnectFailed")) {
                    if (isSubmit) {
                        mLocalBroadcastManager.sendBroadcast(new Intent("cn.com.melvonex.ebook.closebankquestioncard"));
                        isAnswered = true;
                        ENV.padCurrentState = 40000;
                        finishAndJumpToResource();
                    }
                }
            }
        };
        mLocalBroadcastManager.registerReceiver(bankques_receiver, filter);
    }

    /**
     * 删除本次测验对应的绘图数据
     */
    private void deleteDrawTrace() {
        // Does nothing without a launch event; rows are matched on its test id and the logged-in
        // user id.
        if (bankQuestionEventBean != null) {
            drawBoardInfoService.deleteFromDBbyTestId(bankQuestionEventBean.getTest_id(), account.getUserId());
        }
    }

    /**
     * Subject type "3" switches the question text to the Times New Roman font. One fragment is
     * made per question of ques_type 1 to 4; a question of another type gets no page. Subjective
     * (type 4) fragments get their index among type-4 questions only; for example, types
     * [1, 4, 2, 4] give them indexes 0 and 1.
     */
    private void initTestData() {
        String fontTypePath = null;
        if (bankQuestionListBean.getSubject_type().equals("3")) {
            fontTypePath = "font/timesnewroman.ttf";
        }
        BaseFragment baseFragment = null;
        fragments = new ArrayList<>();
        for (int i = 0; i < bankQuestionBeens.size(); i++) {
            BankQuestionBean bankQuestionBean = bankQuestionBeens.get(i);
            if (bankQuestionBean.getQues_type() == 1) {
                baseFragment = BankQuestionSCQuesFragment.newInstance(bankQuestionBean, fontTypePath);
            } else if (bankQuestionBean.getQues_type() == 2) {
                baseFragment = BankQuestionMCQuesFragment.newInstance(bankQuestionBean, fontTypePath);
            } else if (bankQuestionBean.getQues_type() == 3) {
                baseFragment = BankQuestionJUDEGQuesFragment.newInstance(bankQuestionBean, fontTypePath);
            } else if (bankQuestionBean.getQues_type() == 4) {
                baseFragment = BankQuestionSBQuesFragment.newInstance(bankQuestionBean, fontTypePath, numSBQuestion);
                numSBQuestion++;
            } else {
                // An unknown type adds neither a fragment nor a pageEntries entry, so page and
                // question positions differ from that question on.
                continue;
            }
            if (baseFragment != null) {
                baseFragment.setDoBankQuestionListener(doBankQuestionListener);
            }
            fragments.add(baseFragment);
            // Records which question each page shows; for types [1, 7, 2] there are pages 0 and 1,
            // and pageEntries is [0, 2].
            pageEntries.add(i);
        }
        // ViewPager does not call onPageSelected for the first page it shows, and setNextOrSubmit
        // only runs on page changes, so a one-page test gets its submit state here.
        if (fragments.size() == 1) {
            submit_icon.setVisibility(View.VISIBLE);
            next_question.setText("");
        }
        baseFragmentPagerAdapter = new BaseFragmentPagerAdapter(getSupportFragmentManager(), fragments);
        bq_viewpager.setAdapter(baseFragmentPagerAdapter);
        bq_viewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            // Keeps currentPage, the page counter, the next/submit control and the title in step
            // with the page; the title reads the question type through pageEntries.
            @Override
            public void onPageSelected(int position) {
                currentPage = position;
                setNextOrSubmit(position);
                bankquestion_current_page.setText("" + (currentPage + 1));
                screen_shot_title.setText(praseTitle(bankQuestionBeens.get(pageEntries.get(currentPage)).getQues_type()));
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // The counters read, for example, "1" and "/5". They are left unset when there are no
        // pages.
        if (fragments.size() != 0) {
            bankquestion_current_page.setText("" + (currentPage + 1));
            bankquestion_total_page.setText("/" + fragments.size());
            screen_shot_title.setText(praseTitle(bankQuestionBeens.get(pageEntries.get(currentPage)).getQues_type()));
        }
    }


    /**
     * Type 0 hides the clock and posts no tick. Types 1 and 2 start from ques_count_time and post
     * a tick every 1000 ms. A countdown from 3 shows 2, 1 and 0 on three ticks, and the tick that
     * reaches 0 releases the timer and leaves the test; a count-up never stops on its own.
     */
    private void initTimeTask(ScreenShotTime screenShotTime) {
        if (screenShotTime.getQues_count_type() == 0) {
            screen_shot_time.setVisibility(View.GONE);
        } else {
            screen_shot_time.setVisibility(View.VISIBLE);
            if (screenShotTime.getQues_count_type() == 1) {
                count_time = screenShotTime.getQues_count_time();
                count_type = 1;
            } else if (screenShotTime.getQues_count_type() == 2) {
                count_time = screenShotTime.getQues_count_time();
                count_type = 2;
            }
            // 1 为倒计时，2 为正计时
            countRunable = new Runnable() {
                @Override
                public void run() {
                    if (count_type == 1) {
                        count_time = count_time - 1;
                        screen_shot_time.setText(DateUtils.getCountTime(count_time));
                        screen_shot_time.setTextColor(Color.parseColor("#FFB653"));
                    } else if (count_type == 2) {
                        count_time = count_time + 1;
                        screen_shot_time.setText(DateUtils.getCountTime(count_time));
                        screen_shot_time.setTextColor(Color.parseColor("#888888"));
                    }
                    // When the countdown reaches 0, the tick stops reposting and ends the test as
                    // timed out.
                    if ((count_type == 1 && count_time > 0) || (count_type == 2)) {
                        handler.postDelayed(this, 1000L);
                    } else {
                        releaseTimeTask();
                        mLocalBroadcastManager.sendBroadcast(new Intent("cn.com.melvonex.ebook.closebankquestioncard"));
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                isAnswered = true;
                                Toast.makeText(BankQuestionMainActivity.this, "答题时间到，停止答题!", Toast.LENGTH_SHORT).show();
                                finishAndJumpToResource();
                            }
                        });

                    }
                }
            };
            handler.postDelayed(countRunable, 1000L);
        }
    }


    /**
     * Removes the pending tick and resets both counters to the no-timer value -1; onDestroy calls
     * it only when countRunable is non-null.
     */
    private void releaseTimeTask() {
        handler.removeCallbacks(countRunable);
        countRunable = null;
        count_time = -1;
        count_type = -1;
    }

    /**
     * Creates each dialog only when its field is null, so repeated calls reuse the existing ones.
     */
    private void initDialog() {
        if (submitDialog == null) {
            submitDialog = new Dialog(BankQuestionMainActivity.this, R.style.dialog);
            View view_custom = getLayoutInflater().inflate(R.layout.screenshot_submit_dialog, null);
            submitDialog.setCancelable(true);
            submitDialog.setContentView(view_custom);
            Button dialog_submit = (Button) view_custom.findViewById(R.id.dialog_submit);
            Button dialog_cancel = (Button) view_custom.findViewById(R.id.dialog_cancel);
            dialog_submit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Confirm submits only when the network is available; otherwise the no-network
                    // dialog replaces this one and no upload starts.
                    if (NetUtils.isNetworkAvailable(getApplicationContext())) {
                        submitMyAnswerToService();
                        submitDialog.dismiss();
                    } else {
                        submitDialog.dismiss();
                        nonetDialog.show();
                    }
                }
            });
            dialog_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cancelling returns to answering with the leave lock on again.
                    isAnswered = false;
                    submitDialog.dismiss();
                }
            });
        }
        if (resultDialog == null) {
            resultDialog = new Dialog(BankQuestionMainActivity.this, R.style.dialog);
            View view_custom = getLayoutInflater().inflate(R.layout.bankquestion_result_dialog, null);
            // Not cancelable, so the student has to pick one of its two buttons.
            resultDialog.setCancelable(false);
            resultDialog.setContentView(view_custom);
            Button dialog_submit = (Button) view_custom.findViewById(R.id.dialog_submit);
            Button dialog_cancel = (Button) view_custom.findViewById(R.id.dialog_cancel);
            dialog_submit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (NetUtils.isNetworkAvailable(getApplicationContext())) {
                        submitMyAnswerToService();
                        resultDialog.dismiss();
                    } else {
                        resultDialog.dismiss();
                        nonetDialog.show();
                    }
                }
            });
            dialog_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    isAnswered = false;
                    resultDialog.dismiss();
                }
            });
        }
        if(nonetDialog==null){
            nonetDialog = new Dialog(BankQuestionMainActivity.this, R.style.dialog);
            View view_custom = getLayoutInflater().inflate(R.layout.nonet_back_dialog, null);
            nonetDialog.setCancelable(false);
            nonetDialog.setContentView(view_custom);
            Button dialog_back = (Button) view_custom.findViewById(R.id.dialog_back);
            dialog_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Leaving without a network goes to MainActivity instead of the class resource
                    // screen and resets padCurrentState here.
                    isAnswered = true;
                    nonetDialog.dismiss();
                    ENV.padCurrentState = 40000;
                    startActivity(new Intent(BankQuestionMainActivity.this, MainActivity.class));
                    finish();
                }
            });
        }
        if (resultOkDialog == null) {
            resultOkDialog = new Dialog(BankQuestionMainActivity.this, R.style.dialog);
            View view_custom = getLayoutInflater().inflate(R.layout.screenshot_result_dialog, null);
            // No buttons are wired; runnable closes this dialog 2500 ms after each place that
            // shows it.
            resultOkDialog.setCancelable(false);
            resultOkDialog.setContentView(view_custom);
            dialog_icon = (ImageView) view_custom.findViewById(R.id.dialog_icon);
            dialog_main_title = (TextView) view_custom.findViewById(R.id.dialog_main_title);
        }

    }


    /**
     * For 5 pages, positions 0 to 3 show the next-question label and position 4 shows the submit
     * icon with an empty label; next_layout's click handler makes the same last-page check.
     */
    private void setNextOrSubmit(int position) {
        if (position != fragments.size() - 1) {
            submit_icon.setVisibility(View.GONE);
            next_question.setText("下一题");
        } else {
            submit_icon.setVisibility(View.VISIBLE);
            next_question.setText("");
        }
    }

    /**
     * isAnswered was set to true so the answer card could open; any result turns the lock back on.
     * Request 100 is that card: result 200 jumps to a page, and 220 shows the success notice and
     * then the finished view, as a direct upload does. Other request codes go to the fragment the
     * adapter returns for the current page.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        isAnswered = false;
        if (requestCode == 100 && resultCode == 200 && data != null) {
            int jump_page = data.getIntExtra("select_page", 0);
            // select_page is looked up in pageEntries first: with pageEntries [0, 2], select_page
            // 2 opens page 1; a value not found there is used as a page index as it is.
            int page = pageEntries.indexOf(jump_page);
            bq_viewpager.setCurrentItem(page >= 0 ? page : jump_page);
        }
        if (requestCode == 100 && resultCode == 220) {
            resultOkDialog.show();
            dialog_icon.setBackgroundResource(R.mipmap.icon_success);
            dialog_main_title.setText("提交成功");
            handler.postDelayed(runnable, 2500L);
        }
        if (requestCode != 100) {
            baseFragmentPagerAdapter.getItem(currentPage).onActivityResult(requestCode, resultCode, data);
        }
    }


    /**
     * Maps ques_type 1 to 4 to the labels single choice, multiple choice, true/false and worked
     * answer; any other type gets the other-type label.
     */
    private String praseTitle(int ques_type) {
        return ques_type == 1 ? "单选题" :
                ques_type == 2 ? "多选题" :
                        ques_type == 3 ? "判断题" :
                                ques_type == 4 ? "解答题" : "其他题型";
    }


    /**
     * False for a null or empty list; otherwise true only when every question, including ones
     * without a page, reports done.
     */
    private boolean isAllDone() {
        boolean result = false;
        if (bankQuestionBeens != null && bankQuestionBeens.size() != 0) {
            for (BankQuestionBean bankQuestionBean : bankQuestionBeens) {
                if (!bankQuestionBean.isDone()) {
                    return false;
                }
            }
            return true;
        }
        return result;
    }

    /**
     * Created on the main thread along with the activity, so message 200 sent from the pool thread
     * and all postDelayed ticks run on the main thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 200:
                    // A screen destroyed while the images were compressed uploads nothing.
                    if (!isDestroyed()) {
                        sendAnswer();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * The current timer tick; null when no timer runs.
     */
    private Runnable countRunable;

    /**
     * Runs 2500 ms after a success notice and acts only if that dialog is still showing, so after
     * onDestroy has dropped it, finishAnswerQuestions is not called.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (resultOkDialog != null && resultOkDialog.isShowing()) {
                resultOkDialog.dismiss();
                finishAnswerQuestions();
            }
        }
    };

    /**
     * Builds one submit entry per question in bankQuestionBeens on the main thread, then hands
     * image compression to the pool thread; sendAnswer runs later through handler message 200.
     * Non-subjective answers are sent as stored, with null sent as an empty string.
     */
    private void submitMyAnswerToService() {
        showSubitDialog("提交中...");
        // Clearing both lists keeps a retried submit from uploading the previous attempt's images
        // again.
        files.clear();
        compressFiles.clear();
        bankQuestionSubmitServiceBean = new BankQuestionSubmitServiceBean();
        bankQuestionSubmitServiceBean.setTestId(bankQuestionListBean.getTest_id());
        ArrayList<BankQuestionSubmitBean> applyList = new ArrayList<>();
        for (BankQuestionBean bankQuestionBean : bankQuestionBeens) {
            BankQuestionSubmitBean bankQuestionSubmitBean = new BankQuestionSubmitBean();
            bankQuestionSubmitBean.setQuestionId(bankQuestionBean.getQues_id());
            if (bankQuestionBean.getQues_type() == 4) {
                ArrayList<String> local_paths = new ArrayList<String>();
                ArrayList<ImageItem> imageItems = bankQuestionBean.getQues_subjective_json();
                if (imageItems != null) {
                    for (int j = 0; j < imageItems.size(); j++) {
                        local_paths.add(imageItems.get(j).path);
                    }
                }
                // Fills files as a side effect. The list's toString is sent as the answer, so two
                // found images give "[name1, name2]"; no image paths give null and so an empty
                // answer, while paths that all point to missing files give "[]".
                ArrayList<String> imgAnswerPaths = getLocalImgName(local_paths);
                if (imgAnswerPaths != null) {
                    bankQuestionSubmitBean.setApplyAnswer(imgAnswerPaths.toString());
                } else {
                    bankQuestionSubmitBean.setApplyAnswer("");
                }
            } else {
                bankQuestionSubmitBean.setApplyAnswer(bankQuestionBean.getQues_my_answer() == null ? "" : bankQuestionBean.getQues_my_answer());
            }
            applyList.add(bankQuestionSubmitBean);
        }
        bankQuestionSubmitServiceBean.setApplyList(applyList);
        // Runs after the loop, so every found file is already in files when compression starts.
        ThreadPoolManager.getInstance().execute(zimRunnable);
    }


    //上传压缩后的答题图片及答案
    public void sendAnswer() {
        // Posts a multipart form with isAppLogon, every compressed file under "files" and the
        // payload JSON under "data". The tag is the activity, so onDestroy's cancelTag aborts an
        // upload still in flight.
        PostRequest request = ((PostRequest) ((PostRequest) OkGo.post(HttpAPI.getInstance().getUpLoad_BankQuestion_Answers())
                .tag(this)
                .params("isAppLogon", "true"))
                .addFileParams("files", compressFiles)
                .params("data", GsonUtils.toJson(bankQuestionSubmitServiceBean)));
        request.execute(new StringHeadCallback() {

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                // Both outcomes clear the compressed-image directory, so each attempt compresses
                // again from the originals.
                FileUtils.deleteFileByDirectory(AppApplication.appApplication, ENV.compressFile);
                hideSubitDialog();
                Toast.makeText(BankQuestionMainActivity.this, "提交失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(String s, Call call, Response response) {
                StatService.onEvent(BankQuestionMainActivity.this, "bankquestion_submit", "随堂测验-提交", 1);
                FileUtils.deleteFileByDirectory(AppApplication.appApplication, ENV.compressFile);
                hideSubitDialog();
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    String msg = jsonObject.optString("msg", "");
                    // A missing status reads as 1 and counts as failure. Status 0 saves the submit
                    // state, sends a socket packet with key 42006 and shows the success notice;
                    // status 15 leaves the test with a message chosen by the account's server
                    // type; any other status stays on this screen with the server's msg or a
                    // generic failure text.
                    int code = jsonObject.optInt("status", 1);
                    if (code == 0) {
                        saveMyAnswerToDB();
                        Packet packet = new Packet();
                        EventBaseBean eventBaseBean = new EventBaseBean();
                        eventBaseBean.setKey(42006);
                        packet.stringPacketWithHeader(GsonUtils.toJson(eventBaseBean));
                        controller.getJsonSocketClient().send(packet);
                        resultOkDialog.show();
                        dialog_icon.setBackgroundResource(R.mipmap.icon_success);
                        dialog_main_title.setText("提交成功");
                        handler.postDelayed(runnable, 2500L);
                    } else if (code == 15) {
                        if (account.getServerType() == 3) {
                            Toast.makeText(getApplicationContext(), "老师已取消答题", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(getApplicationContext(), "当前处于未上课状态，请检查当前网络连接", Toast.LENGTH_SHORT).show();
                        }
                        isAnswered = true;
                        finishAndJumpToResource();
                    } else {
                        Toast.makeText(BankQuestionMainActivity.this, TextUtils.isEmpty(msg) ? "提交失败" : msg, Toast.LENGTH_SHORT).show();

                    }
                } catch (Exception e) {
                    // A body that does not parse as JSON ends here as a failure, and the test
                    // screen stays open.
                    hideWhorlViewDialog();
                    Toast.makeText(BankQuestionMainActivity.this, "提交失败", Toast.LENGTH_SHORT).show();
                }
            }


        });
    }

    /**
     * Returns null for null or empty input; otherwise it returns the names of the files that
     * exist, skipping missing ones and adding each found file to files. Names come from
     * FileUtils.decodeNameByMD5 of the absolute path, the same call zimRunnable uses to name the
     * compressed copy, so the answer names match the uploaded file names.
     */
    private ArrayList<String> getLocalImgName(ArrayList<String> local_paths) {
        ArrayList<String> result = null;
        if (local_paths != null && local_paths.size() != 0) {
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

    /**
     * Marks each done question as submitted (1), writes the whole list back into the summary's
     * question JSON and updates that row, so a later initData parse of this summary sees the
     * marks.
     */
    private void saveMyAnswerToDB() {
        for (BankQuestionBean bankQuestionBean : bankQuestionBeens) {
            if (bankQuestionBean.isDone()) {
                bankQuestionBean.setSubmit(1);
            }
        }
        bankQuestionListBean.setQuestionList(bankQuestionBeens);
        tResourceSummary.setQues_cotent(GsonUtils.toJson(bankQuestionListBean));
        resourceSummaryService.updateRescource(tResourceSummary);
    }


    /**
     * Opens the class resource screen with isclassjump set and closes this one; callers set
     * isAnswered first when onPause should not pull the task back.
     */
    private void finishAndJumpToResource() {
        Intent intent = new Intent(BankQuestionMainActivity.this, ClassResourceMainActivity.class);
        intent.putExtra("isclassjump", true);
        startActivity(intent);
        finish();
    }

    /**
     * Switches to the after-submit view by hiding pages, navigation, counters and the answer card.
     * If the socket client reports that it needs no connection, the waiting layout shows and the
     * screen stays, still locked; otherwise the test leaves for the class resource screen.
     * isSubmit is set in both cases, which makes the socket-loss broadcasts effective.
     */
    private void finishAnswerQuestions() {
        bq_viewpager.setVisibility(View.GONE);
        next_layout.setVisibility(View.GONE);
        answer_card.setVisibility(View.GONE);
        bankquestion_current_page.setVisibility(View.GONE);
        bankquestion_total_page.setVisibility(View.GONE);
        screen_shot_title.setText("题库出题");
        answer_diver.setVisibility(View.GONE);
        if (!Controller.getInstance(getApplicationContext()).getJsonSocketClient().isNeedConn()) {
            bq_answering_layout.setVisibility(View.VISIBLE);
        } else {
            isAnswered = true;
            finishAndJumpToResource();
        }
        isSubmit = true;
    }

    /**
     * next_layout moves forward one page, or on the last page asks for confirmation: submitDialog
     * when every question is done, resultDialog otherwise. The isShowing checks keep a second tap
     * from opening the dialog again.
     */
    NoDoubleClickListener listener = new NoDoubleClickListener() {
        @Override
        protected void onNoDoubleClick(View v) {
            switch (v.getId()) {
                case R.id.next_layout:
                    if (currentPage < fragments.size() - 1) {
                        bq_viewpager.setCurrentItem(currentPage + 1);
                    } else {
                        if (isAllDone()) {
                            if (!submitDialog.isShowing()) {
                                submitDialog.show();
                            }
                        } else {
                            if (!resultDialog.isShowing()) {
                                resultDialog.show();
                            }
                        }
                    }
                    break;
                case R.id.answer_card:
                    // Lifts the lock so that opening the card does not trigger onPause's move to
                    // front, and onActivityResult restores it; request code 100 routes the reply
                    // there.
                    isAnswered = true;
                    Intent intent = new Intent(BankQuestionMainActivity.this, BankQuestionAnswerCard.class);
                    intent.putExtra("token", bankQuestionEventBean.getToken());
                    intent.putExtra("bankQuestionListBean", bankQuestionListBean);
                    intent.putExtra("bankQuestionBeanArrayList", bankQuestionBeens);
                    startActivityForResult(intent, 100);
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * Callbacks that each page fragment receives through setDoBankQuestionListener.
     */
    public interface doBankQuestionListener {
        void doQuesion(BankQuestionBean bankQuestionBean, int position);

        void doNextPage();

        void noNeedLock(boolean isAnswered);
    }

    /**
     * doQuesion does nothing here. doNextPage moves forward except on the last page. noNeedLock
     * lets a fragment set isAnswered, where true lifts the leave lock and false restores it.
     */
    private doBankQuestionListener doBankQuestionListener = new doBankQuestionListener() {
        @Override
        public void doQuesion(BankQuestionBean bankQuestionBean, int position) {

        }

        @Override
        public void doNextPage() {
            if (currentPage < fragments.size() - 1) {
                bq_viewpager.setCurrentItem(currentPage + 1);
            }
        }

        @Override
        public void noNeedLock(boolean flag) {
            isAnswered = flag;
        }
    };


    /**
     * Home is always consumed. Back works only once isAnswered is true, and then leaves for the
     * class resource screen; while answering it is consumed and ignored. Other keys get the
     * default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_HOME:

                break;
            case KeyEvent.KEYCODE_BACK:
                if (isAnswered) {
                    finishAndJumpToResource();
                    result = super.onKeyDown(keyCode, event);
                }
                break;
            default:
                result = super.onKeyDown(keyCode, event);
                break;
        }
        return result;
    }

    /**
     * While answering, pausing moves this task back to the front, so the test returns over
     * whatever paused it.
     */
    @Override
    protected void onPause() {
        if (!isAnswered) {
            ActivityManager activityManager = (ActivityManager) getApplicationContext()
                    .getSystemService(Context.ACTIVITY_SERVICE);
            activityManager.moveTaskToFront(getTaskId(), 0);
        }
        super.onPause();
    }

    /**
     * While answering, a user-initiated leave such as Home sets isHomeBack and an RTC alarm for
     * the current time, whose PendingIntent opens this activity again and brings the test straight
     * back.
     */
    @Override
    protected void onUserLeaveHint() {
        if (!isAnswered) {
            isHomeBack = true;
            Intent intent = new Intent(this, BankQuestionMainActivity.class);
            AlarmManager mAlarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            mAlarmManager.set(AlarmManager.RTC, System.currentTimeMillis(), PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));
        }
        super.onUserLeaveHint();
    }

    /**
     * Registered in initReceiver and unregistered in onDestroy.
     */
    private BroadcastReceiver bankques_receiver;

    /**
     * Runs on a pool thread. Each original whose compressWithWidth bitmap is non-null yields two
     * upload files in the compress directory: the bitmap at quality 50 and a thumbnail at quality
     * 100, both named from the original's path, with the thumbnail prefixed "thumbnail_"; three
     * images give six files. Message 200 is sent even when files is empty, so answers without
     * images still upload.
     */
    private Runnable zimRunnable = new Runnable() {
        @Override
        public void run() {
            for (File file : files) {
                Bitmap bm = ImageUtils.compressWithWidth(file.getAbsolutePath());
                if (bm != null) {
                    String smallFilePath = Environment.getExternalStorageDirectory() + "/" + ENV.sdName + "/" + ENV.compressFileDir + "/" + FileUtils.decodeNameByMD5(file.getAbsolutePath());
                    ImageUtils.writeToFile(bm, smallFilePath, 50);
                    compressFiles.add(new File(smallFilePath));

                    Bitmap thumb_bm = ImageUtils.compressImg(bm);
                    String thumbFilePath = Environment.getExternalStorageDirectory() + "/" + ENV.sdName + "/" + ENV.compressFileDir + "/thumbnail_" + FileUtils.decodeNameByMD5(file.getAbsolutePath());
                    ImageUtils.writeToFileAndRelease(thumb_bm, thumbFilePath, 100);
                    compressFiles.add(new File(thumbFilePath));
                }
            }
            handler.sendEmptyMessage(200);
        }
    };

    /**
     * Cancels this screen's pending uploads, resets padCurrentState, stops any timer, closes and
     * drops every dialog and unregisters the receiver; the null dialog fields also stop runnable
     * from acting after the screen is destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        OkGo.getInstance().cancelTag(this);
        ENV.padCurrentState = 40000;
        if (countRunable != null) {
            releaseTimeTask();
        }

        if (submitDialog != null) {
            if (submitDialog.isShowing()) {
                submitDialog.dismiss();
            }
            submitDialog = null;
        }

        if (resultDialog != null) {
            if (resultDialog.isShowing()) {
                resultDialog.dismiss();
            }
            resultDialog = null;
        }

        if (nonetDialog != null) {
            if (nonetDialog.isShowing()) {
                nonetDialog.dismiss();
            }
            nonetDialog = null;
        }

        if (resultOkDialog != null) {
            if (resultOkDialog.isShowing()) {
                resultOkDialog.dismiss();
            }
            resultOkDialog = null;
        }
        mLocalBroadcastManager.unregisterReceiver(bankques_receiver);
    }


    /**
     * Holds the event's test id set in initData; stays empty when no event was given.
     */
    public String getTest_id() {
        return test_id;
    }

    public void setTest_id(String test_id) {
        this.test_id = test_id;
    }
}
