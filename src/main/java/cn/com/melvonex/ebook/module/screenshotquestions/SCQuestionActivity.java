/*
 * Shows one single-choice question taken from a screenshot and sends the student's chosen option
 * to the server. The intent's event bean supplies a token, which finds the stored question record
 * for the logged-in user; the record's JSON gives the image, loaded into a zoomable PhotoView, and
 * the options, shown by SingleAdapter as a grid where at most one is checked. An optional
 * countdown or count-up timer, driven by one Handler runnable, and several local broadcasts can
 * end answering and open the class resource screen. A successful submit saves the answer locally,
 * sends a socket packet and shows a result dialog that closes itself. Until isAnswered is set, the
 * back key is ignored, pausing pulls the task to the front, and leaving schedules a relaunch.
 */
package cn.com.melvonex.ebook.module.screenshotquestions;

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
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.melvonex.ebook.R;
import cn.com.melvonex.ebook.base.BaseActivity;
import cn.com.melvonex.ebook.base.NoDoubleClickListener;
import cn.com.melvonex.ebook.bean.Account;
import cn.com.melvonex.ebook.bean.BankQuestionBean;
import cn.com.melvonex.ebook.bean.BankQuestionEventBean;
import cn.com.melvonex.ebook.bean.BankQuestionSubmitBean;
import cn.com.melvonex.ebook.bean.BankQuestionSubmitServiceBean;
import cn.com.melvonex.ebook.bean.BaseChooseBean;
import cn.com.melvonex.ebook.bean.EventBaseBean;
import cn.com.melvonex.ebook.bean.ScreenShotQuestionListBean;
import cn.com.melvonex.ebook.bean.ScreenShotTime;
import cn.com.melvonex.ebook.common.glideimageloader.GlideLoader;
import cn.com.melvonex.ebook.common.util.DateUtils;
import cn.com.melvonex.ebook.common.util.GsonUtils;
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
import cn.com.melvonex.ebook.widget.progress.ProgressWheel;

import com.baidu.mobstat.StatService;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.request.BaseRequest;

import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONObject;

import uk.co.senab.photoview.PhotoView;

/**
 * ============================================================
 * 功能：单选题
 * ============================================================
 **/

public class SCQuestionActivity extends BaseActivity {
    /**
     * Logged-in account read in initData; its user id keys the database lookup and its server type
     * picks the message shown for status 15.
     */
    private Account account;
    /**
     * Set in onUserLeaveHint; while true, initData skips parsing the question and rebuilding the
     * image, grid and timer.
     */
    private boolean isHomeBack = false;
    /**
     * Timer value handed to DateUtils.getCountTime; each tick, one second apart, moves it by one.
     * It is -1 when no timer runs.
     */
    private int count_time = -1;
    /**
     * Copy of the timer mode used by the tick runnable: 1 counts down, 2 counts up, -1 means no
     * timer is active.
     */
    private int count_type = -1;
    /**
     * Created with the activity, so the timer ticks and the delayed result-dialog close are posted
     * to the thread that created it.
     */
    private Handler handler = new Handler();
    private BankQuestionEventBean bankQuestionEventBean;
    private TResourceSummary tResourceSummary;
    private BankQuestionBean screenShotQuestionBean;

    /**
     * Listens for the answering-control actions; registered in initReceiver and unregistered in
     * onDestroy.
     */
    private BroadcastReceiver scques_receiver;

    /**
     * Once true, the back key may leave, onPause stops pulling the task forward and
     * onUserLeaveHint stops scheduling a relaunch.
     */
    private boolean isAnswered = false;
    private ScreenShotQuestionListBean screenShotQuestionListBean;
    /**
     * Becomes true in finishAnswerQuestion after a successful submit; the two socket-failure
     * broadcasts only close this screen when it is set.
     */
    private boolean isSubmit = false;
    /**
     * Built once in init and reused for both the success and the failure result; its retry and
     * cancel buttons only get listeners on failure.
     */
    private Dialog resultDialog;

