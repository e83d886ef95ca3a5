/*
 * Shows one true/false question taken from a locally stored resource record, lets the student pick
 * one of two answers and posts that answer to the server. On start, init builds the result dialog,
 * registers a broadcast receiver, loads the question (database lookup by the intent's token, JSON
 * parse, image load with one retry, optional timer) and builds the no-network dialog. A submit tap
 * goes through a confirmation dialog into submitMyAnswerToService. On success the answer is saved
 * locally, a socket packet is sent and finishAnswerQuestion runs 1.5 s later. The flag isAnswered
 * locks the student in: until it is true the back key is swallowed, onPause pulls the task back to
 * front and onUserLeaveHint schedules a relaunch.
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

public class JUDGEQuestionActivity extends BaseActivity {

    /**
     * Set to true in onUserLeaveHint; when true, initData skips parsing the question, building the
     * adapter and starting the timer.
     */
    private boolean isHomeBack = false;

    private RelativeLayout question_layout;
    private LinearLayout answering_layout;
    private TextView screen_shot_title;
    private TextView screen_shot_time;
    private LinearLayout screen_shot_submit_layout;
    private ProgressWheel pw_view;
    private PhotoView image_show_photoview;
    private GridView screen_shot_sc_gridview;

    /**
     * Parsed from the question JSON held in tResourceSummary; only element 0 of its question list
     * is shown, answered and written back.
     */
    private ScreenShotQuestionListBean screenShotQuestionListBean;//题目数据
    /**
     * Element 0 of the list; it receives the chosen answer and the submitted mark before the whole
     * list is serialized back into the database row.
     */
    private BankQuestionBean screenShotQuestionBean;//答题对象
    private BankQuestionEventBean bankQuestionEventBean;//答题接收对象
    private SingleAdapter singleAdapter;//判断适配器

    /**
     * Counted in seconds, since the tick runs once every 1000 ms and moves the value by one;
     * releaseTimeTask resets it to -1 when no timer runs.
     */
    private int count_time = -1;//倒计时时间
    private int count_type = -1;//倒计时类型   1：倒计时，2：正计时
    /**
     * Created on the main thread; both the per-second tick and the 1.5 s post-success delay run
     * through it, so they run on the UI thread.
     */
    private Handler handler = new Handler();
    private Runnable countRunable;//倒计时任务
    private BroadcastReceiver judge_receiver;
    /**
     * Once true, the back key leaves the screen, onPause stops forcing the task to the front and
     * onUserLeaveHint stops scheduling a relaunch; every exit path sets it before finishing.
     */
    private boolean isAnswered = false;//是否结束了答题数据

    /**
     * Becomes true only in finishAnswerQuestion; before that the socket-disconnect broadcasts are
     * ignored, so the student can still answer.
     */
    private boolean isSubmit = false;//用于判断是否已经提交了答案

    /**
     * Built on the first valid submit tap and then reused; onDestroy dismisses it and clears the
     * field.
     */
    private Dialog submitDialog;//提交确认框
    private Dialog nonetDialog;//没有网络弹框

    /**
     * Built once in init and shown only after a server reply; its icon and title are switched
     * between success and failure at that point.
     */
    private Dialog resultDialog;//结果提示框
    /**
     * Kept as fields because every failed submission binds new retry and cancel listeners to these
     * buttons.
     */
    private Button dialog_submit;
    private Button dialog_cancel;
    private ImageView dialog_icon = null;
    private TextView dialog_main_title = null;
    private LinearLayout dialog_fail_layout;

    /**
     * Database row found by user id and event token; it holds the question JSON and is rewritten
     * by saveMyAnswer.
     */
    private TResourceSummary tResourceSummary;//数据库对象
    private Account account;

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.screenshot_ques_judgeques_activity);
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
                // Nothing happens before initData has built the adapter; getSelectBeanValue
                // returns -1 while neither option is checked, which blocks submission.
                if (singleAdapter != null) {//判断不能为空
                    if (singleAdapter.getSelectBeanValue() == -1) {//判断是否选择了答案
                        Toast.makeText(JUDGEQuestionActivity.this, "你还未选择答案,不能提交哦！", Toast.LENGTH_SHORT).show();
                    } else {
                        // The first valid tap inflates and shows the dialog and binds its buttons;
                        // later taps only show it again, and the listeners bound here stay in
                        // effect.
                        if (submitDialog == null) {
                            submitDialog = new Dialog(JUDGEQuestionActivity.this, R.style.dialog);
                            View view_custom = getLayoutInflater().inflate(R.layout.screenshot_submit_dialog, null);
                            submitDialog.setCancelable(false);
                            submitDialog.setContentView(view_custom);
                            submitDialog.show();
                            Button dialog_submit = view_custom.findViewById(R.id.dialog_submit);
                            Button dialog_cancel = view_custom.findViewById(R.id.dialog_cancel);
                            dialog_submit.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // Network is checked at tap time; when offline, the
                                    // confirmation is swapped for the no-network dialog, which
                                    // initDialog has already built during init.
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
                                public void onClick(View view) {
                                    submitDialog.dismiss();
                                }
                            });
                        } else {
                            submitDialog.show();
                        }
                    }
                }
            }
        });
    }

    @Override
    protected void init() {

        screen_shot_title.setText("判断题");

        // Built once, before any submission can happen, so the server callbacks can show it; init
        // then registers the receiver, loads the data and finally builds the no-network dialog, so
        // both dialogs exist before the first tap.
        if (resultDialog == null) {
            resultDialog = new Dialog(this, R.style.dialog);
            View view_custom = getLayoutInflater().inflate(R.layout.screenshot_result_dialog, null);
            resultDialog.setCancelable(false);
            resultDialog.setContentView(view_custom);

            dialog_icon = view_custom.findViewById(R.id.dialog_icon);
            dialog_main_title = view_custom.findViewById(R.id.dialog_main_title);
            dialog_fail_layout = view_custom.findViewById(R.id.dialog_fail_layout);
            dialog_submit = view_custom.findViewById(R.id.dialog_submit);
            dialog_cancel = view_custom.findViewById(R.id.dialog_cancel);
        }

        //监听自定义的广播
        initReceiver();

        //初始化数据
        initData();

        //初始化无网络dialog
        initDialog();
    }

    /**
     * A new intent delivered to this instance only closes an open confirmation; the question, the
     * selection and the timer stay as they are.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (submitDialog !=null){
            if (submitDialog.isShowing()){
                submitDialog.dismiss();
            }
        }
    }

    /**
     * Needs a logged-in account, since its user id is read for the lookup. A missing intent or a
     * missing extra leaves tResourceSummary null, so the check below shows a toast and finishes.
     */
    private void initData() {

        account = AccountUtils.getInstance().getLoginAccount();//初始化用户信息
        if (getIntent() != null) {
            bankQuestionEventBean = (BankQuestionEventBean) getIntent().getSerializableExtra("bankQuestionEventBean");
            if (bankQuestionEventBean != null) {
                // The record is keyed by the logged-in user's id together with the token carried
                // in the event bean.
                tResourceSummary = resourceSummaryService.queryFromDBbyToken(account.getUserId(), bankQuestionEventBean.getToken());
            }

        } else {
            Toast.makeText(JUDGEQuestionActivity.this, "判断题获取失败,intent空", Toast.LENGTH_SHORT).show();
            finish();
        }

        if (tResourceSummary == null) {
            Toast.makeText(JUDGEQuestionActivity.this, "判断题获取失败,数据库未查到", Toast.LENGTH_SHORT).show();
            finish();
        } else {
            // Set while the question is active; onDestroy, the no-network back button and the
            // socket-failure broadcasts set it back to 40000.
            ENV.padCurrentState = 42001;
            if (!isHomeBack) {
                // The JSON is stored in the record's Ques_cotent field; the question list must
                // hold at least one entry, because element 0 is read directly.
                screenShotQuestionListBean = GsonUtils.jsonToBean(tResourceSummary.getQues_cotent(), ScreenShotQuestionListBean.class);
                screenShotQuestionBean = screenShotQuestionListBean.getQuestionList().get(0);

                //显示图片
                pw_view.setVisibility(View.VISIBLE);
                // The image loads only when the question content is non-empty. The progress wheel
                // is hidden when a load succeeds or when the second attempt fails.
                if (!TextUtils.isEmpty(screenShotQuestionBean.getQues_content())) {
                    // On the first failure the same load is issued once more, and a second failure
                    // only hides the wheel. Returning false from these callbacks leaves Glide to
                    // carry on with its own handling.
                    GlideLoader.loadUrl(screenShotQuestionBean.getQues_content(), image_show_photoview, R.mipmap.com_defaut_748_420, new RequestListener() {
                        @Override
                        public boolean onException(Exception e, Object model, Target target, boolean isFirstResource) {
                            GlideLoader.loadUrl(screenShotQuestionBean.getQues_content(), image_show_photoview, R.mipmap.com_defaut_748_420, new RequestListener() {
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

                // A fresh adapter starts with both options unchecked.
                singleAdapter = new SingleAdapter();
                screen_shot_sc_gridview.setAdapter(singleAdapter);//初始化答案

                //初始化特殊倒计时时间
                ScreenShotTime screenShotTime = new ScreenShotTime();
                // Timer settings come from the event bean in the intent; the updatecounttype
                // broadcast delivers the same ScreenShotTime type, so the initial timer and later
                // updates go through initTimeTask alike.
                screenShotTime.setKey(42009);
                screenShotTime.setQues_count_type(bankQuestionEventBean.getQues_count_type());
                screenShotTime.setQues_count_time(bankQuestionEventBean.getQues_count_time());
                initTimeTask(screenShotTime);
            }
        }
    }

    /*
     * 倒计时是否开启
     * */
    private void initTimeTask(ScreenShotTime screenShotTime) {
        // Type 0 hides the clock and starts nothing, type 1 counts down from ques_count_time and
        // type 2 counts up from it. With type 1 and 60, the first tick shows 59, and the tick that
        // reaches 0 ends the session 60 s after start. A value of 0 ends it after one second, at
        // -1.
        if (screenShotTime.getQues_count_type() == 0) {
            screen_shot_time.setVisibility(View.GONE);
        } else {
            screen_shot_time.setVisibility(View.VISIBLE);
            if (screenShotTime.getQues_count_type() == 1) {
                count_time = screenShotTime.getQues_count_time() * 1;
                count_type = 1;
            } else if (screenShotTime.getQues_count_type() == 2) {
                count_time = screenShotTime.getQues_count_time();
                count_type = 2;
            }

            countRunable = new Runnable() {
                @Override
                public void run() {
                    if (count_type == 1) {
                        count_time--;
                        screen_shot_time.setText(DateUtils.getCountTime(count_time));
                        screen_shot_time.setTextColor(Color.parseColor("#FFB653"));
                    } else if (count_type == 2) {
                        count_time++;
                        screen_shot_time.setText(DateUtils.getCountTime(count_time));
                        screen_shot_time.setTextColor(Color.parseColor("#888888"));
                    }

                    // A count-up never ends by itself; it stops only when releaseTimeTask runs, on
                    // a timer update or in onDestroy.
                    if ((count_type == 1 && count_time > 0) || count_type == 2) {//判答题时间是否到与截至答题
                        handler.postDelayed(this, 1000);
                    } else {

                        // The timer is released before leaving, so no further tick runs against a
                        // finishing activity.
                        releaseTimeTask();

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // isAnswered is set before finishAndJumpToResource, so the onPause
                                // that follows finish does not move the task back to front.
                                isAnswered = true;
                                Toast.makeText(JUDGEQuestionActivity.this, "答题时间到，停止答题!", Toast.LENGTH_SHORT).show();
                                finishAndJumpToResource();
                            }
                        });
                    }
                }
            };

            handler.postDelayed(countRunable, 1000);
        }
    }

    /**
     * Removes the pending tick and resets both counters to -1, so a following initTimeTask starts
     * clean; updatecounttype relies on this to avoid two ticks changing count_time at the same
     * time.
     */
    private void releaseTimeTask() {
        handler.removeCallbacks(countRunable);//关闭时间任务
        countRunable = null;
        count_time = -1;
        count_type = -1;
    }

    /*
     * 初始化广播
     * */
    private void initReceiver() {

        // Seven actions are handled; the receiver is unregistered in onDestroy, which pairs with
        // the registration at the end of this method.
        final IntentFilter filter = new IntentFilter();

        filter.addAction("cn.com.melvonex.ebook.stopanswerquestion");
        filter.addAction("cn.com.melvonex.ebook.cancelanswerquestion");
        filter.addAction("cn.com.melvonex.ebook.updatecounttype");
        filter.addAction("cn.com.melvonex.ebook.padstatussynclose");
        filter.addAction("cn.com.melvonex.ebook.completeanswer");
        filter.addAction("cn.com.melvonex.ebook.socketdisconncation");

        filter.addAction("cn.com.melvonex.ebook.pcSocketConnectFailed");

        judge_receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Stop and cancel differ only in their toast text. Both mark the session answered
                // and open the resource screen.
                if (intent.getAction().equals("cn.com.melvonex.ebook.stopanswerquestion")) {
                    isAnswered = true;
                    Toast.makeText(JUDGEQuestionActivity.this, "停止答题", Toast.LENGTH_SHORT).show();
                    finishAndJumpToResource();
                } else if (intent.getAction().equals("cn.com.melvonex.ebook.cancelanswerquestion")) {
                    isAnswered = true;
                    Toast.makeText(JUDGEQuestionActivity.this, "取消答题", Toast.LENGTH_SHORT).show();
                    finishAndJumpToResource();
                } else if (intent.getAction().equals("cn.com.melvonex.ebook.updatecounttype")) {//接收更改倒计时类型
                    ScreenShotTime screenShotTime = (ScreenShotTime) intent.getSerializableExtra("screenShotTime");
                    releaseTimeTask();
                    initTimeTask(screenShotTime);
                } else if (intent.getAction().equals("cn.com.melvonex.ebook.padstatussynclose")) {
                    isAnswered = true;
                    JUDGEQuestionActivity.this.finish();
                } else if (intent.getAction().equals("cn.com.melvonex.ebook.completeanswer")) {//答题完成，跳转到资源页面
                    isAnswered = true;
                    finishAndJumpToResource();
                } else if (intent.getAction().equals("cn.com.melvonex.ebook.socketdisconncation")) {//断开socket
                    if (isSubmit) {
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

        mLocalBroadcastManager.registerReceiver(judge_receiver, filter);

    }

    /*
     * 提交答案到服务器
     * */
    private void submitMyAnswerToService() {
        // The payload holds the test id and a one-entry list with the question id and the chosen
        // value. It is posted as the form field data, alongside isAppLogon. The request is tagged
        // with this activity, so the cancelTag call in onDestroy aborts it if it is still running.
        final BankQuestionSubmitServiceBean bankQuestionSubmitServiceBean = new BankQuestionSubmitServiceBean();
        bankQuestionSubmitServiceBean.setTestId(screenShotQuestionListBean.getTest_id());

        ArrayList<BankQuestionSubmitBean> applyList = new ArrayList<>();

        // Both callers reject -1 first, so the stored answer is "1" for the first option or "2"
        // for the second. It is also put back into list slot 0 so that saveMyAnswer serializes it.
        screenShotQuestionBean.setQues_my_answer(singleAdapter.getSelectBeanValue() + "");
        screenShotQuestionListBean.getQuestionList().set(0, screenShotQuestionBean);

        BankQuestionSubmitBean bankQuestionSubmitBean = new BankQuestionSubmitBean();
        bankQuestionSubmitBean.setQuestionId(screenShotQuestionBean.getQues_id());
        bankQuestionSubmitBean.setApplyAnswer(screenShotQuestionBean.getQues_my_answer());

        applyList.add(bankQuestionSubmitBean);

        bankQuestionSubmitServiceBean.setApplyList(applyList);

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
                        Toast.makeText(JUDGEQuestionActivity.this, "提交失败", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onSuccess(String s, Call call, Response response) {

                        // The statistics event is recorded for every HTTP success, before the
                        // status field is examined.
                        StatService.onEvent(JUDGEQuestionActivity.this, "screenshotquestion_submit", "截屏提问-提交", 1);
                        try {

                            hideSubitDialog();
                            submitDialog.dismiss();
                            JSONObject jsonObject = new JSONObject(s);
                            String msg = jsonObject.optString("msg", "");
                            // A reply without status defaults to 1 and so falls into the failure
                            // branch.
                            int status = jsonObject.optInt("status", 1);
                            // Order on success: the answer is saved locally, then the socket
                            // client gets a packet wrapping an EventBaseBean with key 42002, then
                            // the success dialog shows and runnable is posted to run 1.5 s later.
                            if (status == 0) {

                                saveMyAnswer();

                                //告诉PC端本次答题结束
                                Packet packet = new Packet();
                                EventBaseBean eventBaseBean = new EventBaseBean();
                                eventBaseBean.setKey(42002);
                                packet.stringPacketWithHeader(GsonUtils.toJson(eventBaseBean));
                                controller.getJsonSocketClient().send(packet);

                                resultDialog.show();
                                dialog_icon.setBackgroundResource(R.mipmap.icon_success);
                                dialog_main_title.setText("提交成功");
                                dialog_fail_layout.setVisibility(View.GONE);

                                handler.postDelayed(runnable, 1500);

                            } else if (status == 15) {
                                if (account.getServerType() == 3) {
                                    Toast.makeText(getApplicationContext(), "老师已取消答题", Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(getApplicationContext(), "当前处于未上课状态，请检查当前网络连接", Toast.LENGTH_SHORT).show();
                                }
                                isAnswered = true;
                                finishAndJumpToResource();
                            } else {
                                resultDialog.show();

                                dialog_icon.setBackgroundResource(R.mipmap.icon_failure);
                                dialog_main_title.setText("提交失败");
                                dialog_fail_layout.setVisibility(View.VISIBLE);

                                dialog_submit.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        if (singleAdapter != null) {//判断不能为空
                                            if (singleAdapter.getSelectBeanValue() == -1) {//判断是否选择了答案
                                                Toast.makeText(JUDGEQuestionActivity.this, "你还未选择答案,不能提交哦！", Toast.LENGTH_SHORT).show();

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
                        } catch (Exception e) {
                            hideWhorlViewDialog();
                            Toast.makeText(JUDGEQuestionActivity.this, "提交失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    //提交成功后关闭结果框并结束答题
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (resultDialog != null && resultDialog.isShowing()) {
                resultDialog.dismiss();
                finishAnswerQuestion();
            }
        }
    };

    /*
     * 保存我的答案
     * */
    private void saveMyAnswer() {
        // Must run after submitMyAnswerToService has stored the answer in the bean. The question
        // is marked submitted (1), and the whole list is re-serialized into the record and written
        // to the database.
        screenShotQuestionBean.setSubmit(1);
        tResourceSummary.setQues_cotent(GsonUtils.toJson(screenShotQuestionListBean));
        resourceSummaryService.updateRescource(tResourceSummary);
    }


    /**
     * The back button marks the session answered and sets the state to 40000 before finishing, so
     * onPause does not pull the task back. It opens MainActivity, not the resource screen.
     */
    public void initDialog() {
        if (nonetDialog == null) {
            nonetDialog = new Dialog(this, R.style.dialog);
            View view_custom = getLayoutInflater().inflate(R.layout.nonet_back_dialog, null);
            nonetDialog.setCancelable(false);
            nonetDialog.setContentView(view_custom);
            Button dialog_back = view_custom.findViewById(R.id.dialog_back);
            dialog_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    isAnswered = true;
                    ENV.padCurrentState = 40000;
                    nonetDialog.dismiss();
                    JUDGEQuestionActivity.this.startActivity(new Intent(JUDGEQuestionActivity.this, MainActivity.class));
                    JUDGEQuestionActivity.this.finish();
                }
            });
        }
    }

    /**
     * Opens the class resource screen with isclassjump set to true, then finishes; callers set
     * isAnswered first so that onPause lets the activity go.
     */
    private void finishAndJumpToResource() {
        Intent intent = new Intent(JUDGEQuestionActivity.this, ClassResourceMainActivity.class);
        intent.putExtra("isclassjump", true);
        startActivity(intent);
        finish();
    }

    /**
     * Hides the question and the submit button. If the socket client reports that it does not need
     * a connection, answering_layout is shown and isAnswered stays false, so the screen stays
     * locked until a broadcast ends it; otherwise the session ends at once. isSubmit is then set
     * so that socket-failure broadcasts can close the screen.
     */
    private void finishAnswerQuestion() {
        question_layout.setVisibility(View.GONE);
        screen_shot_submit_layout.setVisibility(View.GONE);
        if (!Controller.getInstance(getApplicationContext()).getJsonSocketClient().isNeedConn()) {
            answering_layout.setVisibility(View.VISIBLE);
        } else {
            isAnswered = true;
            finishAndJumpToResource();
        }
        isSubmit = true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back is consumed (true is returned) until isAnswered is set; after that it opens the
        // resource screen and is passed to the superclass. Home is always consumed, and other keys
        // get the default handling.
        boolean flag = true;
        switch (keyCode) {

            case KeyEvent.KEYCODE_BACK:
                if (isAnswered) {
                    finishAndJumpToResource();
                    flag = super.onKeyDown(keyCode, event);
                }
                break;
            case KeyEvent.KEYCODE_HOME:

                break;
            default:
                flag = super.onKeyDown(keyCode, event);
                break;
        }
        return flag;
    }

    @Override
    protected void onPause() {
        // While the session is open, leaving the activity triggers moveTaskToFront on its own
        // task, which brings the question back over whatever replaced it.
        if (!isAnswered) {
            ActivityManager activityManager = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
            activityManager.moveTaskToFront(this.getTaskId(), 0);
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Cleanup: the tagged request is cancelled, the state is reset to 40000, any timer is
        // stopped, all three dialogs are dismissed and nulled, and the receiver is unregistered.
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


        mLocalBroadcastManager.unregisterReceiver(judge_receiver);
    }

    @Override
    protected void onUserLeaveHint() {
        // Runs when the user leaves by their own action, such as Home. While unanswered, it sets
        // an RTC alarm for the current time whose PendingIntent starts this activity again.
        // Request code 0 with FLAG_UPDATE_CURRENT means repeated departures reuse a single pending
        // intent.
        if (!isAnswered) {
            isHomeBack = true;
            Intent intent = new Intent(JUDGEQuestionActivity.this, JUDGEQuestionActivity.class);
            AlarmManager mgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            PendingIntent pendingIntent = PendingIntent.getActivity(JUDGEQuestionActivity.this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            mgr.set(AlarmManager.RTC, System.currentTimeMillis(), pendingIntent);
        }
        super.onUserLeaveHint();
    }

    /**
     * A two-item grid of checkboxes that acts as a single-choice selector; the selection lives in
     * the item beans, not in the views.
     */
    class SingleAdapter extends BaseAdapter {

        private ArrayList<BaseChooseBean> select_items = new ArrayList<>();

        public SingleAdapter() {
            // Values 1 and 2 are what getSelectBeanValue returns and what gets submitted; both
            // options start unselected.
            select_items.add(0, new BaseChooseBean(1, R.drawable.com_j_r_selector1, false));
            select_items.add(1, new BaseChooseBean(2, R.drawable.com_j_w_selector1, false));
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

            ViewHolder viewHolder = null;
            if (view == null) {
                viewHolder = new ViewHolder();
                view = LayoutInflater.from(JUDGEQuestionActivity.this).inflate(R.layout.screenshot_common_select_item, null);
                viewHolder.select_item = view.findViewById(R.id.select_item);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }

            // The default check mark is removed and the option's selector drawable is set as
            // background, so the checked state alone drives how the option looks.
            viewHolder.select_item.setButtonDrawable(null);
            viewHolder.select_item.setBackgroundResource(select_items.get(position).getIcon());

            // The old listener is removed before setChecked, so binding a recycled view from the
            // model does not fire it and rewrite the selection.
            viewHolder.select_item.setOnCheckedChangeListener(null);
            if (select_items.get(position).isSelect()) {
                viewHolder.select_item.setChecked(true);
            } else {
                viewHolder.select_item.setChecked(false);
            }

            viewHolder.select_item.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    // Checking one option clears every other one, and unchecking leaves none
                    // selected (-1). For example, tapping option 1 and then option 2 leaves only
                    // item 1 selected, so the value is 2. notifyDataSetChanged redraws both items.
                    if (b) {
                        for (int i = 0; i < select_items.size(); i++) {
                            if (position != i) {
                                select_items.get(i).setSelect(false);
                            } else {
                                select_items.get(i).setSelect(true);
                            }
                        }
                    } else {
                        select_items.get(position).setSelect(false);
                    }
                    notifyDataSetChanged();
                }
            });
            return view;
        }

        /**
         * Returns the value of the first selected item, or -1 when none is selected; the listener
         * keeps at most one item selected.
         */
        public int getSelectBeanValue() {
            int value = -1;

            for (BaseChooseBean baseChooseBean : select_items) {
                if (baseChooseBean.isSelect()) {
                    value = baseChooseBean.getValue();
                    break;
                }
            }
            return value;
        }

        private class ViewHolder {
            CheckBox select_item;
        }
    }
}
