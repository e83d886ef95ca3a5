/*
 * Acts as the app's home screen. It shows the logged-in user, the wifi name and the classroom
 * connection state, and opens each feature screen from its buttons. Connection layers report
 * events as in-process broadcasts. The receiver here redraws the status labels, sends the login
 * packet once the socket connects, and passes the class reply to fixPadCurrentStatus. That method
 * compares ENV.padCurrentState with the reply's module key and either resyncs the current module
 * or starts a new one through doPCTask. Question modules are fetched over HTTP, stored as a
 * TResourceSummary keyed by user id and token, then rebroadcast to this same receiver to open the
 * answer screen.
 */
package cn.com.melvonex.ebook.module.main;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.melvonex.ebook.AppApplication;
import cn.com.melvonex.ebook.R;
import cn.com.melvonex.ebook.base.BaseActivity;
import cn.com.melvonex.ebook.base.NoDoubleClickListener;
import cn.com.melvonex.ebook.bean.Account;
import cn.com.melvonex.ebook.bean.AirClassBean;
import cn.com.melvonex.ebook.bean.BankQuestionBean;
import cn.com.melvonex.ebook.bean.BankQuestionEventBean;
import cn.com.melvonex.ebook.bean.BankQuestionListBean;
import cn.com.melvonex.ebook.bean.CardQuestionListBean;
import cn.com.melvonex.ebook.bean.EventBaseBean;
import cn.com.melvonex.ebook.bean.FileListBean;
import cn.com.melvonex.ebook.bean.GroupInstructionStartBean;
import cn.com.melvonex.ebook.bean.LoginPCBackBean;
import cn.com.melvonex.ebook.bean.LoginPCBean;
import cn.com.melvonex.ebook.bean.PcShareScreenEventBean;
import cn.com.melvonex.ebook.bean.PersonalUpdateInfoBean;
import cn.com.melvonex.ebook.bean.RaceQuestionBean;
import cn.com.melvonex.ebook.bean.ScreenShotQuestionListBean;
import cn.com.melvonex.ebook.bean.ScreenShotTime;
import cn.com.melvonex.ebook.common.appupdateutil.AppUpdateService;
import cn.com.melvonex.ebook.common.glideimageloader.GlideLoader;
import cn.com.melvonex.ebook.common.util.AppUtil;
import cn.com.melvonex.ebook.common.util.DateUtils;
import cn.com.melvonex.ebook.common.util.FileUtils;
import cn.com.melvonex.ebook.common.util.GsonUtils;
import cn.com.melvonex.ebook.common.util.NetUtils;
import cn.com.melvonex.ebook.common.util.PreferencesUtils;
import cn.com.melvonex.ebook.common.util.SharedPreferencesUtil;
import cn.com.melvonex.ebook.common.util.SystemUtil;
import cn.com.melvonex.ebook.config.ENV;
import cn.com.melvonex.ebook.config.HttpAPI;
import cn.com.melvonex.ebook.config.callback.JsonCallback;
import cn.com.melvonex.ebook.db.TResourceSummary;
import cn.com.melvonex.ebook.db.TWifiIpInfo;
import cn.com.melvonex.ebook.module.account.AccountUtils;
import cn.com.melvonex.ebook.module.bankquestions.BankQuestionMainActivity;
import cn.com.melvonex.ebook.module.cardquestions.CardQuestionMainActivity;
import cn.com.melvonex.ebook.module.classresource.ClassResourceMainActivity;
import cn.com.melvonex.ebook.module.groupinstruction.GroupDiscussion;
import cn.com.melvonex.ebook.module.groupinstruction.GroupDiscussionActivity;
import cn.com.melvonex.ebook.module.groupinstruction.GroupInstructionActivity;
import cn.com.melvonex.ebook.module.groupinstruction.ScreenRecorder;
import cn.com.melvonex.ebook.module.homework.HomeworkListActivity;
import cn.com.melvonex.ebook.module.lockscreen.Lockscreen;
import cn.com.melvonex.ebook.module.main.switchclass.InputIpActivity;
import cn.com.melvonex.ebook.module.main.switchclass.SwitchClassActivity;
import cn.com.melvonex.ebook.module.main.util.LoginCore;
import cn.com.melvonex.ebook.module.main.util.LoginInterface;
import cn.com.melvonex.ebook.module.main.util.PadConnectCore;
import cn.com.melvonex.ebook.module.pcsharetopad.PcShareActivity;
import cn.com.melvonex.ebook.module.personal.PersonalActivity;
import cn.com.melvonex.ebook.module.preview.PreviewListActivity;
import cn.com.melvonex.ebook.module.racequestion.RaceQuestionActivity;
import cn.com.melvonex.ebook.module.randompick.RandomPickActivity;
import cn.com.melvonex.ebook.module.review.ReviewActivity;
import cn.com.melvonex.ebook.module.screenrecorder.SelectionMethodActivity;
import cn.com.melvonex.ebook.module.screenrecorder.screen.coder.MediaEncoder;
import cn.com.melvonex.ebook.module.screenshotquestions.JUDGEQuestionActivity;
import cn.com.melvonex.ebook.module.screenshotquestions.MCQuestionActivity;
import cn.com.melvonex.ebook.module.screenshotquestions.QuestionAnswerBgActivity;
import cn.com.melvonex.ebook.module.screenshotquestions.SBQuestionActivity;
import cn.com.melvonex.ebook.module.screenshotquestions.SCQuestionActivity;
import cn.com.melvonex.ebook.module.studyanalysis.StudyAnalysisActivity;
import cn.com.melvonex.ebook.module.thirdapp.ThirdAppActivity;
import cn.com.melvonex.ebook.socket.Packet;
import cn.com.melvonex.ebook.socket.control.Controller;
import cn.com.melvonex.ebook.socket.udp.UdpLoginService;
import cn.com.melvonex.ebook.widget.custom.CircleImageView;

import com.baidu.mobstat.StatService;
import com.jaeger.library.StatusBarUtil;
import com.lzy.okgo.OkGo;

import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 主界面
 *
 */
public class MainActivity extends BaseActivity {
    /**
     * The four home buttons below hold no state of their own; the shared click listener maps each
     * one's view id to the screen it opens.
     */
    private Button home_preview;
    private Button home_class_resource;
    private Button home_homework;
    private Button home_review;
    private LinearLayout main_more_layout;
    /**
     * Logged-in account. It is reloaded from AccountUtils in onResume, localLogin and the wifi
     * receiver, and replaced by the account returned from the air classroom login.
     * showSwitchClass, localLogin, the click handlers and the DB lookups all read it without a
     * null check, so it must be set before any of them run.
     */
    private Account account;
    private ImageView main_class_img;
    private TextView main_class_tv;
    private TextView main_wifi_tv, wifi_setting;
    /**
     * Gates the reconnect attempt in onResume. It starts true and is set false only by the
     * studentoffline broadcast, so a device pushed offline does not reconnect when the screen
     * returns to the foreground.
     */
    private boolean isFreshConn = true;
    /**
     * wifiStatus_Receiver is registered on the context for system connectivity broadcasts, while
     * mainActivity_Receiver goes through mLocalBroadcastManager for in-app actions. onDestroy must
     * unregister each through the same channel it was registered with.
     */
    private BroadcastReceiver wifiStatus_Receiver, mainActivity_Receiver;
    /**
     * Result of the last lookup for the account's wifi name and username. It is refreshed on every
     * tap of switch_class_layout, and that tap uses it to choose which class-switching screen
     * opens.
     */
    private TWifiIpInfo tWifiIpInfo;
    private TextView home_user_class, home_user_name;
    private CircleImageView home_user_head;
    private LinearLayout more_layout_personal_layout;
    private View layout_divier2;
    private LinearLayout switch_class_layout;
    /**
     * main_wifi_img is both a status icon and a tap target that opens the wifi settings;
     * home_message opens the study analysis screen.
     */
    private ImageView main_wifi_img, home_message;

    private LinearLayout main_airroom_ll;
    private TextView main_airroom_tv, main_airroom_time;
    private ImageView main_airroom_img;