    private RelativeLayout question_layout;
    private Button dialog_submit, dialog_cancel;
    private LinearLayout answering_layout;
    private TextView screen_shot_title, screen_shot_time;
    private LinearLayout screen_shot_submit_layout, dialog_fail_layout;
    private ProgressWheel pw_view;
    private PhotoView image_show_photoview;
    private GridView screen_shot_sc_gridview;
    /**
     * submitDialog is built on the first submit tap and reused afterwards; nonetDialog is built in
     * initDialog and offers only a way back to MainActivity.
     */
    private Dialog submitDialog, nonetDialog;
    private SingleAdapter singleAdapter;
    private ImageView dialog_icon = null;
    private TextView dialog_main_title = null;
    /**
     * One drawable per option position, so the adapter supports options at indexes 0 to 5; the
     * adapter assigns icon i to the option at index i.
     */
    private int[] clickIcons = {R.drawable.com_s_a_selector, R.drawable.com_s_b_selector, R.drawable.com_s_c_selector,
            R.drawable.com_s_d_selector, R.drawable.com_s_e_selector, R.drawable.com_s_f_selector};

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.screenshot_ques_scques_activity);
    }

    @Override
    protected void findViewById() {
        question_layout = (RelativeLayout) findViewById(R.id.question_layout);
        answering_layout = (LinearLayout) findViewById(R.id.answering_layout);
        screen_shot_title = (TextView) findViewById(R.id.screen_shot_title);
        screen_shot_time = (TextView) findViewById(R.id.screen_shot_time);
        screen_shot_submit_layout = (LinearLayout) findViewById(R.id.screen_shot_submit_layout);
        pw_view = (ProgressWheel) findViewById(R.id.pw_view);
        image_show_photoview = (PhotoView) findViewById(R.id.image_show_photoview);
        screen_shot_sc_gridview = (GridView) findViewById(R.id.screen_shot_sc_gridview);
    }

    @Override
    protected void setListener() {
        screen_shot_submit_layout.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View view) {
                // The adapter only exists after initData parsed the question, so a tap before
                // that, or after a failed lookup, does nothing.
                if (null == singleAdapter) return;
                // -1 is the adapter's sentinel for no checked option; submitting is refused until
                // one is chosen.
                if (singleAdapter.getSelectBeanValue() == -1) {
                    Toast.makeText(SCQuestionActivity.this, "你还未选择答案,不能提交哦！", Toast.LENGTH_SHORT).show();
                } else {
                    // The confirmation dialog is inflated and wired only once; later taps just
                    // show the same instance with the same listeners.
                    if (submitDialog == null) {
                        submitDialog = new Dialog(SCQuestionActivity.this, R.style.dialog);
                        View view_custom = getLayoutInflater().inflate(R.layout.screenshot_submit_dialog, null);
                        submitDialog.setCancelable(false);
                        submitDialog.setContentView(view_custom);
                        submitDialog.show();

                        Button dialog_submit = (Button) view_custom.findViewById(R.id.dialog_submit);
                        Button dialog_cancel = (Button) view_custom.findViewById(R.id.dialog_cancel);

                        dialog_submit.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Offline taps never reach the server: the confirmation closes and
                                // the no-network dialog, whose button returns to MainActivity,
                                // appears.
                                if (NetUtils.isNetworkAvailable(getApplicationContext())) {
                                    submitMyAnswerToService();
                                } else {
                                    submitDialog.dismiss();
                                    nonetDialog.show();
                                }
                            }
                        });

                        dialog_cancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                submitDialog.dismiss();
                            }
                        });
                    } else {
                        submitDialog.show();
                    }
                }
            }
        });
    }

    @Override
    protected void init() {
        screen_shot_title.setText("单选题");
        // The result dialog's views are looked up here because the submit callbacks change its
        // icon, title and failure layout directly.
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
        // The receiver is registered before initData, which may call finish when the question
        // cannot be loaded; initDialog must run before any submit tap, since offline taps show
        // nonetDialog.
        initReceiver();
        initData();//数据获取
        initDialog();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // When a new intent reaches this existing instance, an open confirmation dialog is closed
        // so the screen shows the question again.
        if (null != submitDialog && submitDialog.isShowing())
            submitDialog.dismiss();
    }

    /**
     * Loads the question record and, unless returning from a home press, builds the image, option
     * grid and timer from it.
     */
    private void initData() {
        account = AccountUtils.getInstance().getLoginAccount();
        if (getIntent() != null) {
            bankQuestionEventBean = (BankQuestionEventBean) getIntent().getSerializableExtra("bankQuestionEventBean");
            // The event bean's token together with the user id finds the locally stored question
            // record; a null bean leaves the record null.
            if (bankQuestionEventBean != null)
                tResourceSummary = resourceSummaryService.queryFromDBbyToken(account.getUserId(), bankQuestionEventBean.getToken());
        } else {
            Toast.makeText(this, "单选题获取失败,intent空", Toast.LENGTH_SHORT).show();
            finish();
        }

        // A missing record shows a toast and finishes; only a found record leads to the setup
        // below.
        if (tResourceSummary == null) {
            Toast.makeText(this, "单选题获取失败,数据库未查到", Toast.LENGTH_SHORT).show();
            finish();
        } else {
            // Sets the shared pad state to 42001 while the question is on screen; onDestroy and
            // the no-network back button set it to 40000.
            ENV.padCurrentState = 42001;
            if (!isHomeBack) {//用户按下home键后拉起活动不需要重新绘制
                // The record's content is a JSON list of questions; only the first entry is shown
                // and later rewritten with the answer.
                screenShotQuestionListBean = GsonUtils.jsonToBean(tResourceSummary.getQues_cotent(), ScreenShotQuestionListBean.class);
                screenShotQuestionBean = screenShotQuestionListBean.getQuestionList().get(0);
                pw_view.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(screenShotQuestionBean.getQues_content())) {
                    // On a load error the same URL is requested once more; if that also fails the
                    // progress wheel is hidden and the placeholder stays. Both success paths put
                    // the bitmap into the PhotoView themselves and return false, which leaves
                    // Glide's own handling in place.
                    GlideLoader.loadUrl(screenShotQuestionBean.getQues_content(), image_show_photoview, R.mipmap.com_defaut_748_420, new RequestListener() {
                        @Override
                        public boolean onException(Exception e, Object model, Target target, boolean isFirstResource) {
                            GlideLoader.loadUrl(screenShotQuestionBean.getQues_content(),
                                    image_show_photoview, R.mipmap.com_defaut_748_420, new RequestListener() {
                                        @Override
                                        public boolean onException(Exception e, Object model, Target target, boolean isFirstResource) {
                                            pw_view.setVisibility(View.GONE);
                                            return false;
                                        }

                                        @Override
                                        public boolean onResourceReady(Object resource, Object model, Target target, boolean isFromMemoryCache, boolean isFirstResource) {
                                            image_show_photoview.setImageBitmap((Bitmap) resource);
                                            pw_view.setVisibility(View.GONE);
                                            return false;
                                        }
                                    });
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Object resource, Object model, Target target, boolean isFromMemoryCache, boolean isFirstResource) {
                            image_show_photoview.setImageBitmap((Bitmap) resource);
                            pw_view.setVisibility(View.GONE);
                            return false;
                        }
                    });
                }
                // One grid column per option, so every option sits in a single row; with four
                // options the grid has four columns.
                singleAdapter = new SingleAdapter();
                screen_shot_sc_gridview.setNumColumns(singleAdapter.getCount());
                screen_shot_sc_gridview.setAdapter(singleAdapter);

                //定时
                ScreenShotTime screenShotTime = new ScreenShotTime();
                //判断事件
                screenShotTime.setKey(42009);
                // The timer settings come from the event that opened this screen and may later be
                // replaced by the updatecounttype broadcast.
                screenShotTime.setQues_count_type(bankQuestionEventBean.getQues_count_type());//参数转换
                screenShotTime.setQues_count_time(bankQuestionEventBean.getQues_count_time());
                initTimeTask(screenShotTime);
            }
        }
    }


    /**
     * 开启定时
     */
    private void initTimeTask(ScreenShotTime screenShotTime) {
        // 0 不计时；1为倒计时；2为正计时

        if (screenShotTime.getQues_count_type() == 0) {
            // Type 0 only hides the time label; no runnable is posted, so count_time and
            // count_type keep their values.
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
            // The runnable is kept in countRunable so releaseTimeTask can remove it. The first
            // tick runs one second after posting and each later tick reposts itself.
            handler.postDelayed(countRunable = new Runnable() {
                @Override
                public void run() {

                    // Example countdown from 3: ticks show 2, 1 and 0; at 0 the condition below
                    // fails, the timer stops and answering ends. A count-up never ends on its own.
                    // Any type other than 1 or 2 leaves count_type at -1, so the first tick ends
                    // answering at once.
                    if (count_type == 1) {
                        count_time--;
                        screen_shot_time.setText(DateUtils.getCountTime(count_time));
                        screen_shot_time.setTextColor(Color.parseColor("#FFB653"));
                    } else if (count_type == 2) {
                        count_time++;
                        screen_shot_time.setText(DateUtils.getCountTime(count_time));
                        screen_shot_time.setTextColor(Color.parseColor("#888888"));
                    }

                    if ((count_type == 1 && count_time > 0) || count_type == 2) {
                        handler.postDelayed(this, 1000);
                    } else {
                        // Releasing first removes the runnable and resets the counters before the
                        // toast and the jump to the resource screen.
                        releaseTimeTask();//计时停止
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                //时间到了回答失败,自动停止
                                isAnswered = true;
                                Toast.makeText(SCQuestionActivity.this, "答题时间到，停止答题!", Toast.LENGTH_SHORT).show();
                                finishAndJumpToResource();
                            }
                        });
                    }
                }
            }, 1000);
        }
    }

    /**
     * Pending tick runnable, or null when no timer is active; onDestroy checks it before
     * releasing.
     */
    private Runnable countRunable;

    /**
     * Removes any pending tick and resets both counters to -1, so a following initTimeTask starts
     * from the new settings with a single runnable.
     */
    private void releaseTimeTask() {
        // 关闭计时任务
        handler.removeCallbacks(countRunable);
        countRunable = null;
        count_time = -1;
        count_type = -1;
    }

    /**
     * 提交成功后关闭结果框
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {

            if (resultDialog != null && resultDialog.isShowing()) {
                resultDialog.dismiss();
                finishAnswerQuestion();
            }
        }
    };

    /**
     * Builds the no-network dialog once; its back button marks the question answered, sets pad
     * state 40000 and opens MainActivity before finishing.
     */
    public void initDialog() {
        if (nonetDialog == null) {
            nonetDialog = new Dialog(this, R.style.dialog);
            View view_custom = getLayoutInflater().inflate(R.layout.nonet_back_dialog, null);
            nonetDialog.setCancelable(false);
            nonetDialog.setContentView(view_custom);
            Button dialog_back = (Button) view_custom.findViewById(R.id.dialog_back);
            dialog_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    isAnswered = true;
                    ENV.padCurrentState = 40000;
                    nonetDialog.dismiss();
                    startActivity(new Intent(SCQuestionActivity.this, MainActivity.class));
                    finish();
                }
            });
        }
    }

    /**
     * Registers for seven actions; each handler below either ends answering or restarts the timer.
     */
    private void initReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("cn.com.melvonex.ebook.stopanswerquestion");
        intentFilter.addAction("cn.com.melvonex.ebook.cancelanswerquestion");
        intentFilter.addAction("cn.com.melvonex.ebook.updatecounttype");
        intentFilter.addAction("cn.com.melvonex.ebook.padstatussynclose");
        intentFilter.addAction("cn.com.melvonex.ebook.completeanswer");
        intentFilter.addAction("cn.com.melvonex.ebook.socketdisconncation");
        intentFilter.addAction("cn.com.melvonex.ebook.pcSocketConnectFailed");
        scques_receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Stop and cancel both mark the question answered and open the resource screen,
                // differing only in the toast shown.
                if (intent.getAction().equals("cn.com.melvonex.ebook.stopanswerquestion")) {
                    isAnswered = true;
                    Toast.makeText(SCQuestionActivity.this, "停止答题", Toast.LENGTH_SHORT).show();
                    finishAndJumpToResource();
                } else if (intent.getAction().equals("cn.com.melvonex.ebook.cancelanswerquestion")) {
                    isAnswered = true;
                    Toast.makeText(SCQuestionActivity.this, "取消答题", Toast.LENGTH_SHORT).show();
                    finishAndJumpToResource();
                } else if (intent.getAction().equals("cn.com.melvonex.ebook.updatecounttype")) {
                    // A timing change carries a new ScreenShotTime; the old runnable is released
                    // first so two tick loops never run at once.
                    ScreenShotTime screenShotTime = (ScreenShotTime) intent.getSerializableExtra("screenShotTime");
                    //计时有改变则停止当前定时器重启
                    releaseTimeTask();
                    initTimeTask(screenShotTime);
                } else if (intent.getAction().equals("cn.com.melvonex.ebook.padstatussynclose")) {
                    isAnswered = true;
                    finish();
                } else if (intent.getAction().equals("cn.com.melvonex.ebook.completeanswer")) {
                    isAnswered = true;
                    finishAndJumpToResource();
                } else if (intent.getAction().equals("cn.com.melvonex.ebook.socketdisconncation")) {
                    // Before a successful submit a socket disconnect is ignored and the student
                    // keeps answering; afterwards it resets the pad state and leaves.
                    if (isSubmit) {//已提交时才退出
                        isAnswered = true;
                        ENV.padCurrentState = 40000;
                        finishAndJumpToResource();
                    }
                } else if (intent.getAction().equals("cn.com.melvonex.ebook.pcSocketConnectFailed")) {
                    if (isSubmit) {
                        isAnswered = true;
                        ENV.padCurrentState = 40000;
                        finishAndJumpToResource();
                    }
                }
            }
        };
        // Registered through the BaseActivity's broadcast manager, and removed in onDestroy
        // through the same manager.
        mLocalBroadcastManager.registerReceiver(scques_receiver, intentFilter);
    }


    /**
     * 单选的提交
     */
    private void submitMyAnswerToService() {
        BankQuestionSubmitServiceBean bankQuestionSubmitServiceBean = new BankQuestionSubmitServiceBean();
        bankQuestionSubmitServiceBean.setTestId(screenShotQuestionListBean.getTest_id());//考试ID
        ArrayList<BankQuestionSubmitBean> applyList = new ArrayList<>();

        // The stored answer is the option's 1-based value as text: choosing the third option
        // stores "3".
        screenShotQuestionBean.setQues_my_answer(singleAdapter.getSelectBeanValue() + "");
        // Putting the changed bean back into index 0 makes the list serialised later in
        // saveMyAnswer carry the answer.
        screenShotQuestionListBean.getQuestionList().set(0, screenShotQuestionBean);

        BankQuestionSubmitBean bankQuestionSubmitBean = new BankQuestionSubmitBean();
        bankQuestionSubmitBean.setQuestionId(screenShotQuestionBean.getQues_id());
        bankQuestionSubmitBean.setApplyAnswer(screenShotQuestionBean.getQues_my_answer());

        applyList.add(bankQuestionSubmitBean);

        bankQuestionSubmitServiceBean.setApplyList(applyList);

        // Tagging with the activity lets onDestroy cancel a request still in flight through
        // cancelTag.
        OkGo.post(HttpAPI.getInstance().getUpLoad_BankQuestion_Answers())
                .tag(this)
                .params("isAppLogon", "true")
                .params("data", GsonUtils.toJson(bankQuestionSubmitServiceBean))
                .execute(new StringHeadCallback() {

                    @Override
                    public void onBefore(BaseRequest request) {
                        super.onBefore(request);
                        showSubitDialog("提交中...");
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        hideSubitDialog();
                        Toast.makeText(SCQuestionActivity.this, "提交失败", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        StatService.onEvent(SCQuestionActivity.this, "screenshotquestion_submit", "截屏提问-提交", 1);
                        try {
                            hideSubitDialog();
                            submitDialog.dismiss();
                            JSONObject jsonObject = new JSONObject(s);
                            // A response without a status field reads as 1, so it follows the
                            // generic failure branch.
                            int httpstatus = jsonObject.optInt("status", 1);
                            // Status 0: the answer is saved locally, a socket packet with key
                            // 42002 is sent, the success dialog shows and closes itself after 1500
                            // ms.
                            if (httpstatus == 0) {
                                saveMyAnswer();//本地保存提交内容
                                Packet mPacket = new Packet();
                                EventBaseBean eventBaseBean = new EventBaseBean();
                                eventBaseBean.setKey(42002);
                                mPacket.stringPacketWithHeader(GsonUtils.toJson(eventBaseBean));
                                controller.getJsonSocketClient().send(mPacket);
                                resultDialog.show();
                                dialog_icon.setBackgroundResource(R.mipmap.icon_success);
                                dialog_main_title.setText("提交成功");
                                dialog_fail_layout.setVisibility(View.GONE);
                                handler.postDelayed(runnable, 1500);
                            } else {
                                // Status 15 ends answering in both cases; server type 3 only
                                // changes which message is shown.
                                if (httpstatus == 15) {//老师取消
                                    if (account.getServerType() == 3) {
                                        Toast.makeText(getApplicationContext(), "老师已取消答题", Toast.LENGTH_SHORT).show();
                                    } else {
                                        Toast.makeText(getApplicationContext(), "当前处于未上课状态，请检查当前网络连接", Toast.LENGTH_SHORT).show();
                                    }
                                    isAnswered = true;
                                    finishAndJumpToResource();
                                } else {
                                    // Any other status shows the failure dialog; the retry and
                                    // cancel listeners are set anew on each failure, replacing
                                    // earlier ones, and retry repeats the selection and network
                                    // checks before calling this method again.
                                    resultDialog.show();
                                    dialog_icon.setBackgroundResource(R.mipmap.icon_failure);
                                    dialog_main_title.setText("提交失败");
                                    dialog_fail_layout.setVisibility(View.VISIBLE);
                                    dialog_submit.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            if (singleAdapter != null) {
                                                if (singleAdapter.getSelectBeanValue() == -1) {
                                                    Toast.makeText(SCQuestionActivity.this, "你还未选择答案,不能提交哦！", Toast.LENGTH_SHORT).show();
                                                } else {
                                                    if (NetUtils.isNetworkAvailable(getApplicationContext())) {
                                                        submitMyAnswerToService();
                                                    } else {
                                                        resultDialog.dismiss();
                                                        nonetDialog.show();
                                                    }
                                                }
                                            }
                                        }
                                    });
                                    dialog_cancel.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            resultDialog.dismiss();
                                        }
                                    });
                                }
                            }
                        } catch (Exception e) {
                            // Any exception while handling the response, such as a body that is
                            // not JSON, ends with a failure toast.
                            hideWhorlViewDialog();
                            Toast.makeText(SCQuestionActivity.this, "提交失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * Marks the question submitted and writes the whole question list back into the record's
     * content, so the stored JSON holds both the chosen value and the submit flag.
     */
    private void saveMyAnswer() {
        //本地保存答案
        int submit = 1;//是否提交状态(1：已提交，0为没有提交)
        screenShotQuestionBean.setSubmit(submit);
        //修改本地答案字段并更新
        tResourceSummary.setQues_cotent(GsonUtils.toJson(screenShotQuestionListBean));
        resourceSummaryService.updateRescource(tResourceSummary);
    }


    /**
     * Opens the class resource screen with isclassjump set to true and closes this activity.
     */
    private void finishAndJumpToResource() {
        Intent intent = new Intent(this, ClassResourceMainActivity.class);
        intent.putExtra("isclassjump", true);
        startActivity(intent);
        finish();
    }

    /**
     * After a successful submit the question and submit button are hidden. If the socket client
     * reports no connection is needed, a waiting layout stays on screen; otherwise the activity
     * leaves at once. isSubmit becomes true in both cases.
     */
    private void finishAnswerQuestion() {
        question_layout.setVisibility(View.GONE);
        screen_shot_submit_layout.setVisibility(View.GONE);
        /**
         * 跳转到班级共享的界面
         */
        if (!Controller.getInstance(getApplicationContext()).getJsonSocketClient().isNeedConn())
            answering_layout.setVisibility(View.VISIBLE);
        else {
            isAnswered = true;
            finishAndJumpToResource();
        }

        isSubmit = true;
    }


    /**
     * 单问题
     */
    class SingleAdapter extends BaseAdapter {
        private ArrayList<BaseChooseBean> select_items = new ArrayList<>();

        public SingleAdapter() {
            //默认未为选择
            for (int i = 0; i < screenShotQuestionBean.getChoose_item_list().size(); i++) {
                BaseChooseBean baseChooseBean = screenShotQuestionBean.getChoose_item_list().get(i);
                //设置Value,从1开始
                baseChooseBean.setValue(i + 1);
                //设置图标
                baseChooseBean.setIcon(clickIcons[i]);
                baseChooseBean.setSelect(false);
                select_items.add(baseChooseBean);
            }

        }

        @Override
        public int getCount() {
            return select_items.size();
        }

        @Override
        public Object getItem(int i) {
            return select_items.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {
            ViewHolder viewHolder;
            if (view == null) {
                viewHolder = new ViewHolder();
                view = LayoutInflater.from(SCQuestionActivity.this).inflate(R.layout.screenshot_common_select_item, null);
                viewHolder.select_item = (CheckBox) view.findViewById(R.id.select_item);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }

            // The background selector drawable shows the option letter and its checked look in
            // place of the standard box.
            viewHolder.select_item.setButtonDrawable(null);//去除CheckBox自带的对勾
            viewHolder.select_item.setBackgroundResource(select_items.get(position).getIcon());
            // The old listener is removed before restoring the checked state, so setChecked on a
            // recycled view does not change the selection list.
            viewHolder.select_item.setOnCheckedChangeListener(null);
            if (select_items.get(position).isSelect()) {
                viewHolder.select_item.setChecked(true);
            } else {
                viewHolder.select_item.setChecked(false);
            }
            viewHolder.select_item.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    // Checking an option clears every other one, so at most one is ever selected;
                    // unchecking clears just that one. notifyDataSetChanged then redraws the other
                    // boxes.
                    if (b) {
                        for (int i = 0; i < select_items.size(); i++) {
                            if (position != i)
                                select_items.get(i).setSelect(false);
                            else
                                select_items.get(i).setSelect(true);
                        }
                    } else {
                        select_items.get(position).setSelect(false);
                    }
                    notifyDataSetChanged();
                }
            });
            return view;
        }

        private class ViewHolder {
            CheckBox select_item;
        }

        /**
         * Returns the value of the first checked option, e.g. 2 for the second, or -1 when none is
         * checked.
         */
        public int getSelectBeanValue() {
            for (BaseChooseBean bean : select_items) {
                if (bean.isSelect())
                    return bean.getValue();
            }
            return -1;
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true marks the key as consumed: Home is always swallowed here, and Back is
        // swallowed until the question is answered.
        boolean handel = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_HOME:
                //禁用home键
                break;
            case KeyEvent.KEYCODE_BACK:
                // Once answered, Back opens the resource screen and then lets the base class
                // handle the key.
                if (isAnswered) {
                    finishAndJumpToResource();
                    handel = super.onKeyDown(keyCode, event);
                }
                break;
            default: {
                handel = super.onKeyDown(keyCode, event);
            }
        }
        return handel;
    }


    @Override
    protected void onPause() {

        // While the question is unanswered, pausing brings this task straight back to the front
        // through ActivityManager.moveTaskToFront.
        if (!isAnswered) {
            ActivityManager mActivityManager = (ActivityManager) getApplicationContext()
                    .getSystemService(Context.ACTIVITY_SERVICE);
            mActivityManager.moveTaskToFront(getTaskId(), 0);
        }
        super.onPause();
    }

    @Override
    protected void onUserLeaveHint() {
        // Leaving by the user while unanswered schedules an alarm for the current time that
        // relaunches this activity; isHomeBack keeps initData from rebuilding the question.
        if (!isAnswered) {
            isHomeBack = true;
            Intent intent = new Intent(this, SCQuestionActivity.class);
            AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            PendingIntent pi = PendingIntent.getActivity(this, 0, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            am.set(AlarmManager.RTC, System.currentTimeMillis(), pi);
        }
        super.onUserLeaveHint();
    }

    @Override
    protected void onDestroy() {
        // Teardown cancels pending requests, restores pad state 40000, stops the timer, dismisses
        // and drops all three dialogs and unregisters the receiver.
        super.onDestroy();
        OkGo.getInstance().cancelTag(this);
        // Every exit path through destroy resets the shared pad state, whatever state the screen
        // set earlier.
        ENV.padCurrentState = 40000;
        if (countRunable != null)
            releaseTimeTask();
        // Showing dialogs are dismissed before their references are dropped, since a dialog left
        // showing after its activity is destroyed leaks its window.
        if (submitDialog != null) {
            if (submitDialog.isShowing())
                submitDialog.dismiss();
            submitDialog = null;
        }
        if (resultDialog != null) {
            if (resultDialog.isShowing())
                resultDialog.dismiss();
            resultDialog = null;
        }
        if (nonetDialog != null) {
            if (nonetDialog.isShowing())
                nonetDialog.dismiss();
            nonetDialog = null;
        }
        mLocalBroadcastManager.unregisterReceiver(scques_receiver);
    }
}
