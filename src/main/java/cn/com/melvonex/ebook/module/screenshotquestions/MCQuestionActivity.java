/*
 * Shows a screenshot multiple-choice question, lets the student tick options, posts the answer to
 * the server and then leaves for the class-resource screen. init() builds the result dialog,
 * registers a local broadcast receiver, loads the question from a database row found by the token
 * in the intent's BankQuestionEventBean, and may start a one-second timer. The submit button opens
 * a confirm dialog whose confirm button calls submitMyAnswerToService; on status 0 the answer is
 * written back into the row, a socket packet is sent and a delayed runnable hides the question.
 * The isAnswered flag controls leaving: while it is false, the back key is swallowed, onPause
 * pulls the task to the front and onUserLeaveHint schedules a relaunch.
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

public class MCQuestionActivity extends BaseActivity {

    /**
     * Only onUserLeaveHint sets this; when it is true, initData skips parsing and rendering the
     * question.
     */
    private boolean isHomeBack = false;
    private RelativeLayout question_layout;
    private LinearLayout answering_layout;
    private Account account;
    private TResourceSummary tResourceSummary;
    private BankQuestionEventBean bankQuestionEventBean;
    private ScreenShotQuestionListBean screenShotQuestionListBean;
    private BankQuestionBean screenShotQuestionBean;
    private TextView screen_shot_title;
    private TextView screen_shot_time;
    /**
     * Timer value in seconds: it counts down when count_type is 1 and up when it is 2.
     * releaseTimeTask resets both fields to -1 when no timer is active.
     */
    private int count_time = -1;
    private int count_type = -1;
    /**
     * Created with the activity, so countRunable and the delayed result runnable run on the main
     * thread and may touch views directly.
     */
    private Handler handler = new Handler();
    private Runnable countRunable;
    /**
     * Once true, the back key, onPause and onUserLeaveHint stop holding the student on this
     * screen. Every path that leaves for another screen sets it first.
     */
    private boolean isAnswered = false;
    /**
     * Set by finishAnswerQuestion; the socket-disconnect and connect-failed broadcasts close the
     * screen only after this is true.
     */
    private boolean isSubmit = false;
    private LinearLayout screen_shot_submit_layout;
    private SingleAdapter singleAdapter;
    private GridView screen_shot_sc_gridview;
    private PhotoView image_show_photoview;
    private ProgressWheel pw_view;
    /**
     * These views belong to the result dialog and are captured in init so onSuccess can switch
     * between the success and failure look. The confirm dialog uses its own local buttons.
     */
    private ImageView dialog_icon = null;
    private TextView dialog_main_title = null;
    private LinearLayout dialog_fail_layout = null;
    private Button dialog_submit = null;
    private Button dialog_cancel = null;

    private Dialog submitDialog;//提交确认dialog
    private Dialog resultDialog;//结果dialog
    private Dialog nonetDialog;//无网络dialog

    /**
     * SingleAdapter takes the icon at each option's index, so a question can show at most six
     * options.
     */
    private int[] clickIcons = {
            R.drawable.com_m_a_selector, R.drawable.com_m_b_selector, R.drawable.com_m_c_selector,
            R.drawable.com_m_d_selector, R.drawable.com_m_e_selector, R.drawable.com_m_f_selector
    };
    /**
     * Registered in initReceiver through the local broadcast manager and unregistered in
     * onDestroy.
     */
    private BroadcastReceiver mcques_receiver;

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
                // Submitting needs at least one ticked option. The confirm dialog is inflated on
                // the first valid tap and reused afterwards, and each later tap only shows it
                // again.
                if (null != singleAdapter) {
                    if (TextUtils.isEmpty(singleAdapter.getSelectBeanValue())) {
                        Toast.makeText(MCQuestionActivity.this, "你还未选择答案,不能提交哦！", Toast.LENGTH_SHORT).show();
                    } else {
                        if (null == submitDialog) {
                            submitDialog = new Dialog(MCQuestionActivity.this, R.style.dialog);
                            View view_custom = getLayoutInflater().inflate(
                                    R.layout.screenshot_submit_dialog, null);
                            submitDialog.setCancelable(false);//若果为true则会按返回键取消或者点击外部取消，默认为true
                            submitDialog.setContentView(view_custom);
                            submitDialog.show();

                            // These locals come from the confirm dialog's layout and are separate
                            // from the result dialog's fields with the same names.
                            Button dialog_submit = (Button) view_custom.findViewById(R.id.dialog_submit);
                            Button dialog_cancel = (Button) view_custom.findViewById(R.id.dialog_cancel);

                            dialog_submit.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // With no network, the confirm dialog closes and nonetDialog,
                                    // built in init, is shown; its only button returns to
                                    // MainActivity.
                                    if (NetUtils.isNetworkAvailable(getApplicationContext())) {
                                        submitMyAnswerToService();
                                    } else {
                                        //无网络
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
            }
        });
    }

    @Override
    protected void init() {
        screen_shot_title.setText("多选题");
        // The result dialog is built once, and onSuccess restyles the same view references for
        // success or failure without inflating it again.
        if (null == resultDialog) {
            resultDialog = new Dialog(this, R.style.dialog);
            View view_custom = getLayoutInflater().inflate(
                    R.layout.screenshot_result_dialog, null);
            resultDialog.setCancelable(false);//若果为true则会按返回键取消或者点击外部取消，默认为true
            resultDialog.setContentView(view_custom);

            dialog_icon = (ImageView) view_custom.findViewById(R.id.dialog_icon);
            dialog_main_title = (TextView) view_custom.findViewById(R.id.dialog_main_title);
            dialog_fail_layout = (LinearLayout) view_custom.findViewById(R.id.dialog_fail_layout);
            dialog_submit = (Button) view_custom.findViewById(R.id.dialog_submit);
            dialog_cancel = (Button) view_custom.findViewById(R.id.dialog_cancel);
        }
        // The receiver is registered before initData, and onDestroy always unregisters it,
        // including when initData calls finish() on missing data.
        initReceiver();
        initData();
        //初始无网络dialog
        initDialog();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    private void initData() {
        account = AccountUtils.getInstance().getLoginAccount();
        // finish() does not return early, so the null check on tResourceSummary below is what
        // keeps a missing row from being used.
        if (null != getIntent()) {
            bankQuestionEventBean = (BankQuestionEventBean) getIntent().getSerializableExtra("bankQuestionEventBean");
            if (null != bankQuestionEventBean)
                tResourceSummary = resourceSummaryService.queryFromDBbyToken(account.getUserId(), bankQuestionEventBean.getToken());
        } else {
            Toast.makeText(this, "多选题获取失败,intent空", Toast.LENGTH_SHORT).show();
            finish();
        }
        if (null == tResourceSummary) {
            Toast.makeText(this, "多选题获取失败,数据库未查到", Toast.LENGTH_SHORT).show();
            finish();
        } else {
            // Set while the question is open; the timeout, socket-loss paths and onDestroy set it
            // back to 40000.
            ENV.padCurrentState = 42001;
            if (!isHomeBack) {
                // ques_cotent holds the JSON of a whole ScreenShotQuestionListBean, but only the
                // first question is shown. saveMyAnswer later writes the whole list back into the
                // same field.
                screenShotQuestionListBean = GsonUtils.jsonToBean(tResourceSummary.getQues_cotent(), ScreenShotQuestionListBean.class);
                screenShotQuestionBean = screenShotQuestionListBean.getQuestionList().get(0);

                // The progress wheel is shown before loading, and each listener callback hides it.
                // When ques_content is empty no load starts, and the wheel stays visible.
                pw_view.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(screenShotQuestionBean.getQues_content())) {
                    // A first failure triggers exactly one retry with the same URL and
                    // placeholder; a failed retry only hides the wheel. Returning false in every
                    // callback leaves Glide's own handling of the target in place.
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
                                    // The cast requires the loaded resource to be a Bitmap.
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
                // The adapter must be built after screenShotQuestionBean is set because its
                // constructor reads the option list. The column count equals the option count, so
                // four options give four columns in one row.
                singleAdapter = new SingleAdapter();
                screen_shot_sc_gridview.setNumColumns(singleAdapter.getCount());
                screen_shot_sc_gridview.setAdapter(singleAdapter);

                // The launch event's timer settings are wrapped in the same ScreenShotTime type
                // that the updatecounttype broadcast carries, so initTimeTask serves both paths.
                ScreenShotTime screenShotTime = new ScreenShotTime();
                screenShotTime.setKey(42009);
                screenShotTime.setQues_count_type(bankQuestionEventBean.getQues_count_type());
                screenShotTime.setQues_count_time(bankQuestionEventBean.getQues_count_time());
                initTimeTask(screenShotTime);
            }
        }
    }

    private void initTimeTask(ScreenShotTime screenShotTime) {
        // Type 0 hides the timer label and starts nothing; types 1 and 2 copy the start value and
        // post the first tick one second later.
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

            // type 1 counts down to zero, type 2 counts up
            countRunable = new Runnable() {
                @Override
                public void run() {
                    // Countdown trace with count_time 60: the first tick shows 59, and the tick
                    // that reaches 0 fails the count_time > 0 test and ends answering, 60 seconds
                    // after start. A count-up timer keeps rescheduling until releaseTimeTask
                    // removes it.
                    if (count_type == 1) {
                        count_time--;
                        screen_shot_time.setText(DateUtils.getCountTime(count_time));
                        screen_shot_time.setTextColor(Color.parseColor("#FFB653"));
                    } else if (count_type == 2) {
                        count_time++;
                        screen_shot_time.setText(DateUtils.getCountTime(count_time));
                        screen_shot_time.setTextColor(Color.parseColor("#888888"));
                    }
                    // && binds tighter than ||, so this reads (type 1 and time left) or type 2.
                    if (count_type == 1 && count_time > 0 || count_type == 2) {
                        handler.postDelayed(this, 1000);
                    } else {
                        // The pending tick is removed and the fields are reset before leaving. The
                        // handler already runs on the main thread, so runOnUiThread executes the
                        // block at once.
                        releaseTimeTask();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // isAnswered is set before navigating so onPause does not bring
                                // this task back to the front.
                                isAnswered = true;
                                ENV.padCurrentState = 40000;
                                Toast.makeText(MCQuestionActivity.this, "答题时间到，停止答题!", Toast.LENGTH_SHORT).show();
                                finishAndJumpToResource();
                            }
                        });
                    }
                }
            };
            handler.postDelayed(countRunable, 1000);
        }
    }

    private void releaseTimeTask() {
        // Resetting to -1 lets a following initTimeTask start cleanly from the new settings.
        handler.removeCallbacks(countRunable);
        countRunable = null;
        count_time = -1;
        count_type = -1;
    }

    private void initReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("cn.com.melvonex.ebook.stopanswerquestion");
        filter.addAction("cn.com.melvonex.ebook.cancelanswerquestion");
        filter.addAction("cn.com.melvonex.ebook.updatecounttype");
        filter.addAction("cn.com.melvonex.ebook.padstatussynclose");
        filter.addAction("cn.com.melvonex.ebook.completeanswer");
        filter.addAction("cn.com.melvonex.ebook.socketdisconncation");
        filter.addAction("cn.com.melvonex.ebook.pcSocketConnectFailed");
        mcques_receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Stop and cancel both mark the question answered, toast, and open the
                // class-resource screen.
                if (intent.getAction().equals("cn.com.melvonex.ebook.stopanswerquestion")) {
                    //关闭
                    isAnswered = true;
                    Toast.makeText(MCQuestionActivity.this, "停止答题", Toast.LENGTH_SHORT).show();
                    finishAndJumpToResource();
                } else if (intent.getAction().equals("cn.com.melvonex.ebook.cancelanswerquestion")) {
                    isAnswered = true;
                    Toast.makeText(MCQuestionActivity.this, "取消答题", Toast.LENGTH_SHORT).show();
                    finishAndJumpToResource();
                } else if (intent.getAction().equals("cn.com.melvonex.ebook.updatecounttype")) {
                    //获取答题时的计时类型时间转换
                    ScreenShotTime screenShotTime = (ScreenShotTime) intent.getSerializableExtra("screenShotTime");
                    // The running timer is stopped before the new one starts, so two tick
                    // runnables never run at once.
                    releaseTimeTask();
                    initTimeTask(screenShotTime);
                } else if (intent.getAction().equals("cn.com.melvonex.ebook.padstatussynclose")) {
                    isAnswered = true;
                    finish();
                } else if (intent.getAction().equals("cn.com.melvonex.ebook.completeanswer")) {
                    isAnswered = true;
                    finishAndJumpToResource();
                } else if (intent.getAction().equals("cn.com.melvonex.ebook.socketdisconncation")) {
                    // Before submission this action is ignored and the student stays on the
                    // question; after submission the screen closes and the state resets.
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
        // Registered with the local broadcast manager, so only broadcasts sent inside the app
        // reach it.
        mLocalBroadcastManager.registerReceiver(mcques_receiver, filter);
    }

    //提交多选题答案
    private void submitMyAnswerToService() {
        // The request body holds the test id and one answer entry for the single shown question.
        BankQuestionSubmitServiceBean bankQuestionSubmitServiceBean = new BankQuestionSubmitServiceBean();
        bankQuestionSubmitServiceBean.setTestId(screenShotQuestionListBean.getTest_id());
        ArrayList<BankQuestionSubmitBean> applyList = new ArrayList<>();
        // The selection string, for example "1,3", is stored on the question bean and written into
        // list slot 0 so saveMyAnswer persists it.
        screenShotQuestionBean.setQues_my_answer(singleAdapter.getSelectBeanValue() + "");
        screenShotQuestionListBean.getQuestionList().set(0, screenShotQuestionBean);
        BankQuestionSubmitBean bankQuestionSubmitBean = new BankQuestionSubmitBean();
        bankQuestionSubmitBean.setQuestionId(screenShotQuestionBean.getQues_id());
        bankQuestionSubmitBean.setApplyAnswer(screenShotQuestionBean.getQues_my_answer());
        applyList.add(bankQuestionSubmitBean);
        bankQuestionSubmitServiceBean.setApplyList(applyList);

        // The request is tagged with this activity so onDestroy can cancel it through cancelTag.
        OkGo.post(HttpAPI.getInstance().getUpLoad_BankQuestion_Answers())
                .tag(this)
                .params("isAppLogon", "true")
                .params("data", GsonUtils.toJson(bankQuestionSubmitServiceBean))
                .execute(new StringHeadCallback() {
                    @Override
                    public void onBefore(BaseRequest request) {
                        super.onBefore(request);
                        // The progress dialog is shown before the request and hidden on both error
                        // and success.
                        showSubitDialog("提交中...");
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        hideSubitDialog();
                        Toast.makeText(MCQuestionActivity.this, "提交失败", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        // An analytics event is recorded for every successful HTTP reply, whatever
                        // its status.
                        StatService.onEvent(MCQuestionActivity.this, "screenshotquestion_submit", "截屏提问-提交", 1);
                        try {
                            hideSubitDialog();
                            // The confirm dialog is closed whatever status the reply carries.
                            submitDialog.dismiss();

                            JSONObject jsonObject = new JSONObject(s);
                            String msg = jsonObject.optString("msg", "");
                            // status defaults to 1 when it is missing, which leads to the failure
                            // branch; for example {"status":15} takes the cancelled branch.
                            int code = jsonObject.optInt("status", 1);
                            if (code == 0) {
                                // The answer is saved locally first, then an event with key 42002
                                // is sent over the socket, then the success dialog shows and the
                                // runnable fires after 1500 ms.
                                saveMyAnswer();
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
                            } else if (code == 15) {
                                // Server type 3 only picks the message text; both cases end
                                // answering and leave.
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
                                // The retry listeners are set again on each failure. A retry
                                // re-checks the selection and the network, and
                                // submitMyAnswerToService reads the current selection again.
                                dialog_submit.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if (null != singleAdapter) {
                                            if (TextUtils.isEmpty(singleAdapter.getSelectBeanValue())) {
                                                Toast.makeText(MCQuestionActivity.this, "你还未选择答案,不能提交哦！", Toast.LENGTH_SHORT).show();
                                            } else {
                                                if (NetUtils.isNetworkAvailable(getApplicationContext())) {
                                                    //有网络
                                                    submitMyAnswerToService();
                                                } else {
                                                    //无网络
                                                    resultDialog.dismiss();
                                                    nonetDialog.show();
                                                }
                                            }
                                        }
                                    }
                                });
                                dialog_cancel.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        resultDialog.dismiss();
                                    }
                                });
                            }
                        } catch (Exception e) {
                            // Any exception while parsing or handling the reply ends with the
                            // failure toast.
                            hideWhorlViewDialog();
                            Toast.makeText(MCQuestionActivity.this, "提交失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    private void saveMyAnswer() {
        // screenShotQuestionBean is the same object placed in list slot 0, so the submitted flag
        // reaches the serialised JSON saved here.
        screenShotQuestionBean.setSubmit(1);
        tResourceSummary.setQues_cotent(GsonUtils.toJson(screenShotQuestionListBean));
        resourceSummaryService.updateRescource(tResourceSummary);
    }

    //无网络提示框
    public void initDialog() {
        // Built once. The back button marks the question answered before finishing, so onPause
        // does not pull the task forward, and it opens MainActivity instead of the resource
        // screen.
        if (null == nonetDialog) {
            nonetDialog = new Dialog(this, R.style.dialog);
            View view_custom = getLayoutInflater().inflate(
                    R.layout.nonet_back_dialog, null);
            nonetDialog.setCancelable(false);//若果为true则会按返回键取消或者点击外部取消，默认为true
            nonetDialog.setContentView(view_custom);
            Button dialog_back = (Button) view_custom.findViewById(R.id.dialog_back);
            dialog_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    isAnswered = true;
                    nonetDialog.dismiss();
                    startActivity(new Intent(MCQuestionActivity.this, MainActivity.class));
                    finish();
                }
            });
        }
    }

    private void finishAndJumpToResource() {
        // The isclassjump extra is always true here. Every caller except the back-key path sets
        // isAnswered first, and that path runs only when isAnswered is already true.
        Intent intent = new Intent(this, ClassResourceMainActivity.class);
        intent.putExtra("isclassjump", true);
        startActivity(intent);
        finish();
    }

    private void finishAnswerQuestion() {
        // The question and the submit button are hidden. If the socket client reports no need to
        // connect, a waiting layout is shown; otherwise the screen ends at once.
        question_layout.setVisibility(View.GONE);
        screen_shot_submit_layout.setVisibility(View.GONE);
        if (!Controller.getInstance(this.getApplicationContext()).getJsonSocketClient().isNeedConn()) {
            answering_layout.setVisibility(View.VISIBLE);
        } else {
            isAnswered = true;
            finishAndJumpToResource();
        }
        // Set in both branches so later socket-loss broadcasts close the waiting screen.
        isSubmit = true;
    }

    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // It acts only if the result dialog is still showing 1500 ms after success, so a
            // dialog that was already dismissed leaves the question screen as it is.
            if (null != resultDialog && resultDialog.isShowing()) {
                resultDialog.dismiss();

                finishAnswerQuestion();
            }
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back leaves only when isAnswered is true; otherwise the break reaches return true and
        // consumes the key. Home is consumed too, and every other key goes to the superclass.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK: {
                //除非停止答题返回到答题界面
                if (isAnswered) {
                    finishAndJumpToResource();
                    return super.onKeyDown(keyCode, event);
                }
                break;
            }
            case KeyEvent.KEYCODE_HOME: {
                break;
            }
            default: {
                return super.onKeyDown(keyCode, event);
            }
        }
        return true;
    }

    @Override
    protected void onPause() {
        // While unanswered, the task is moved back to the front every time the activity pauses.
        if (!isAnswered) {
            //若未完成答题退回，拉起
            ActivityManager mAm = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
            mAm.moveTaskToFront(this.getTaskId(), 0);
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pending submit requests tagged with this activity are cancelled, and the state value is
        // reset whatever path closed the screen.
        OkGo.getInstance().cancelTag(this);
        ENV.padCurrentState = 40000;
        // countRunable is non-null only while a timer is active.
        if (null != countRunable) {
            releaseTimeTask();
        }
        // Each dialog is dismissed if it is still showing and the field is cleared before the
        // receiver is unregistered.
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
        mLocalBroadcastManager.unregisterReceiver(mcques_receiver);
    }

    @Override
    protected void onUserLeaveHint() {
        // Runs when the user leaves through something like Home. While unanswered, an RTC alarm
        // set for the current time fires a PendingIntent that starts this activity again.
        if (!isAnswered) {
            isHomeBack = true;
            Intent intent = new Intent(this, MCQuestionActivity.class);
            PendingIntent restartIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            AlarmManager mgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            mgr.set(AlarmManager.RTC, System.currentTimeMillis(), restartIntent);
        }
        super.onUserLeaveHint();
    }

    //适配器
    class SingleAdapter extends BaseAdapter {
        /**
         * Holds the question's own BaseChooseBean objects, so selection flags are changed on those
         * beans in place.
         */
        private ArrayList<BaseChooseBean> select_items = new ArrayList<>();

        public SingleAdapter() {
            // Values are 1-based, so four options get values 1 to 4. Icons are picked by index,
            // and every option starts unselected.
            for (int i = 0; i < screenShotQuestionBean.getChoose_item_list().size(); i++) {
                BaseChooseBean baseChooseBean = screenShotQuestionBean.getChoose_item_list().get(i);
                baseChooseBean.setValue(i + 1);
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
        public Object getItem(int position) {
            return select_items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(MCQuestionActivity.this).inflate(R.layout.screenshot_common_select_item, null);
                viewHolder.select_item = (CheckBox) convertView.findViewById(R.id.select_item);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // Removing the button drawable lets the per-option background show instead of the
            // default check box image.
            viewHolder.select_item.setButtonDrawable(null);
            viewHolder.select_item.setBackgroundResource(select_items.get(position).getIcon());

            // The old listener is removed before setChecked, so restoring a recycled view's state
            // does not write into the bean of the row it last showed.
            viewHolder.select_item.setOnCheckedChangeListener(null);
            if (select_items.get(position).isSelect()) {
                viewHolder.select_item.setChecked(true);
            } else {
                viewHolder.select_item.setChecked(false);
            }
            viewHolder.select_item.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // position is captured for this binding, so each toggle updates only the bean
                    // for the option at that position.
                    select_items.get(position).setSelect(isChecked);
                }
            });
            return convertView;
        }

        // comma-separated values of the selected options
        public String getSelectBeanValue() {
            // Values follow list order: with options 1 and 3 ticked this builds "1,3," and the
            // trailing comma is cut to "1,3". With nothing ticked it returns "", which both submit
            // paths reject.
            StringBuilder features = new StringBuilder();
            for (BaseChooseBean bean : select_items) {
                if (bean.isSelect()) {
                    features.append(bean.getValue() + ",");
                }
            }
            String result;
            if (features.toString().length() > 0) {
                String str = features.toString();
                result = str.substring(0, str.length() - 1);
            } else {
                result = features.toString();
            }
            return result;
        }

        /**
         * Caches the row's check box so recycled views skip findViewById.
         */
        private class ViewHolder {
            CheckBox select_item;
        }
    }
}