    private TextView air_prompt, air_title, air_time_tv, air_teacher_tv, air_subject_tv;
    private Button dialog_cancel, dialog_submit;
    /**
     * 第一次获取wifi状态
     */
    private boolean isNotFrist = false;
    /**
     * 手动重连时是否提示连接结果
     */
    private boolean isShowToast = false;
    /**
     * Details of the pending air classroom, set by the airClassStart broadcast or by module key
     * 47005. perpareAirClass and airClassroomDialogShow read it unguarded, so they may run only
     * after it has been set.
     */
    private AirClassBean airClassBean;
    /**
     * Built on the first tap of main_airroom_tv and reused after that; later taps only refresh its
     * texts from airClassBean.
     */
    private Dialog airClassroomDialog;
    /**
     * Created fresh on each studentoffline broadcast and never dismissed in code; its button
     * leaves by finishing all activities.
     */
    private Dialog offLineDialog;
    public static boolean isNeedDisable;

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.main_activity);
        // Tints the status bar with the main background colour, passing an alpha of 0, so the bar
        // matches the home layout.
        StatusBarUtil.setColor(this, getResources().getColor(R.color.main_backgroud), 0);
    }

    @Override
    protected void findViewById() {
        // Looks up only views from the main_activity layout; the air classroom, update, offline
        // and file dialogs look up their own views from separately inflated layouts.
        home_preview = (Button) findViewById(R.id.home_preview);
        home_class_resource = (Button) findViewById(R.id.home_class_resource);
        home_homework = (Button) findViewById(R.id.home_homework);
        home_review = (Button) findViewById(R.id.home_review);

        main_more_layout = (LinearLayout) findViewById(R.id.main_more_layout);
        main_class_img = (ImageView) findViewById(R.id.main_class_img);
        main_class_tv = (TextView) findViewById(R.id.main_class_tv);
        main_wifi_img = (ImageView) findViewById(R.id.main_wifi_img);
        main_wifi_tv = (TextView) findViewById(R.id.main_wifi_tv);
        wifi_setting = (TextView) findViewById(R.id.wifi_setting);
        switch_class_layout = (LinearLayout) findViewById(R.id.switch_class_layout);
        layout_divier2 = findViewById(R.id.layout_divier2);
        home_message = (ImageView) findViewById(R.id.home_message);
        home_user_class = (TextView) findViewById(R.id.home_user_class);
        home_user_name = (TextView) findViewById(R.id.home_user_name);
        home_user_head = (CircleImageView) findViewById(R.id.home_user_head);
        more_layout_personal_layout = (LinearLayout) findViewById(R.id.more_layout_personal_layout);


        main_airroom_ll = (LinearLayout) findViewById(R.id.main_airroom_ll);
        main_airroom_tv = (TextView) findViewById(R.id.main_airroom_tv);
        main_airroom_img = (ImageView) findViewById(R.id.main_airroom_img);
        main_airroom_time = (TextView) findViewById(R.id.main_airroom_time);
    }

    @Override
    protected void setListener() {
        // Every view shares the single NoDoubleClickListener, which branches on view id.
        // main_class_tv doubles as a manual reconnect trigger, and main_airroom_tv opens the air
        // classroom dialog.
        home_preview.setOnClickListener(listener);
        home_class_resource.setOnClickListener(listener);
        more_layout_personal_layout.setOnClickListener(listener);
        main_more_layout.setOnClickListener(listener);
        wifi_setting.setOnClickListener(listener);
        main_wifi_img.setOnClickListener(listener);
        main_wifi_tv.setOnClickListener(listener);
        main_class_tv.setOnClickListener(listener);
        home_review.setOnClickListener(listener);
        home_message.setOnClickListener(listener);
        home_homework.setOnClickListener(listener);
        switch_class_layout.setOnClickListener(listener);
        main_airroom_tv.setOnClickListener(listener);
    }

    @Override
    protected void init() {
        // The update check is asynchronous, so its result arrives later. Next the disconnected
        // label is drawn, and both receivers are registered before padConnectCore is created.
        // Receivers and callbacks are all delivered on the main thread, so none can run before
        // init returns and padConnectCore is set.
        checkUpdateable();//检查更新
        showTvUnLine();
        initWifiStatusReceiver();//检测wifi状态
        initReceiver();

        // padConnectCore drives UDP receiving and the connection flows. onResume, the wifi
        // receiver and several broadcast branches call into it, so it must exist before any of
        // them run.
        padConnectCore = new PadConnectCore();
        // On success, the header is refreshed with the account that PadConnectCore passes back. On
        // failure, only a toast is shown, and the status labels are left to the connection
        // broadcasts.
        padConnectCore.setSwitchBoxListener(new switchBoxListener() {
            @Override
            public void switchBoxSuccess(Account account) {
                //获取的account已经是新的了
                FileUtils.writeFileToSD("登陆流程之后account--->" + account.toString());
                // The account passed in is not stored in the account field here; only the header
                // views change.
                refrashPersonal(account);
            }

            @Override
            public void switchBoxFail() {
                Toast.makeText(MainActivity.this,"连接失败",Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected void onResume() {
        // Every resume reloads the account, writes it to the SD log and redraws the header, so
        // changes made on other screens appear when returning here.
        Log.i("oywf", "onResume 进入重连机制1");
        super.onResume();
        StatService.onResume(this);
        account = AccountUtils.getInstance().getLoginAccount();
        FileUtils.writeFileToSD("onResume--->" + account.toString());
        refrashPersonal(account);

        // Only on devices whose brand string contains the checked value is the wifi label redrawn
        // on resume; on other devices it changes only through the connectivity receiver.
        if (SystemUtil.getDeviceBrand().contains("HUAWEI")) {
            judgeWifi();
        }

        // Reconnects on every resume while a network is available, unless isFreshConn was cleared
        // by being pushed offline. With no network, no attempt is made here, and the wifi receiver
        // handles the next change.
        if (NetUtils.isNetworkAvailable(this) && isFreshConn) {
            Log.i("oywf", "onResume 进入重连机制2");
            padConnectCore.autoConnection(account);
        }
    }

    /**
     * 根据当前网络刷新wifi显示
     */
    private void judgeWifi() {
        // A network type of 1 is the wifi case, matching the receiver's check; any other value is
        // drawn as no network.
        if (NetUtils.getNetworkType(MainActivity.this.getApplicationContext()) == 1) {
            main_wifi_img.setBackgroundResource(R.mipmap.main_inwifi);
            String mWifiName = NetUtils.getWifiSSIDName(MainActivity.this);
            // An empty SSID leaves the label as it was, because moveStr needs a name at least two
            // characters long.
            if (!TextUtils.isEmpty(mWifiName)) {
                main_wifi_tv.setText(moveStr(mWifiName));
                main_wifi_tv.setTextColor(Color.parseColor("#999999"));
                wifi_setting.setVisibility(View.GONE);
                account = AccountUtils.getInstance().getLoginAccount();
            }
        } else {
            //无网络
            showTvNoNet();
            // Marks the first reading as used, so the next wifi broadcast with a name goes
            // straight to the reconnect logic instead of being skipped.
            isNotFrist = true;
        }
    }

    /**
     * 负责与盒子的连接
     */
    private PadConnectCore padConnectCore;

    /**
     * 业务——连接,数据交互,开启锁屏服务
     */
    private void initReceiver() {
        // Lists every in-app action this screen reacts to. An action sent without being added here
        // is never delivered, and each added action needs a matching branch in onReceive.
        IntentFilter filter = new IntentFilter();
        filter.addAction("cn.com.melvonex.ebook.socketconnectionstart");
        filter.addAction("cn.com.melvonex.ebook.socketconnectionsuccess");
        filter.addAction("cn.com.melvonex.ebook.socketconnectfailed");
        filter.addAction("cn.com.melvonex.ebook.socketconnectwait");
        filter.addAction("cn.com.melvonex.ebook.socketdisconncation");
        filter.addAction("cn.com.melvonex.ebook.neterror");
        filter.addAction("cn.com.melvonex.ebook.screenshotquesionjump");
        filter.addAction("cn.com.melvonex.ebook.bankquestionjump");
        filter.addAction("cn.com.melvonex.ebook.cardquestionjump");
        filter.addAction("cn.com.melvonex.ebook.padsharesocketconnectsuccess");
        filter.addAction("cn.com.melvonex.ebook.padSharesocketdisconncation");
        filter.addAction("cn.com.melvonex.ebook.padclose");
        filter.addAction("cn.com.melvonex.ebook.racequestionready");
        filter.addAction("cn.com.melvonex.ebook.pcsharescreenstart");
        filter.addAction("cn.com.melvonex.ebook.studentoffline");
        filter.addAction("cn.com.melvonex.ebook.groupinstructionstart");
        filter.addAction("cn.com.melvonex.ebook.groupdiscussionstart");
        filter.addAction("cn.com.melvonex.ebook.pcinclass");
        filter.addAction("cn.com.melvonex.ebook.pcleaveclass");
        filter.addAction("cn.com.melvonex.ebook.airClassStart");
        filter.addAction("cn.com.melvonex.ebook.airClassStop");
        filter.addAction("cn.com.melvonex.ebook.sendfilelist");
        filter.addAction("cn.com.melvonex.ebook.recallfilelist");

        // A single receiver holds every connection and classroom handler; it runs on the main
        // thread, so it can touch views directly.
        mainActivity_Receiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                // Branches compare the action string in sequence, and exactly one branch runs per
                // broadcast; an action added to the filter without a branch is received and
                // ignored.
                if (intent.getAction().equals("cn.com.melvonex.ebook.socketconnectionstart")) {
                    //启动重启
                    main_class_tv.setText("重连中...");
                    // Only the label text and colour change; the status icon keeps whatever state
                    // was drawn before.
                    main_class_tv.setTextColor(Color.parseColor("#3EB296"));
                } else if (intent.getAction().equals("cn.com.melvonex.ebook.socketconnectionsuccess")) {
                    //连接成功
                    if (isShowToast) {
                        // Shown only when the user started this attempt by tapping main_class_tv.
                        Toast.makeText(MainActivity.this, "连接到" + "青鹿盒子", Toast.LENGTH_SHORT).show();
                        // Cleared so the toast appears once per manual reconnect; the
                        // disconnection branch clears it as well.
                        isShowToast = false;
                    }
                    // A fresh socket only means the box was reached, so the label shows 未上课 until
                    // the class reply arrives; localLogin then sends the login packet over the new
                    // socket.
                    showTvUnClass();
                    localLogin();
                } else if (intent.getAction().equals("cn.com.melvonex.ebook.socketconnectfailed")) {
                    //连接失败
                    boolean lockState = SharedPreferencesUtil.get(Lockscreen.ISLOCK);
                    // A saved lock state means the lock screen may be up, so it is stopped before
                    // the screen shows the disconnected state.
                    if (lockState) {
                        Lockscreen.getInstance().stopLockscreenService();
                    }
                    // Shows the class-switch entry, subject to the account's serverType, and draws
                    // the disconnected state.
                    showSwitchClass(true);
                    showTvUnLine();
                    // UDP receiving restarts so padConnectCore can pick up a connection again
                    // after the failure.
                    padConnectCore.startUdpReceive();

                } else if (intent.getAction().equals("cn.com.melvonex.ebook.socketconnectwait")) {
                    //连接等待
                    boolean lockState = SharedPreferencesUtil.get(Lockscreen.ISLOCK);
                    if (lockState) {
                        Lockscreen.getInstance().stopLockscreenService();
                    }
                    showTvUnLine();
                    // Resets the shared state to 40000, the same value disconnectBoxAndClose
                    // restores, so the next fixPadCurrentStatus compares against the reset state
                    // rather than a stale module.
                    ENV.padCurrentState = 40000;
                } else if (intent.getAction().equals("cn.com.melvonex.ebook.socketdisconncation")) {
                    //连接断开
                    showSwitchClass(true);
                    if (isShowToast) {
                        Toast.makeText(MainActivity.this, "连接" + "青鹿盒子失败!", Toast.LENGTH_SHORT).show();
                        isShowToast = false;
                    }
                    showTvUnLine();
                    // Full teardown: the shared state is reset, the JSON and pad-share connections
                    // are closed, and the discussion and recording services are stopped.
                    disconnectBoxAndClose();

                } else if (intent.getAction().equals("cn.com.melvonex.ebook.neterror")) {
                    //断网断wifi时候
                    showTvUnLine();
                    // Both areas are redrawn: the class status shows disconnected and the wifi
                    // area shows no network.
                    showTvNoNet();

                } else if (intent.getAction().equals("cn.com.melvonex.ebook.screenshotquesionjump")) {
                    //单选题,多选题,判断题,说不定题跳转

                    ScreenShotQuestionListBean bean = (ScreenShotQuestionListBean) intent.getSerializableExtra("screenShotQuestionListBean");
                    BankQuestionEventBean bankQuestionEventBean = (BankQuestionEventBean) intent.getSerializableExtra("bankQuestionEventBean");
                    // Only the first question's ques_type chooses the screen. Types 1 to 4 map to
                    // the four answer activities, and any other value starts nothing. A null or
                    // empty list skips everything, including the cleanup that follows the switch.
                    if (bean.getQuestionList() != null && bean.getQuestionList().size() > 0) {
                        BankQuestionBean bankQuestionBean = bean.getQuestionList().get(0);
                        // Each case passes only the event bean, not the fetched question list; the
                        // list was already stored in the database by getScreenShotQuetionFromNet.
                        switch (bankQuestionBean.getQues_type()) {
                            case 1:
                                //1-单选
                                Intent jumpIntent = new Intent(MainActivity.this, SCQuestionActivity.class);
                                jumpIntent.putExtra("bankQuestionEventBean", bankQuestionEventBean);
                                startActivity(jumpIntent);
                                break;
                            case 2:
                                //2-多选
                                Intent jumpIntent2 = new Intent(MainActivity.this, MCQuestionActivity.class);
                                jumpIntent2.putExtra("bankQuestionEventBean", bankQuestionEventBean);
                                startActivity(jumpIntent2);
                                break;
                            case 3:
                                //3-判断
                                Intent jumpIntent3 = new Intent(MainActivity.this, JUDGEQuestionActivity.class);
                                jumpIntent3.putExtra("bankQuestionEventBean", bankQuestionEventBean);
                                startActivity(jumpIntent3);
                                break;
                            case 4:
                                //4-主观
                                Intent jumpIntent4 = new Intent(MainActivity.this, SBQuestionActivity.class);
                                jumpIntent4.putExtra("bankQuestionEventBean", bankQuestionEventBean);
                                startActivity(jumpIntent4);
                                break;
                        }
                        // Once the switch has run, group discussion is told to close and screen
                        // recording stops. The bank and card branches below do the same cleanup.
                        mLocalBroadcastManager.sendBroadcast(new Intent("cn.com.melvonex.ebook.groupDiscussionClose"));
                        ScreenRecorder.getInstance().stopScreenService();
                    }

                } else if (intent.getAction().equals("cn.com.melvonex.ebook.bankquestionjump")) {
                    //题库跳转
                    BankQuestionEventBean bankQuestionEventBean = (BankQuestionEventBean) intent.getSerializableExtra("bankQuestionEventBean");
                    // Opens the bank answer screen with the event bean only; the question content
                    // was saved to the database before this broadcast was sent.
                    Intent jumpIntent = new Intent(MainActivity.this, BankQuestionMainActivity.class);
                    jumpIntent.putExtra("bankQuestionEventBean", bankQuestionEventBean);
                    startActivity(jumpIntent);
                    mLocalBroadcastManager.sendBroadcast(new Intent("cn.com.melvonex.ebook.groupDiscussionClose"));
                    ScreenRecorder.getInstance().stopScreenService();

                } else if (intent.getAction().equals("cn.com.melvonex.ebook.cardquestionjump")) {
                    //抢答卡题_跳转
                    BankQuestionEventBean bankQuestionEventBean = (BankQuestionEventBean) intent.getSerializableExtra("bankQuestionEventBean");
                    // Same pattern as the bank branch, but targets CardQuestionMainActivity.
                    Intent jumpIntent = new Intent(MainActivity.this, CardQuestionMainActivity.class);
                    jumpIntent.putExtra("bankQuestionEventBean", bankQuestionEventBean);
                    startActivity(jumpIntent);
                    mLocalBroadcastManager.sendBroadcast(new Intent("cn.com.melvonex.ebook.groupDiscussionClose"));
                    ScreenRecorder.getInstance().stopScreenService();

                } else if (intent.getAction().equals("cn.com.melvonex.ebook.padsharesocketconnectsuccess")) {
                    //平板推屏Socket连接成功,进入投屏选择方式
                    startActivity(new Intent(MainActivity.this, SelectionMethodActivity.class));

                } else if (intent.getAction().equals("cn.com.melvonex.ebook.padSharesocketdisconncation")) {
                    //平板推屏Socket断开
                    MediaEncoder mediaEncoder = MediaEncoder.getMediaEncoder();
                    if (mediaEncoder != null) {
                        mediaEncoder.stopScreen();
                    }
                    // After the encoder stops, the pad-share client closes and padstatussynclose
                    // is broadcast; the padclose branch below only stops the encoder and leaves
                    // the client open.
                    controller.getPadsharescreenClient().close();
                    mLocalBroadcastManager.sendBroadcast(new Intent("cn.com.melvonex.ebook.padstatussynclose"));

                } else if (intent.getAction().equals("cn.com.melvonex.ebook.padclose")) {
                    //平板关闭推屏
                    MediaEncoder mediaEncoder = MediaEncoder.getMediaEncoder();
                    // Stops only the encoder, leaving the socket and other screens untouched.
                    if (mediaEncoder != null) {
                        mediaEncoder.stopScreen();
                    }

                } else if (intent.getAction().equals("cn.com.melvonex.ebook.racequestionready")) {
                    //抢答题准备
                    Intent racejump = new Intent(MainActivity.this, RaceQuestionActivity.class);
                    // Status 44001 is the value used for the ready broadcast. The same activity is
                    // opened with 44002 and 44004 from the module-key handlers.
                    racejump.putExtra("status", 44001);
                    startActivity(racejump);

                } else if (intent.getAction().equals("cn.com.melvonex.ebook.pcsharescreenstart")) {
                    //PC推屏
                    FileUtils.writeFileToSD(DateUtils.getStringToday() + ":页面跳转 ");
                    // The play URL passes through unchanged; doPCTask's 41001 branch is one sender
                    // of this broadcast.
                    String playUrl = intent.getStringExtra("playUrl");
                    Intent pcsharescreen = new Intent(MainActivity.this, PcShareActivity.class);
                    pcsharescreen.putExtra("playUrl", playUrl);
                    startActivity(pcsharescreen);

                } else if (intent.getAction().equals("cn.com.melvonex.ebook.studentoffline")) {
                    //被挤下线
                    mLocalBroadcastManager.sendBroadcast(new Intent("cn.com.melvonex.ebook.offline"));
                    // Clearing isFreshConn stops onResume from reconnecting. disconnectBoxAndClose
                    // then turns off the socket's reconnect and closes it.
                    isFreshConn = false;
                    disconnectBoxAndClose();

                    // Built from the main_offline_dialog layout with the shared dialog style; it
                    // replaces any previous instance held in offLineDialog.
                    offLineDialog = new Dialog(MainActivity.this, R.style.dialog);
                    LayoutInflater inflater = getLayoutInflater();
                    View view_custom = inflater.inflate(R.layout.main_offline_dialog, null);
                    // Not cancelable, so its button is the only way out, and that button logs out
                    // and moves to a login screen.
                    offLineDialog.setCancelable(false);
                    offLineDialog.setContentView(view_custom);
                    Button dialog_offline = (Button) view_custom.findViewById(R.id.dialog_offline);
                    dialog_offline.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AccountUtils.getInstance().loginOut();
                            // The stored login mode picks the screen: 2 opens IpLoginActivity, and
                            // any other value, including the default 1, opens LoginActivity. All
                            // activities are then finished, so back cannot return here.
                            if (PreferencesUtils.getPreference(AppApplication.appApplication, PreferencesUtils.PREFERENCE_NAME, ENV.SP_LOGIN, 1) == 2) {
                                startActivity(new Intent(MainActivity.this, IpLoginActivity.class));
                            } else {
                                startActivity(new Intent(MainActivity.this, LoginActivity.class));
                            }
                            AppApplication.appApplication.finishAllActivity();
                        }
                    });
                    offLineDialog.show();
                    // outLine runs as soon as the dialog shows, before the user presses its
                    // button.
                    AppApplication.appApplication.outLine();

                } else if (intent.getAction().equals("cn.com.melvonex.ebook.groupinstructionstart")) {
                    //小组辅导
                    GroupInstructionStartBean bean = (GroupInstructionStartBean) intent.getSerializableExtra("groupInstructionStartBean");
                    // A missing bean starts nothing; the group count comes from getGroupSize.
                    if (bean != null) {
                        Intent groupIntent = new Intent(MainActivity.this, GroupInstructionActivity.class);
                        groupIntent.putExtra("groupNums", bean.getGroupSize());
                        startActivity(groupIntent);
                    }

                } else if (intent.getAction().equals("cn.com.melvonex.ebook.groupdiscussionstart")) {
                    //开启组间讨论页面
                    startActivity(new Intent(MainActivity.this, GroupDiscussionActivity.class));

                } else if (intent.getAction().equals("cn.com.melvonex.ebook.pcinclass")) {
                    //自动连接后，根据key判断进班与否
                    LoginPCBackBean loginPCBackBean = (LoginPCBackBean) intent.getSerializableExtra("loginPCBackBean");
                    // isSuccess chooses between entering class and giving up. On success, the
                    // switch entry hides, UDP receiving stops and the reply goes to
                    // fixPadCurrentStatus. On failure, reconnect is disabled, the JSON socket
                    // closes and UDP receiving resumes.
                    if (loginPCBackBean.isSuccess()) {
                        showSwitchClass(false);
                        // UDP receiving stops before the class state is applied, so no new
                        // connection attempt starts while in class.
                        padConnectCore.stopUdpReceive();
                        showTvInClass();
                        fixPadCurrentStatus(loginPCBackBean);
                    } else {
                        showSwitchClass(true);
                        showTvUnClass();
                        // Reconnect is switched off before the socket is closed, the same order
                        // disconnectBoxAndClose uses.
                        controller.getJsonSocketClient().setisOpenRenConn(false);
                        controller.getJsonSocketClient().close();
                        padConnectCore.startUdpReceive();
                    }

                } else if (intent.getAction().equals("cn.com.melvonex.ebook.pcleaveclass")) {
                    //pc端离开课堂，断开操作
                    showSwitchClass(true);
                    showTvUnClass();
                    // Unlike disconnectBoxAndClose, disconnectBox leaves the JSON socket open, so
                    // the connection stays up while the label shows 未上课.
                    disconnectBox();

                } else if (intent.getAction().equals("cn.com.melvonex.ebook.airClassStart")) {
                    //进入空中课堂
                    airClassBean = (AirClassBean) intent.getSerializableExtra("airClassBean");
                    // Only the prompt strip appears; the dialog itself is built when
                    // main_airroom_tv is tapped.
                    main_airroom_ll.setVisibility(View.VISIBLE);
                    perpareAirClass();

                } else if (intent.getAction().equals("cn.com.melvonex.ebook.airClassStop")) {
                    //退出空中课堂
                    disconnectBoxAndClose();
                    // After teardown, otherLoginFlow is started with the current account, the same
                    // call the wifi receiver makes when the wifi name changes.
                    padConnectCore.otherLoginFlow(account);

                } else if (intent.getAction().equals("cn.com.melvonex.ebook.sendfilelist")) {
                    //推送文件列表
                    FileListBean fileListBean = (FileListBean) intent.getSerializableExtra("sendFileList");
                    // Only the count and the first file name are shown. For example, three files
                    // named a, b and c show 3 and a. A null or empty list shows no dialog.
                    if (fileListBean.getFiles() != null && fileListBean.getFiles().size() > 0) {
                        int fileNum = fileListBean.getFiles().size();
                        String filename = fileListBean.getFiles().get(0);
                        showFileDialog(fileNum, filename);
                    }

                } else if (intent.getAction().equals("cn.com.melvonex.ebook.recallfilelist")) {
                    //推送文件撤回
                    if (fileDialog != null) {
                        // A recall dismisses the dialog only if it has been created and is
                        // showing; otherwise nothing happens.
                        if (fileDialog.isShowing()) {
                            fileDialog.dismiss();
                        }
                    }

                }
            }
        };
        // Registered with the local manager, so only broadcasts sent in-process through
        // mLocalBroadcastManager reach it.
        mLocalBroadcastManager.registerReceiver(mainActivity_Receiver, filter);

    }

    private void localLogin() {
        // Reloads the account so the packet carries the current user. It then sends key 40001 with
        // the user id, student number and socket group id as JSON.
        account = AccountUtils.getInstance().getLoginAccount();
        LoginPCBean loginPCBean = new LoginPCBean();
        loginPCBean.setKey(40001);
        loginPCBean.setUserId(account.getUserId());
        loginPCBean.setStudentNo(account.getStudentNo());
        loginPCBean.setSocketGroupId(account.getSocketGroupId());
        Packet packet = new Packet();
        // The JSON is framed with the packet header before sending; the same JSON, with a
        // timestamp, is also written to the SD log.
        packet.stringPacketWithHeader(GsonUtils.toJson(loginPCBean));
        FileUtils.writeFileToSD(DateUtils.getStringToday() + "socket连接成功-->" + GsonUtils.toJson(loginPCBean));
        // Sent through the controller's JSON socket client, the same client whose reconnect flag
        // the teardown methods switch off.
        controller.getJsonSocketClient().send(packet);

    }

    /**
     * 网络变化
     */
    private void initWifiStatusReceiver() {
        IntentFilter filter = new IntentFilter();
        // CONNECTIVITY_ACTION fires on any connectivity change, so onReceive reads the network
        // type afresh each time instead of relying on the intent extras.
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        wifiStatus_Receiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                // A network type of 1 is the wifi path; every other type, including none, goes to
                // the no-network branch at the end.
                if (NetUtils.getNetworkType(context) == 1) {
                    //wifi网络
                    main_wifi_img.setBackgroundResource(R.mipmap.main_inwifi);
                    // The raw name from getWifiSSIDName is logged and compared below; only the
                    // label shows the trimmed moveStr form.
                    String mWifiName = NetUtils.getWifiSSIDName(MainActivity.this);
                    FileUtils.writeFileToSD(DateUtils.getStringToday() + "wifi变化----当前wifi名称---》" + mWifiName);
                    Log.i("oywf", "wifi变化----当前wifi名称---》" + mWifiName);
                    // An empty name only sets isNotFrist, so the next broadcast with a name takes
                    // the reconnect path.
                    if (!TextUtils.isEmpty(mWifiName)) {
                        main_wifi_tv.setText(moveStr(mWifiName));
                        main_wifi_tv.setTextColor(Color.parseColor("#999999"));
                        wifi_setting.setVisibility(View.GONE);
                        account = AccountUtils.getInstance().getLoginAccount();
                        //非第一次获取wifi
                        if (isNotFrist) {
                            // UDP receiving stops first. A wifi name equal to the account's stored
                            // one reconnects directly, while a different name tears down the old
                            // connection and starts otherLoginFlow. For example, stored Lab-2 with
                            // new Lab-2 calls autoConnection, while new Lab-3 takes the teardown
                            // path.
                            padConnectCore.stopUdpReceive();
                            //判断当前wifi是否是同一个wifi=>account.getWifiName()
                            if (mWifiName.equals(account.getWifiName())) {
                                //wifi一致
                                Log.i("oywf", "wifi与之前一致，autoConnection");
                                padConnectCore.autoConnection(account);

                            } else {
                                //wifi不一致
                                Log.i("oywf", "wifi与之前不一致，otherLoginFlow");
                                disconnectBoxAndClose();
                                padConnectCore.otherLoginFlow(account);
                            }

                        } else {
                            //第一次获取wifi不做操作
                            isNotFrist = true;
                        }

                    } else {
                        //未获取到wifi名称
                        isNotFrist = true;

                    }
                } else {
                    // Any non-wifi type is drawn as no network, marks the first reading as used,
                    // and broadcasts padsharescreenstop to end screen pushing.
                    showTvNoNet();
                    isNotFrist = true;
                    //断网后关闭推屏
                    mLocalBroadcastManager.sendBroadcast(new Intent("cn.com.melvonex.ebook.padsharescreenstop"));
                }
            }
        };
        // Registered on the context rather than the local manager, because connectivity changes
        // come from the system.
        registerReceiver(wifiStatus_Receiver, filter);
    }

    /**
     * Drops the first and last characters. For example, Lab wrapped in double quotes, five
     * characters, becomes Lab through substring(1, 4). Callers pass only non-empty names, and the
     * input needs at least two characters.
     */
    public String moveStr(String str) {
        return str.substring(1, str.length() - 1);
    }

    /**
     * One listener serves all home views. Most branches log a StatService event with a label and a
     * count of 1 before opening their screen.
     */
    NoDoubleClickListener listener = new NoDoubleClickListener() {

        @Override
        protected void onNoDoubleClick(View v) {
            // main_more_layout opens ThirdAppActivity without logging an event; every other
            // screen-opening case logs one first.
            switch (v.getId()) {
                case R.id.home_preview:
                    StatService.onEvent(MainActivity.this, "home_preview", "预习", 1);
                    Intent intent = new Intent(MainActivity.this, PreviewListActivity.class);
                    startActivity(intent);
                    break;
                case R.id.home_homework:
                    StatService.onEvent(MainActivity.this, "home_homework", "作业", 1);
                    startActivity(new Intent(MainActivity.this, HomeworkListActivity.class));
                    break;
                case R.id.home_review:
                    StatService.onEvent(MainActivity.this, "home_review", "复习", 1);
                    startActivity(new Intent(MainActivity.this, ReviewActivity.class));
                    break;
                case R.id.main_more_layout:
                    startActivity(new Intent(MainActivity.this, ThirdAppActivity.class));

                    break;
                case R.id.main_class_tv:
                    if (NetUtils.isNetworkAvailable(MainActivity.this)) {
                        // Manual reconnect runs only when a network is available and the JSON
                        // socket reports that it needs a connection. isShowToast is then set, so
                        // the next success or disconnection broadcast shows a toast.
                        if (controller.getJsonSocketClient().isNeedConn()) {
                            isShowToast = true;
                            padConnectCore.otherLoginFlow(account);
                        }
                    }
                    break;
                case R.id.home_class_resource:
                    StatService.onEvent(MainActivity.this, "home_class_resource", "课堂", 1);
                    startActivity(new Intent(MainActivity.this, ClassResourceMainActivity.class));
                    break;
                case R.id.home_message:
                    StatService.onEvent(MainActivity.this, "home_analysis", "学情分析", 1);
                    startActivity(new Intent(MainActivity.this, StudyAnalysisActivity.class));
                    break;
                case R.id.more_layout_personal_layout:
                    StatService.onEvent(MainActivity.this, "home_personal", "个人中心", 1);
                    startActivity(new Intent(MainActivity.this, PersonalActivity.class));
                    break;
                // The wifi icon, label and settings link share one case, which opens the system
                // wifi settings through NetUtils.
                case R.id.main_wifi_img:
                case R.id.main_wifi_tv:
                case R.id.wifi_setting:
                    StatService.onEvent(MainActivity.this, "wifi_setting", "wifi设置", 1);
                    NetUtils.jumpToWifiSetting(MainActivity.this);
                    break;
                case R.id.switch_class_layout:
                    // Looks up the stored wifi record by the account's wifi name and username. No
                    // record, or an empty school_url, opens InputIpActivity; otherwise
                    // SwitchClassActivity opens. Both branches log the same StatService event.
                    tWifiIpInfo = itWifiIpInfoService.findWifiIpInfoByWifiName(account.getWifiName(), account.getJ_username());
                    if (tWifiIpInfo == null || TextUtils.isEmpty(tWifiIpInfo.getSchool_url())) {
                        StatService.onEvent(MainActivity.this, "switch_class", "切换教室点击", 1);
                        startActivity(new Intent(MainActivity.this, InputIpActivity.class));
                    } else {
                        StatService.onEvent(MainActivity.this, "switch_class", "切换教室点击", 1);
                        startActivity(new Intent(MainActivity.this, SwitchClassActivity.class));
                    }
                    break;
                case R.id.main_airroom_tv:
                    airClassroomDialogShow();
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * Time of the last back press that showed the exit toast. It starts at 0, so the first press
     * is always more than WAIT_TIME after it.
     */
    private long TOUCH_TIME = 0;
    /**
     * Window for the second back press, in milliseconds. Presses at 10,000 and 11,500 exit, since
     * 1,500 is under 2,000. A second press at 12,500 instead restarts the window.
     */
    private static final long WAIT_TIME = 2000l;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Stays true for HOME and BACK, so both keys are reported as handled; only other keys take
        // super's answer.
        boolean flag = true;
        switch (keyCode) {
            // HOME is consumed: flag stays true and super is not called.
            case KeyEvent.KEYCODE_HOME:
                break;
            case KeyEvent.KEYCODE_BACK:
                // While ENV.isControl is true, back is swallowed with no toast and no exit, and
                // true is still returned.
                if (!ENV.isControl) {
                    if ((System.currentTimeMillis() - TOUCH_TIME) < WAIT_TIME) {
                        // Exiting tears down the box connection before finish, so the socket and
                        // services are stopped before the screen closes.
                        disconnectBoxAndClose();
                        finish();
                    } else {
                        TOUCH_TIME = System.currentTimeMillis();
                        Toast.makeText(this, "再按一次退出应用", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            default:
                // Every key other than HOME and BACK falls through to the base class.
                flag = super.onKeyDown(keyCode, event);
                break;
        }

        return flag;
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Paired with StatService.onResume in onResume for page statistics.
        StatService.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels pending OkGo requests tagged with this activity, including the update check and
        // the three question fetches.
        OkGo.getInstance().cancelTag(this);
        // Each receiver is removed through the same manager it was registered with: local for the
        // app actions, the context for connectivity.
        mLocalBroadcastManager.unregisterReceiver(mainActivity_Receiver);
        unregisterReceiver(wifiStatus_Receiver);
        OkGo.getInstance().cancelTag(this);
        // UDP resources are released first; disconnectBoxAndClose then closes the sockets and
        // stops the services.
        padConnectCore.releaseUdpReceive();
        disconnectBoxAndClose();


    }

    /**
     * 进班成功后执行的流程
     */
    public void fixPadCurrentStatus(LoginPCBackBean loginPCBackBean) {
        // A null reply does nothing at all, including the grouping check.
        if (loginPCBackBean != null) {
            // When the class is grouping, module keys other than 46004 and 40000 start the
            // discussion service. Those two keys instead broadcast groupdiscussionstart, which
            // this screen's receiver turns into GroupDiscussionActivity.
            if (loginPCBackBean.isGrouping()) {
                if (loginPCBackBean.getModuleKey() != 46004
                        && loginPCBackBean.getModuleKey() != 40000) {
                    GroupDiscussion.getInstance().startDiscussionService();
                } else {
                    mLocalBroadcastManager.sendBroadcast(new Intent("cn.com.melvonex.ebook.groupdiscussionstart"));
                }
            }

            // Compares the tablet's stored state with the reply's module key. A match means the
            // module is resynced in place. A mismatch may close the current screen and then runs
            // doPCTask. For example, stored 42005 with reply 42005 takes the first path, while
            // stored 40000 with reply 41001 takes the second.
            if (ENV.padCurrentState == loginPCBackBean.getModuleKey()) {
                //与平板状态一致
                if (loginPCBackBean.getModuleKey() == 41001
                        || loginPCBackBean.getModuleKey() == 41002
                        || loginPCBackBean.getModuleKey() == 44001
                        || loginPCBackBean.getModuleKey() == 44002
                        || loginPCBackBean.getModuleKey() == 44004
                        || loginPCBackBean.getModuleKey() == 44005
                        || loginPCBackBean.getModuleKey() == 46001
                        || loginPCBackBean.getModuleKey() == 46003
                        || loginPCBackBean.getModuleKey() == 46004
                        || loginPCBackBean.getModuleKey() == 46005
                        || loginPCBackBean.getModuleKey() == 46006
                        || loginPCBackBean.getModuleKey() == 46007
                        || loginPCBackBean.getModuleKey() == 44006
                        || loginPCBackBean.getModuleKey() == 44007
                        || loginPCBackBean.getModuleKey() == 40008
                        || loginPCBackBean.getModuleKey() == 40000
                ) {
                    // Keys in this list broadcast padstatussynclose even though the state matches.
                    // The question keys 42001, 42003 and 42005 and the lock keys 45001 and 45002
                    // are not in the list and are handled below.
                    mLocalBroadcastManager.sendBroadcast(new Intent("cn.com.melvonex.ebook.padstatussynclose"));
                }
                // Here padCurrentState equals the module key, so checking it is the same as
                // checking the key. For the three question keys, a stored summary for this user
                // and token sends only the count settings through updatecounttype. No stored
                // summary closes the current screen and fetches the questions instead.
                if (ENV.padCurrentState == 42005) {
                    //1.判断当前数据库有无答案
                    BankQuestionEventBean bankQuestionEventBean = GsonUtils.jsonToBean(loginPCBackBean.getModuleBean(), BankQuestionEventBean.class);
                    if (bankQuestionEventBean != null) {
                        // The lookup uses the user id and the event token, the same pair the save
                        // methods write.
                        TResourceSummary tResourceSummary = resourceSummaryService.queryFromDBbyToken(account.getUserId(), bankQuestionEventBean.getToken());
                        if (tResourceSummary == null) {
                            mLocalBroadcastManager.sendBroadcast(new Intent("cn.com.melvonex.ebook.padstatussynclose"));
                            getBankQuestionFromNet(bankQuestionEventBean);
                        } else {
                            // ScreenShotTime carries only the count type and count time taken from
                            // the event bean.
                            ScreenShotTime screenShotTime = new ScreenShotTime();
                            screenShotTime.setQues_count_type(bankQuestionEventBean.getQues_count_type());
                            screenShotTime.setQues_count_time(bankQuestionEventBean.getQues_count_time());
                            Intent intent = new Intent("cn.com.melvonex.ebook.updatecounttype");
                            intent.putExtra("screenShotTime", screenShotTime);
                            mLocalBroadcastManager.sendBroadcast(intent);
                        }
                    }

                } else if (ENV.padCurrentState == 42001) {
                    //1.判断当前数据库有无答案
                    BankQuestionEventBean bankQuestionEventBean = GsonUtils.jsonToBean(loginPCBackBean.getModuleBean(), BankQuestionEventBean.class);
                    if (bankQuestionEventBean != null) {
                        TResourceSummary tResourceSummary = resourceSummaryService.queryFromDBbyToken(account.getUserId(), bankQuestionEventBean.getToken());
                        if (tResourceSummary == null) {
                            mLocalBroadcastManager.sendBroadcast(new Intent("cn.com.melvonex.ebook.padstatussynclose"));
                            getScreenShotQuetionFromNet(bankQuestionEventBean);
                        } else {
                            ScreenShotTime screenShotTime = new ScreenShotTime();
                            screenShotTime.setQues_count_type(bankQuestionEventBean.getQues_count_type());
                            screenShotTime.setQues_count_time(bankQuestionEventBean.getQues_count_time());
                            Intent intent = new Intent("cn.com.melvonex.ebook.updatecounttype");
                            intent.putExtra("screenShotTime", screenShotTime);
                            mLocalBroadcastManager.sendBroadcast(intent);
                        }
                    }

                } else if (ENV.padCurrentState == 42003) {
                    //1.判断当前数据库有无答案
                    BankQuestionEventBean bankQuestionEventBean = GsonUtils.jsonToBean(loginPCBackBean.getModuleBean(), BankQuestionEventBean.class);
                    if (bankQuestionEventBean != null) {
                        TResourceSummary tResourceSummary = resourceSummaryService.queryFromDBbyToken(account.getUserId(), bankQuestionEventBean.getToken());
                        if (tResourceSummary == null) {
                            mLocalBroadcastManager.sendBroadcast(new Intent("cn.com.melvonex.ebook.padstatussynclose"));
                            getCardQuestionsFromNet(bankQuestionEventBean);
                        } else {
                            ScreenShotTime screenShotTime = new ScreenShotTime();
                            screenShotTime.setQues_count_type(bankQuestionEventBean.getQues_count_type());
                            screenShotTime.setQues_count_time(bankQuestionEventBean.getQues_count_time());
                            Intent intent = new Intent("cn.com.melvonex.ebook.updatecounttype");
                            intent.putExtra("screenShotTime", screenShotTime);
                            mLocalBroadcastManager.sendBroadcast(intent);
                        }
                    }

                } else if (ENV.padCurrentState == 45001) {
                    //锁屏
                    ENV.padCurrentState = 45001;
                    // Starts the lock screen service again after the reconnect; the assignment
                    // above it keeps the state at 45001.
                    Lockscreen.getInstance().startLockscreenService();

                } else if (ENV.padCurrentState == 45002) {
                    // Stops the lock screen, resets the state to 40000 and closes any module
                    // screen. doPCTask's 45002 branch does the same steps, but broadcasts before
                    // resetting.
                    Lockscreen.getInstance().stopLockscreenService();
                    ENV.padCurrentState = 40000;
                    mLocalBroadcastManager.sendBroadcast(new Intent("cn.com.melvonex.ebook.padstatussynclose"));

                } else if (loginPCBackBean.getModuleKey() == 44001) {
                    //抢答準備
                    EventBaseBean eventBaseBean = GsonUtils.jsonToBean(loginPCBackBean.getModuleBean(), EventBaseBean.class);
                    // The parsed bean is only checked for null and its fields are unused. The
                    // ready broadcast reaches this screen's receiver, which opens
                    // RaceQuestionActivity with status 44001.
                    if (eventBaseBean != null) {
                        //发送广播 prepare！
                        Intent intent = new Intent("cn.com.melvonex.ebook.racequestionready");
                        mLocalBroadcastManager.sendBroadcast(intent);
                    }
                } else if (loginPCBackBean.getModuleKey() == 44002) {
                    //抢答Go
                    EventBaseBean eventBaseBean = GsonUtils.jsonToBean(loginPCBackBean.getModuleBean(), EventBaseBean.class);
                    // 44002 opens RaceQuestionActivity directly with that status; no broadcast is
                    // sent.
                    if (eventBaseBean != null) {
                        Intent racejump = new Intent(this, RaceQuestionActivity.class);
                        racejump.putExtra("status", 44002);
                        startActivity(racejump);
                    }
                } else if (loginPCBackBean.getModuleKey() == 44004) {
                    //抢答end
                    RaceQuestionBean raceQuestionBean = GsonUtils.jsonToBean(loginPCBackBean.getModuleBean(), RaceQuestionBean.class);
                    // 44004 passes the parsed race result to RaceQuestionActivity along with the
                    // status.
                    if (raceQuestionBean != null) {
                        Intent racejump = new Intent(this, RaceQuestionActivity.class);
                        racejump.putExtra("status", 44004);
                        racejump.putExtra("raceQuestionBean", raceQuestionBean);
                        startActivity(racejump);
                    }

                } else if (loginPCBackBean.getModuleKey() == 46001) {
                    //小组辅导
                    GroupInstructionStartBean bean = GsonUtils.jsonToBean(loginPCBackBean.getModuleBean(), GroupInstructionStartBean.class);
                    // Same as the groupinstructionstart broadcast branch, but the bean is parsed
                    // from moduleBean.
                    if (bean != null) {
                        Intent groupIntent = new Intent(this, GroupInstructionActivity.class);
                        groupIntent.putExtra("groupNums", bean.getGroupSize());
                        startActivity(groupIntent);
                    }
                } else if (loginPCBackBean.getModuleKey() == 47005) {
                    //进入空中课堂
                    airClassBean = GsonUtils.jsonToBean(loginPCBackBean.getModuleBean(), AirClassBean.class);
                    // 47005 shows the air classroom prompt when the bean parses; the dialog waits
                    // for a tap on main_airroom_tv.
                    if (airClassBean != null) {
                        main_airroom_ll.setVisibility(View.VISIBLE);
                        perpareAirClass();
                    }

                } else if (loginPCBackBean.getModuleKey() == 47006) {
                    //退出空中课堂
                    disconnectBoxAndClose();
                    // This branch does not clear isInAirClassroom or hide the strip itself;
                    // disconnectBoxAndClose does both when either air flag is set.
                    padConnectCore.otherLoginFlow(account);
                } else if (loginPCBackBean.getModuleKey() == 44006) {
                    //随机点名进入
                    RaceQuestionBean raceQuestionBean = GsonUtils.jsonToBean(loginPCBackBean.getModuleBean(), RaceQuestionBean.class);
                    // 44006 opens RandomPickActivity and also broadcasts randompickresult carrying
                    // the same bean.
                    if (raceQuestionBean != null) {
                        Intent racejump = new Intent(this, RandomPickActivity.class);
                        racejump.putExtra("status", 44006);
                        racejump.putExtra("randomPickSuccess", raceQuestionBean);
                        startActivity(racejump);
                        Intent intentBroadcast = new Intent("cn.com.melvonex.ebook.randompickresult");
                        intentBroadcast.putExtra("randomPickSuccess", raceQuestionBean);
                        mLocalBroadcastManager.sendBroadcast(intentBroadcast);
                    }
                } else if (loginPCBackBean.getModuleKey() == 48001) {
                    //推送文件列表
                    FileListBean fileListBean = GsonUtils.jsonToBean(loginPCBackBean.getModuleBean(), FileListBean.class);
                    // Same display rule as the sendfilelist broadcast: the count plus the first
                    // file name, and nothing for an empty list.
                    if (fileListBean.getFiles() != null && fileListBean.getFiles().size() > 0) {
                        int fileNum = fileListBean.getFiles().size();
                        String filename = fileListBean.getFiles().get(0);
                        showFileDialog(fileNum, filename);
                    }
                } else if (loginPCBackBean.getModuleKey() == 42008) {

                    // 42008 and 42007 only relay cancelanswerquestion and stopanswerquestion; no
                    // state changes here.
                    mLocalBroadcastManager.sendBroadcast(new Intent("cn.com.melvonex.ebook.cancelanswerquestion"));
                } else if (loginPCBackBean.getModuleKey() == 42007) {

                    mLocalBroadcastManager.sendBroadcast(new Intent("cn.com.melvonex.ebook.stopanswerquestion"));
                }
            } else {
                //与平板状态不一致
                if (ENV.padCurrentState == 41001
                        || ENV.padCurrentState == 41002
                        || ENV.padCurrentState == 44001
                        || ENV.padCurrentState == 44002
                        || ENV.padCurrentState == 44004
                        || ENV.padCurrentState == 44005
                        || ENV.padCurrentState == 46001
                        || ENV.padCurrentState == 46003
                        || ENV.padCurrentState == 46004
                        || ENV.padCurrentState == 46005
                        || ENV.padCurrentState == 46006
                        || ENV.padCurrentState == 46007
                        || ENV.padCurrentState == 44006
                        || ENV.padCurrentState == 44007
                        || ENV.padCurrentState == 40008
                        || ENV.padCurrentState == 40000
                        ) {
                    // When the stored state is in this list, its screen is closed with
                    // padstatussynclose before the new module starts. Stored states outside the
                    // list, such as the question keys, get no close broadcast.
                    mLocalBroadcastManager.sendBroadcast(new Intent("cn.com.melvonex.ebook.padstatussynclose"));
                }
                // doPCTask acts on the reply's module key, not on the stored state.
                doPCTask(loginPCBackBean);
            }
        }
    }

    /**
     * Starts the module named by the reply's key from scratch. Each branch parses moduleBean into
     * the type that key uses, and a parse yielding null skips the branch. Keys not listed do
     * nothing.
     */
    private void doPCTask(LoginPCBackBean loginPCBackBean) {
        // 41001 relays the play URL through pcsharescreenstart, which this screen's receiver turns
        // into PcShareActivity.
        if (loginPCBackBean.getModuleKey() == 41001) {
            //pc端开始推屏
            PcShareScreenEventBean pcShareScreenEventBean = GsonUtils.jsonToBean(loginPCBackBean.getModuleBean(), PcShareScreenEventBean.class);
            if (pcShareScreenEventBean != null) {
                Intent intent = new Intent("cn.com.melvonex.ebook.pcsharescreenstart");
                intent.putExtra("playUrl", pcShareScreenEventBean.getPlayUrl());
                mLocalBroadcastManager.sendBroadcast(intent);
            }

        } else if (loginPCBackBean.getModuleKey() == 41002) {
            //pc端结束推屏
            Intent intent = new Intent("cn.com.melvonex.ebook.pcsharescreenstop");
            // 41002 only broadcasts pcsharescreenstop and leaves the stored state as it is.
            mLocalBroadcastManager.sendBroadcast(intent);

        } else if (loginPCBackBean.getModuleKey() == 44001) {
            //抢答準備
            EventBaseBean eventBaseBean = GsonUtils.jsonToBean(loginPCBackBean.getModuleBean(), EventBaseBean.class);
            if (eventBaseBean != null) {
                Intent intent = new Intent("cn.com.melvonex.ebook.racequestionready");
                mLocalBroadcastManager.sendBroadcast(intent);
            }

        } else if (loginPCBackBean.getModuleKey() == 44002) {
            //抢答GO
            EventBaseBean eventBaseBean = GsonUtils.jsonToBean(loginPCBackBean.getModuleBean(), EventBaseBean.class);
            if (eventBaseBean != null) {
                Intent racejump = new Intent(this, RaceQuestionActivity.class);
                racejump.putExtra("status", 44002);
                startActivity(racejump);
            }

        } else if (loginPCBackBean.getModuleKey() == 44004) {
            // 抢答END
            RaceQuestionBean raceQuestionBean = GsonUtils.jsonToBean(loginPCBackBean.getModuleBean(), RaceQuestionBean.class);
            if (raceQuestionBean != null) {
                Intent racejump = new Intent(this, RaceQuestionActivity.class);
                racejump.putExtra("status", 44004);
                racejump.putExtra("raceQuestionBean", raceQuestionBean);
                startActivity(racejump);
            }

        } else if (loginPCBackBean.getModuleKey() == 45001) {
            //开启锁屏服务
            ENV.padCurrentState = 45001;
            // The state is recorded before the service starts, so a later reply with 45001 takes
            // the matching-state path in fixPadCurrentStatus.
            Lockscreen.getInstance().startLockscreenService();

        } else if (loginPCBackBean.getModuleKey() == 45002) {
            //解锁，全关操作
            Lockscreen.getInstance().stopLockscreenService();
            mLocalBroadcastManager.sendBroadcast(new Intent("cn.com.melvonex.ebook.padstatussynclose"));
            // Reset to 40000 after unlocking, the same value used on disconnect.
            ENV.padCurrentState = 40000;

        } else if (loginPCBackBean.getModuleKey() == 42005) {
            //题库
            BankQuestionEventBean bankQuestionEventBean = GsonUtils.jsonToBean(loginPCBackBean.getModuleBean(), BankQuestionEventBean.class);
            if (bankQuestionEventBean != null) {
                // With no stored summary for this token, the questions are fetched and stored, and
                // the fetch's broadcast opens the bank screen. With a stored summary,
                // QuestionAnswerBgActivity opens with the event, unlike fixPadCurrentStatus, which
                // only sends updatecounttype.
                TResourceSummary tResourceSummary = resourceSummaryService.queryFromDBbyToken(account.getUserId(), bankQuestionEventBean.getToken());
                if (tResourceSummary == null) {
                    mLocalBroadcastManager.sendBroadcast(new Intent("cn.com.melvonex.ebook.padstatussynclose"));
                    getBankQuestionFromNet(bankQuestionEventBean);
                } else {
                    Intent jumpIntent = new Intent(this, QuestionAnswerBgActivity.class);
                    jumpIntent.putExtra("bankQuestionEventBean", bankQuestionEventBean);
                    startActivity(jumpIntent);
                }
            }

        } else if (loginPCBackBean.getModuleKey() == 42001) {
            //试卷
            BankQuestionEventBean bankQuestionEventBean = GsonUtils.jsonToBean(loginPCBackBean.getModuleBean(), BankQuestionEventBean.class);
            if (bankQuestionEventBean != null) {
                // Same stored-or-not split as 42005, but the fetch parses a
                // ScreenShotQuestionListBean and the answer screen is chosen by the first
                // question's type.
                TResourceSummary tResourceSummary = resourceSummaryService.queryFromDBbyToken(account.getUserId(), bankQuestionEventBean.getToken());
                if (tResourceSummary == null) {
                    mLocalBroadcastManager.sendBroadcast(new Intent("cn.com.melvonex.ebook.padstatussynclose"));
                    getScreenShotQuetionFromNet(bankQuestionEventBean);
                } else {
                    Intent jumpIntent = new Intent(this, QuestionAnswerBgActivity.class);
                    jumpIntent.putExtra("bankQuestionEventBean", bankQuestionEventBean);
                    startActivity(jumpIntent);
                }
            }

        } else if (loginPCBackBean.getModuleKey() == 42003) {
            //抢答卡题_跳转
            BankQuestionEventBean bankQuestionEventBean = GsonUtils.jsonToBean(loginPCBackBean.getModuleBean(), BankQuestionEventBean.class);
            if (bankQuestionEventBean != null) {
                // Same split again, with the fetch leading to CardQuestionMainActivity through the
                // cardquestionjump broadcast.
                TResourceSummary tResourceSummary = resourceSummaryService.queryFromDBbyToken(account.getUserId(), bankQuestionEventBean.getToken());
                if (tResourceSummary == null) {
                    mLocalBroadcastManager.sendBroadcast(new Intent("cn.com.melvonex.ebook.padstatussynclose"));
                    getCardQuestionsFromNet(bankQuestionEventBean);
                } else {
                    Intent jumpIntent = new Intent(this, QuestionAnswerBgActivity.class);
                    jumpIntent.putExtra("bankQuestionEventBean", bankQuestionEventBean);
                    startActivity(jumpIntent);
                }
            }

        } else if (loginPCBackBean.getModuleKey() == 46001) {
            //小组辅导
            GroupInstructionStartBean bean = GsonUtils.jsonToBean(loginPCBackBean.getModuleBean(), GroupInstructionStartBean.class);
            // Same handling as the 46001 branch in fixPadCurrentStatus.
            if (bean != null) {
                Intent groupIntent = new Intent(this, GroupInstructionActivity.class);
                groupIntent.putExtra("groupNums", bean.getGroupSize());
                startActivity(groupIntent);
            }

        } else if (loginPCBackBean.getModuleKey() == 47005) {
            //进入空中课堂
            airClassBean = GsonUtils.jsonToBean(loginPCBackBean.getModuleBean(), AirClassBean.class);
            // The bean replaces the field even when it is null, and the prompt shows only for a
            // non-null bean.
            if (airClassBean != null) {
                main_airroom_ll.setVisibility(View.VISIBLE);
                perpareAirClass();
            }

        } else if (loginPCBackBean.getModuleKey() == 47006) {
            //退出空中课堂
            disconnectBoxAndClose();
            // Unlike the matching-state branch, this one clears isInAirClassroom and hides the
            // strip itself before starting otherLoginFlow.
            ENV.isInAirClassroom = false;
            main_airroom_ll.setVisibility(View.GONE);
            padConnectCore.otherLoginFlow(account);

        } else if (loginPCBackBean.getModuleKey() == 44006) {
            //随机点名进入
            RaceQuestionBean raceQuestionBean = GsonUtils.jsonToBean(loginPCBackBean.getModuleBean(), RaceQuestionBean.class);
            // Same as the 44006 branch in fixPadCurrentStatus: opens the screen, then broadcasts
            // the result.
            if (raceQuestionBean != null) {
                Intent racejump = new Intent(this, RandomPickActivity.class);
                racejump.putExtra("status", 44006);
                racejump.putExtra("randomPickSuccess", raceQuestionBean);
                startActivity(racejump);
                Intent intentBroadcast = new Intent("cn.com.melvonex.ebook.randompickresult");
                intentBroadcast.putExtra("randomPickSuccess", raceQuestionBean);
                mLocalBroadcastManager.sendBroadcast(intentBroadcast);
            }

        } else if (loginPCBackBean.getModuleKey() == 42008) {

            // Relays only; nothing else changes.
            mLocalBroadcastManager.sendBroadcast(new Intent("cn.com.melvonex.ebook.cancelanswerquestion"));
        } else if (loginPCBackBean.getModuleKey() == 42007) {

            mLocalBroadcastManager.sendBroadcast(new Intent("cn.com.melvonex.ebook.stopanswerquestion"));

        }
    }

    /**
     * 从网络请求试卷,并存入数据库,同时跳转到试卷答题卡界面
     */
    private void getScreenShotQuetionFromNet(BankQuestionEventBean bankQuestionEventBean) {
        // Requests the paper by test id with isAppLogon set to true, tagged with this activity so
        // onDestroy can cancel it. On success with a non-empty list, the paper is stored under the
        // event token, and screenshotquesionjump carries both beans to this screen's receiver.
        OkGo.get(HttpAPI.getInstance().getGet_BankQuestion_List())
                .params("isAppLogon", "true")
                .params("testId", bankQuestionEventBean.getTest_id())
                .tag(this)
                .execute(new JsonCallback<ScreenShotQuestionListBean>(ScreenShotQuestionListBean.class) {
                    @Override
                    public void onSuccess(ScreenShotQuestionListBean screenShotQuestionListBean, Call call, Response response) {
                        // A null bean or an empty question list does nothing: no save and no
                        // broadcast.
                        if (screenShotQuestionListBean != null && screenShotQuestionListBean.getQuestionList() != null
                                && screenShotQuestionListBean.getQuestionList().size() > 0) {
                            //1.更新试卷
                            saveScreenShotResourceToDB(screenShotQuestionListBean, bankQuestionEventBean.getToken());

                            //2.发送广播
                            Intent intent = new Intent("cn.com.melvonex.ebook.screenshotquesionjump");
                            // Saving happens before the broadcast, so a later reconnect finds the
                            // summary by token and skips refetching.
                            intent.putExtra("bankQuestionEventBean", bankQuestionEventBean);
                            intent.putExtra("screenShotQuestionListBean", screenShotQuestionListBean);
                            mLocalBroadcastManager.sendBroadcast(intent);
                        }

                    }

                });
    }

    /**
     * 题库_请求题库,并存入数据库,同时跳转到试卷答题卡界面
     *
     * @param bankQuestionEventBean
     */
    private void getBankQuestionFromNet(BankQuestionEventBean bankQuestionEventBean) {
        // Same endpoint and parameters as the paper fetch, but parsed as a BankQuestionListBean.
        // There is no list check before saving, and the broadcast carries only the event bean.
        OkGo.get(HttpAPI.getInstance().getGet_BankQuestion_List())
                .params("isAppLogon", "true")
                .params("testId", bankQuestionEventBean.getTest_id())
                .tag(this)
                .execute(new JsonCallback<BankQuestionListBean>(BankQuestionListBean.class) {
                    @Override
                    public void onSuccess(BankQuestionListBean bankQuestionListBean, Call call, Response response) {
                        //1.更新试卷
                        saveBankQuestionToTRescource(bankQuestionListBean, bankQuestionEventBean.getToken());

                        //2.发送广播
                        Intent intent = new Intent("cn.com.melvonex.ebook.bankquestionjump");
                        // The receiver opens BankQuestionMainActivity from this broadcast.
                        intent.putExtra("bankQuestionEventBean", bankQuestionEventBean);
                        mLocalBroadcastManager.sendBroadcast(intent);

                    }

                });
    }

    /**
     * 抢答卡题_请求题库,并存入数据库,同时跳转到试卷答题卡界面
     *
     * @param bankQuestionEventBean
     */
    private void getCardQuestionsFromNet(BankQuestionEventBean bankQuestionEventBean) {
        // Same endpoint again, parsed as a CardQuestionListBean. On success it is stored, and
        // cardquestionjump opens CardQuestionMainActivity through this screen's receiver.
        OkGo.get(HttpAPI.getInstance().getGet_BankQuestion_List())
                .params("isAppLogon", "true")
                .params("testId", bankQuestionEventBean.getTest_id())
                .tag(this)
                .execute(new JsonCallback<CardQuestionListBean>(CardQuestionListBean.class) {
                    @Override
                    public void onSuccess(CardQuestionListBean cardQuestionListBean, Call call, Response response) {
                        //1.更新试卷
                        saveCardQuestionToTRescource(cardQuestionListBean, bankQuestionEventBean.getToken());

                        //2.发送广播
                        Intent intent = new Intent("cn.com.melvonex.ebook.cardquestionjump");
                        // Only the event bean travels; the card screen works from the stored copy.
                        intent.putExtra("bankQuestionEventBean", bankQuestionEventBean);
                        mLocalBroadcastManager.sendBroadcast(intent);

                    }

                });
    }

    /**
     * 单选题_插入资源到数据库
     *
     * @param bean
     */
    private void saveScreenShotResourceToDB(ScreenShotQuestionListBean bean, String token) {

        // Each question's own answer is cleared to an empty string and done is set to 0 before the
        // whole bean is serialized, so the stored JSON starts unanswered. A null bean stores
        // nothing.
        if (bean != null) {
            ArrayList<BankQuestionBean> beanArrayList = bean.getQuestionList();
            for (BankQuestionBean bankQuestionBean : beanArrayList) {
                bankQuestionBean.setQues_my_answer("");
                bankQuestionBean.setDone(0);
            }

            // One summary row per paper. The user id and token are the pair queryFromDBbyToken
            // searches by, and ques_rate starts empty.
            TResourceSummary tResourceSummary = new TResourceSummary();
            tResourceSummary.setUser_id(account.getUserId());
            tResourceSummary.setToken(token);
            tResourceSummary.setSubject_type(bean.getSubject_type());
            tResourceSummary.setSubject_name(bean.getSubject_name());
            tResourceSummary.setQues_name(bean.getTest_name());
            tResourceSummary.setQues_rate("");
            tResourceSummary.setQuestion_type(bean.getQuestion_type());
            tResourceSummary.setCreate_time(bean.getCreate_time());
            tResourceSummary.setQues_id(bean.getTest_id());
            //题目和答案,答题记录
            tResourceSummary.setQues_cotent(GsonUtils.toJson(bean));

            resourceSummaryService.insertRescource(tResourceSummary);


        }
    }

    /**
     * 题库_插入资源到数据库
     *
     * @param bankQuestionListBean
     */
    private void saveBankQuestionToTRescource(BankQuestionListBean bankQuestionListBean, String token) {

        // Same reset and row layout as the paper save, applied to a bank list.
        if (bankQuestionListBean != null) {
            ArrayList<BankQuestionBean> beanArrayList = bankQuestionListBean.getQuestionList();
            for (BankQuestionBean bankQuestionBean : beanArrayList) {
                bankQuestionBean.setQues_my_answer("");
                bankQuestionBean.setDone(0);
            }

            // The fields match saveScreenShotResourceToDB, so all three kinds are found by the
            // same token lookup.
            TResourceSummary tResourceSummary = new TResourceSummary();
            tResourceSummary.setUser_id(account.getUserId());
            tResourceSummary.setToken(token);
            tResourceSummary.setQues_id(bankQuestionListBean.getTest_id());
            tResourceSummary.setQuestion_type(bankQuestionListBean.getQuestion_type());
            tResourceSummary.setQues_name(bankQuestionListBean.getTest_name());
            tResourceSummary.setQues_rate("");

            tResourceSummary.setSubject_name(bankQuestionListBean.getSubject_name());
            tResourceSummary.setCreate_time(bankQuestionListBean.getCreate_time());
            tResourceSummary.setSubject_type(bankQuestionListBean.getSubject_type());
            //题目和答案,答题记录
            tResourceSummary.setQues_cotent(GsonUtils.toJson(bankQuestionListBean));

            resourceSummaryService.insertRescource(tResourceSummary);


        }
    }

    /**
     * 抢答卡题_插入资源到数据库
     *
     * @param cardQuestionListBean
     */
    private void saveCardQuestionToTRescource(CardQuestionListBean cardQuestionListBean, String token) {

        // Same reset and row layout for card questions.
        if (cardQuestionListBean != null) {
            ArrayList<BankQuestionBean> beanArrayList = cardQuestionListBean.getQuestionList();
            for (BankQuestionBean bankQuestionBean : beanArrayList) {
                bankQuestionBean.setQues_my_answer("");
                bankQuestionBean.setDone(0);
            }

            // Again keyed by user id and token, so the 42003 lookup finds it on reconnect.
            TResourceSummary tResourceSummary = new TResourceSummary();
            tResourceSummary.setUser_id(account.getUserId());
            tResourceSummary.setToken(token);
            tResourceSummary.setQues_id(cardQuestionListBean.getTest_id());
            tResourceSummary.setQuestion_type(cardQuestionListBean.getQuestion_type());
            tResourceSummary.setQues_name(cardQuestionListBean.getTest_name());
            tResourceSummary.setQues_rate("");
            tResourceSummary.setSubject_name(cardQuestionListBean.getSubject_name());
            tResourceSummary.setCreate_time(cardQuestionListBean.getCreate_time());
            tResourceSummary.setSubject_type(cardQuestionListBean.getSubject_type());
            //题目和答案,答题记录
            tResourceSummary.setQues_cotent(GsonUtils.toJson(cardQuestionListBean));

            resourceSummaryService.insertRescource(tResourceSummary);


        }
    }

    /**
     * *****************************************下载更新***********************************************************************
     */

    /**
     * 检查更新
     */
    private void checkUpdateable() {
        //当前版本号
        final int currentVesionCode = AppUtil.getAppVersionCode(this);
        // Sends deviceType 1, the project code and the installed version code. The callback
        // returns early once the activity is destroyed, so no dialog attaches to a dead window.
        OkGo.get(HttpAPI.getInstance().getAPP_CHECK_UPDATE())
                .params("deviceType", "1")
                .params("projectCode", ENV.projectCode)
                .tag(this)
                .params("currentVersionCode", currentVesionCode + "")
                .execute(new JsonCallback<PersonalUpdateInfoBean>(PersonalUpdateInfoBean.class) {
                    @Override
                    public void onSuccess(PersonalUpdateInfoBean updateInfoBean, Call call, Response response) {
                        //当前界面销毁了,不处理
                        if (MainActivity.this.isDestroyed())
                            return;

                        // A null server version means no prompt. Otherwise the dialog appears only
                        // when the server version is higher than the installed one. For example,
                        // installed 12 and server 13 shows it, while server 12 shows nothing.
                        if (updateInfoBean.getVersionCode() != null) {
                            //返回版本号比当前版本号大,提示更新
                            if (currentVesionCode < updateInfoBean.getVersionCode()) {
                                // upgrade 0 gives the optional two-button dialog; any other value
                                // disconnects from the box first and shows the forced one-button
                                // dialog.
                                if (updateInfoBean.getUpgrade() == 0) {
                                    //一般更新
                                    initAppUpdateDialog(false, updateInfoBean);

                                } else {
                                    //强制更新，断开连接
                                    disconnectBoxAndClose();

                                    // The disconnect runs before the forced dialog, so the class
                                    // connection is closed while the dialog blocks the screen.
                                    initAppUpdateDialog(true, updateInfoBean);
                                }
                            }


                        }
                    }
                });
    }

    /**
     * Holds the last update dialog; the cancel button needs this reference to dismiss it.
     */
    private Dialog appUpdateDialog;

    /**
     * 更新dialog
     *
     * @param needUpgrade false-2个button, true-1个button
     */
    private void initAppUpdateDialog(boolean needUpgrade, PersonalUpdateInfoBean updateInfoBean) {
        // The dialog is not cancelable, and neither download button dismisses it; only cancel in
        // the two-button layout closes it.
        appUpdateDialog = new Dialog(this, R.style.dialog);
        LayoutInflater inflater = getLayoutInflater();
        View view_custom = inflater.inflate(R.layout.app_update_dialog, null);
        appUpdateDialog.setCancelable(false);
        appUpdateDialog.setContentView(view_custom);
        // Shown before the views are bound; texts and listeners set afterwards still apply to the
        // visible dialog.
        appUpdateDialog.show();

        LinearLayout app_update_two_layout = (LinearLayout) view_custom.findViewById(R.id.app_update_two_layout);
        LinearLayout app_update_one_layout = (LinearLayout) view_custom.findViewById(R.id.app_update_one_layout);
        TextView app_update_newversion = (TextView) view_custom.findViewById(R.id.app_update_newversion);

        Button app_update_ok = (Button) view_custom.findViewById(R.id.app_update_ok);
        Button app_update_cancel = (Button) view_custom.findViewById(R.id.app_update_cancel);
        Button app_update_one_ok = (Button) view_custom.findViewById(R.id.app_update_one_ok);

        // needUpgrade false shows the two-button layout with download and cancel; true shows only
        // the single download button.
        if (!needUpgrade) {
            app_update_two_layout.setVisibility(View.VISIBLE);
            app_update_one_layout.setVisibility(View.GONE);
        } else {
            app_update_two_layout.setVisibility(View.GONE);
            app_update_one_layout.setVisibility(View.VISIBLE);
        }

        // An empty or null version name shows blank text.
        app_update_newversion.setText(TextUtils.isEmpty(updateInfoBean.getVersionName()) ? "" : updateInfoBean.getVersionName());


        //按钮
        app_update_ok.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                // Both download buttons pass the same address from the update info.
                updateApk(updateInfoBean.getSaveAddress());
            }
        });


        app_update_cancel.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                // Dismisses only; the app keeps running on the installed version.
                appUpdateDialog.dismiss();
            }
        });

        app_update_one_ok.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                updateApk(updateInfoBean.getSaveAddress());
            }
        });

    }

    /**
     * Without a network it only shows a toast. Otherwise the file name is everything after the
     * last slash, passed with the URL to AppUpdateService.start.
     */
    private void updateApk(String downUrl) {

        if (!NetUtils.isNetworkAvailable(this)) {
            Toast.makeText(this, "网络不可用", Toast.LENGTH_SHORT).show();
        } else {

            //start download new apk
            Toast.makeText(this, "开始下载新版本", Toast.LENGTH_SHORT).show();
            // For example, files/app-3.apk gives app-3.apk; a URL with no slash keeps the whole
            // string, because lastIndexOf returns -1 and the substring starts at 0.
            String apkName = downUrl.substring(downUrl.lastIndexOf("/") + 1);
            AppUpdateService.start(mContext, apkName, downUrl);

        }
    }

    /**
     * 展示切课节点
     *
     * @param isShow 是否展示
     */
    private void showSwitchClass(boolean isShow) {
        // serverType 1 always hides the entry and its divider, even when isShow is true; for any
        // other type, isShow decides. For example, isShow true with serverType 0 shows both views.
        if (isShow) {
            if (account.getServerType() == 1) {
                switch_class_layout.setVisibility(View.GONE);
                layout_divier2.setVisibility(View.GONE);

            } else {
                switch_class_layout.setVisibility(View.VISIBLE);
                layout_divier2.setVisibility(View.VISIBLE);

            }

        } else {
            switch_class_layout.setVisibility(View.GONE);
            layout_divier2.setVisibility(View.GONE);
        }

    }

    /**
     * 没有网络---显示文字
     */
    private void showTvNoNet() {
        // Changes only the wifi area and reveals the settings link; the class status area is drawn
        // separately.
        main_wifi_img.setBackgroundResource(R.mipmap.main_unwifi);
        main_wifi_tv.setText("无网络");
        main_wifi_tv.setTextColor(Color.parseColor("#ffa56e"));
        wifi_setting.setVisibility(View.VISIBLE);

    }

    /**
     * 未连接---显示文字
     */
    private void showTvUnLine() {
        // The three class-status methods each set the icon, text and colour of the same two views,
        // so whichever ran last is what shows.
        main_class_img.setBackgroundResource(R.mipmap.main_unline);
        main_class_tv.setText("未连接");
        main_class_tv.setTextColor(Color.parseColor("#ffffff"));

    }

    /**
     * 未上课---显示文字
     */
    private void showTvUnClass() {
        // The state after the box connects but before the class reply, and after the PC leaves
        // class.
        main_class_img.setBackgroundResource(R.mipmap.main_unclass);
        main_class_tv.setText("未上课");
        main_class_tv.setTextColor(Color.parseColor("#5f6065"));

    }

    /**
     * 上课中---显示文字
     */
    private void showTvInClass() {
        // Drawn only after a successful pcinclass reply.
        main_class_img.setBackgroundResource(R.mipmap.main_inclass);
        main_class_tv.setText("上课中");
        main_class_tv.setTextColor(Color.parseColor("#fecd65"));

    }

    /**
     * ***********************************************未上课/强制更新,通知服务断开操作****************************
     */

    private void disconnectBoxAndClose() {
        //重置状态,关闭相关服务
        ENV.padCurrentState = 40000;
        // Reads the saved lock state, so the service is stopped only when it was recorded as
        // locked.
        boolean lockState = SharedPreferencesUtil.get(Lockscreen.ISLOCK);
        if (lockState) {
            Lockscreen.getInstance().stopLockscreenService();
        }
        //停止重连并关闭socket
        controller.getJsonSocketClient().setisOpenRenConn(false);
        // Reconnect is disabled on the line above, so this close is not followed by a reconnect.
        controller.getJsonSocketClient().close();

        // The discussion and recording services are stopped, along with the pad-share client
        // below, even when they were not started in this session.
        GroupDiscussion.getInstance().stopDiscussionService();
        ScreenRecorder.getInstance().stopScreenService();
        // Uses the Controller singleton built from OkGo's context, not the controller field used
        // for the JSON socket.
        Controller.getInstance(OkGo.getContext()).getPadsharescreenClient().close();

        // pcSocketConnectFailed is meant for other screens; this screen's filter does not include
        // it.
        mLocalBroadcastManager.sendBroadcast(new Intent("cn.com.melvonex.ebook.pcSocketConnectFailed"));

        //空中课堂关闭操作
        if (ENV.isPreAirClassroom || ENV.isInAirClassroom) {
            // Clears both air classroom flags and hides the strip only if either flag was set;
            // otherwise the strip is left as it was.
            ENV.isPreAirClassroom = false;
            ENV.isInAirClassroom = false;
            main_airroom_ll.setVisibility(View.GONE);
        }

    }

    /**
     * pc端自己离开课堂,断开连接
     */
    private void disconnectBox() {
        //关闭相关服务

        boolean lockState = SharedPreferencesUtil.get(Lockscreen.ISLOCK);
        // Unlike disconnectBoxAndClose, the state is reset only when the lock screen was on, and
        // the JSON socket and its reconnect setting are left alone.
        if (lockState) {//如果处于锁屏状态，那么是需要解锁的
            Lockscreen.getInstance().stopLockscreenService();
            ENV.padCurrentState = 40000;
        }

        // Discussion, recording and pad sharing are stopped as in the full teardown.
        GroupDiscussion.getInstance().stopDiscussionService();

        ScreenRecorder.getInstance().stopScreenService();

        Controller.getInstance(OkGo.getContext()).getPadsharescreenClient().close();

        mLocalBroadcastManager.sendBroadcast(new Intent("cn.com.melvonex.ebook.pcSocketConnectFailed"));

    }

    private void airClassroomDialogShow() {
        // The first call builds the dialog and its views; later calls take the else branch and
        // only refresh its texts.
        if (airClassroomDialog == null) {
            airClassroomDialog = new Dialog(this, R.style.dialog);
            LayoutInflater inflater = getLayoutInflater();
            View view_custom = inflater.inflate(R.layout.main_air_classroom_dialog, null);
            airClassroomDialog.setCancelable(false);
            airClassroomDialog.setContentView(view_custom);

            // The dialog's views are kept in fields so the reuse branch can rewrite their text.
            air_prompt = view_custom.findViewById(R.id.air_prompt);
            air_title = view_custom.findViewById(R.id.air_title);
            air_time_tv = view_custom.findViewById(R.id.air_time_tv);
            air_teacher_tv = view_custom.findViewById(R.id.air_teacher_tv);
            air_subject_tv = view_custom.findViewById(R.id.air_subject_tv);
            dialog_submit = view_custom.findViewById(R.id.dialog_submit);
            dialog_cancel = view_custom.findViewById(R.id.dialog_cancel);

            // The prompt and time range both use the start and end times from airClassBean.
            air_prompt.setText(airClassBean.getStartTime() + "开始空中课堂，是否进入？");
            air_title.setText(airClassBean.getCourseName());
            air_time_tv.setText(airClassBean.getStartTime() + "-" + airClassBean.getEndTime());
            air_teacher_tv.setText(airClassBean.getTeacherName());
            air_subject_tv.setText(airClassBean.getLessonName());

            // Cancel only dismisses; the prompt strip stays, so the dialog can be reopened.
            dialog_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    airClassroomDialog.dismiss();
                }
            });

            // The LoginCore is built once, with the username and password of the account at that
            // moment; later taps reuse it unchanged.
            final LoginCore loginCore = new LoginCore(account.getJ_username(), account.getJ_password(),
                    false, new LoginInterface() {
                @Override
                public void loginSuccess(Account acc) {
                    hideSubitDialog();
                    // The returned account replaces the field, so later reconnects and DB lookups
                    // use the air classroom account.
                    account = acc;

                    // Switches the strip to the teaching state before the header is redrawn with
                    // the new account.
                    inAirClass();
                    Toast.makeText(MainActivity.this,"进入空中课堂",Toast.LENGTH_SHORT).show();
                    home_user_class.setText(acc.getClassName());
                    home_user_name.setText(acc.getUserName());
                    String imgUrl = acc.getPhoto();
                    if (!TextUtils.isEmpty(imgUrl)) {
                        GlideLoader.loadUrl(imgUrl, home_user_head, R.mipmap.personal_icon_default);
                    } else {
                        home_user_head.setBackgroundResource(R.mipmap.personal_icon_default);
                    }

                    // showSwitchClass(true) applies the new account's serverType.
                    showSwitchClass(true);

                    // The air classroom connection opens with the account returned by the login.
                    padConnectCore.connnectionAirBox(acc);
                }

                @Override
                public void loginFail() {
                    // The progress dialog is hidden in both outcomes.
                    hideSubitDialog();
                    Toast.makeText(MainActivity.this, "进入空中课堂失败", Toast.LENGTH_SHORT).show();

                    // On failure, the normal connection is retried with the account field, which a
                    // failed login leaves unchanged.
                    padConnectCore.autoConnection(account);
                }
            });

            dialog_submit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The progress text shows until loginSuccess or loginFail hides it.
                    showSubitDialog("进入空中课堂中");
                    airClassroomDialog.dismiss();

                    // The existing JSON socket is closed and the UDP service stopped before
                    // loginAirClass runs. loginFail restarts autoConnection, while loginSuccess
                    // opens the air classroom connection.
                    Controller.getInstance(AppApplication.appApplication).getJsonSocketClient().close();
                    UdpLoginService.getUdpInstance().stopUdpService();

                    // Uses the class's host URL and socket group id from airClassBean.
                    loginCore.loginAirClass(airClassBean.getHostUrl(), airClassBean.getSocketGroupId());
                }
            });

            airClassroomDialog.show();

        } else {
            // The reuse path refreshes the five texts from the current airClassBean. The buttons
            // keep their first listeners, and the LoginCore keeps its first credentials.
            air_prompt.setText(airClassBean.getStartTime() + "开始空中课堂，是否进入？");
            air_title.setText(airClassBean.getCourseName());
            air_time_tv.setText(airClassBean.getStartTime() + "-" + airClassBean.getEndTime());
            air_teacher_tv.setText(airClassBean.getTeacherName());
            air_subject_tv.setText(airClassBean.getLessonName());
            airClassroomDialog.show();
        }
    }


    /**
     * Switches the strip from prompt to teaching, hides the entry link so the dialog cannot be
     * reopened from it, and sets the in-class flag; disconnectBoxAndClose clears that flag.
     */
    private void inAirClass() {
        main_airroom_ll.setVisibility(View.VISIBLE);
        main_airroom_img.setBackgroundResource(R.mipmap.main_airroom_teaching);
        main_airroom_time.setText("空中课堂教学中");
        main_airroom_tv.setVisibility(View.GONE);
        ENV.isInAirClassroom = true;
    }

    /**
     * Shows the start and end times from airClassBean with the entry link visible, and sets the
     * pre-class flag; disconnectBoxAndClose clears it.
     */
    private void perpareAirClass() {
        main_airroom_ll.setVisibility(View.VISIBLE);
        main_airroom_img.setBackgroundResource(R.mipmap.main_airroom_prompt);
        main_airroom_time.setText(airClassBean.getStartTime() + "-" + airClassBean.getEndTime() + "进行空中课堂课程，");
        main_airroom_tv.setVisibility(View.VISIBLE);
        ENV.isPreAirClassroom = true;
    }

    /**
     * Callback from PadConnectCore for switching boxes. init installs one that refreshes the
     * header on success and shows a toast on failure.
     */
    public interface switchBoxListener {

        public void switchBoxSuccess(Account account);

        public void switchBoxFail();
    }

    /**
     * A null account is ignored. An empty photo URL sets the default icon as the background;
     * otherwise GlideLoader loads the URL, with the default icon passed as well.
     */
    private void refrashPersonal(Account acc) {
        if (acc != null) {
            home_user_class.setText(acc.getClassName());
            home_user_name.setText(acc.getUserName());
            String imgUrl = acc.getPhoto();
            if (!TextUtils.isEmpty(imgUrl)) {
                GlideLoader.loadUrl(imgUrl, home_user_head, R.mipmap.personal_icon_default);
            } else {
                home_user_head.setBackgroundResource(R.mipmap.personal_icon_default);
            }

        }
    }

    /**
     * *****************************************推送文件列表***********************************************************
     */
    private AlertDialog fileDialog;

    /**
     * The AlertDialog is created once and reused. Each call shows it, replaces its window content
     * with the received-file layout at full width and height, and rebinds both buttons.
     */
    private void showFileDialog(int fileNum, String filename) {
        if (fileDialog == null) {
            // Created without content; the layout is set on the window after show.
            fileDialog = new AlertDialog.Builder(this, R.style.dialog).create();
        }
        // Shown before the window content is set, because AlertDialog installs its own content
        // when first shown, which would replace a layout set earlier.
        fileDialog.show();

        Window window = fileDialog.getWindow();
        // Setting the layout on each call also replaces the buttons, which is why the listeners
        // are bound again below.
        window.setContentView(R.layout.main_file_received_dialog);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT); //宽-高

        Button btn_yes = (Button) window.findViewById(R.id.btn_yes);
        Button btn_no = (Button) window.findViewById(R.id.btn_no);

        TextView tv_file_nums = (TextView) window.findViewById(R.id.tv_file_nums);
        TextView tv_filename = (TextView) window.findViewById(R.id.tv_filename);
        TextView tv_more = (TextView) window.findViewById(R.id.tv_more);

        tv_file_nums.setText("接收到" + fileNum + "个文件，是否进入？");
        tv_filename.setText(filename);
        // For example, fileNum 3 shows the count 3 with the more hint visible, while fileNum 1
        // hides the hint.
        tv_more.setVisibility(fileNum > 1 ? View.VISIBLE : View.GONE);

        btn_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Yes dismisses the dialog and opens the class resource screen, logging the same
                // StatService event as the home button; if the dialog is already hidden, nothing
                // happens.
                if (fileDialog.isShowing()) {
                    fileDialog.dismiss();
                    //进入班级资源页面
                    StatService.onEvent(MainActivity.this, "home_class_resource", "课堂", 1);
                    startActivity(new Intent(MainActivity.this, ClassResourceMainActivity.class));

                }
            }
        });

        btn_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No only dismisses; the files stay available, and a recall broadcast finds the
                // dialog hidden and does nothing.
                if (fileDialog.isShowing()) {
                    fileDialog.dismiss();
                }
            }
        });
    }


}
