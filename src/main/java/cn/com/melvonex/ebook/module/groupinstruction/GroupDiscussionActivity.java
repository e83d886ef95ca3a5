/*
 * Shows a group-discussion screen whose topic image, countdown and screen-casting button are
 * driven by local broadcasts. init sends an entry packet over the socket, registers one receiver
 * for eleven actions, and restores the casting look if ENV.isScreenServiceOpen is already set.
 * Topic broadcasts load the image with one retry. Countdown broadcasts start or stop a single
 * Handler-driven runnable, and close or connection-failure broadcasts finish the screen. The cast
 * button goes through SelectionMethodActivity and then the system capture prompt before
 * ScreenRecorder is started. On destroy the receiver and countdown are dropped, and unless a
 * closing broadcast cleared isStartService, GroupDiscussion's discussion service is started again.
 */
package cn.com.melvonex.ebook.module.groupinstruction;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.media.projection.MediaProjectionManager;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.melvonex.ebook.R;
import cn.com.melvonex.ebook.base.BaseActivity;
import cn.com.melvonex.ebook.bean.EventBaseBean;
import cn.com.melvonex.ebook.bean.GroupDiscussionBean;
import cn.com.melvonex.ebook.common.glideimageloader.GlideLoader;
import cn.com.melvonex.ebook.common.util.DateUtils;
import cn.com.melvonex.ebook.common.util.GsonUtils;
import cn.com.melvonex.ebook.config.ENV;
import cn.com.melvonex.ebook.module.screenrecorder.SelectionMethodActivity;
import cn.com.melvonex.ebook.socket.Packet;
import cn.com.melvonex.ebook.widget.progress.ProgressWheel;

import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import uk.co.senab.photoview.PhotoView;

/**
 * 分组讨论投屏
 */
public class GroupDiscussionActivity extends BaseActivity implements View.OnClickListener {

    private FrameLayout app_common_back;//返回键
    private MediaProjectionManager mMediaProjectionManager;
    /**
     * Request code for SelectionMethodActivity. Its answer comes back in resultCode as
     * SCREENBACKCODE or CAMERABACKCODE rather than as a standard result.
     */
    private final int CODE = 1011;
    /**
     * Request code for the system screen-capture prompt, whose result and data are handed on to
     * ScreenRecorder.
     */
    private static final int REQUEST_CODE = 1;
    private final int SCREENBACKCODE = 1012;
    private final int CAMERABACKCODE = 1013;
    public LocalBroadcastManager mLocalBroadcastManager;
    private LinearLayout empty_discussion;//空布局
    private LinearLayout time_ll;//倒计时布局
    private TextView time_tv;//倒计时
    private TextView screen_tv;
    private ImageView screen_img;

    private PhotoView image_show_photoview;
    private ProgressWheel pw_view;
    private LinearLayout meida_ll;

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.group_discussion_activity);
    }

    @Override
    protected void findViewById() {
        app_common_back = (FrameLayout) findViewById(R.id.app_common_back);
        empty_discussion = (LinearLayout) findViewById(R.id.empty_discussion);
        time_ll = (LinearLayout) findViewById(R.id.time_ll);
        time_tv = (TextView) findViewById(R.id.time_tv);
        screen_tv = (TextView) findViewById(R.id.screen_tv);
        screen_img = (ImageView) findViewById(R.id.screen_img);
        image_show_photoview = (PhotoView) findViewById(R.id.image_show_photoview);
        pw_view = (ProgressWheel) findViewById(R.id.pw_view);
        meida_ll = (LinearLayout) findViewById(R.id.media_ll);
    }

    @Override
    protected void setListener() {
        app_common_back.setOnClickListener(this);
        meida_ll.setOnClickListener(this);
    }

    @Override
    protected void init() {

        // Publishes this screen's state in the shared ENV.padCurrentState. Other code reads that
        // field to decide what is allowed, such as the floating bar's click handler and the 43001
        // check in onClick here.
        ENV.padCurrentState = 46004;
        mMediaProjectionManager = (MediaProjectionManager) getSystemService(MEDIA_PROJECTION_SERVICE);
        // Must be set before initReceiver registers on it, and onDestroy unregisters from this
        // same instance.
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(this);
        initReceiver();
        // Sends one packet holding only key 46008 over the shared JSON socket client as soon as
        // the screen opens.
        sendPacket();
        // Both animations are only needed once a countdown has run past zero and starts blinking.
        brightAnim = AnimationUtils.loadAnimation(mContext, R.anim.textview_bright);
        darkAnim = AnimationUtils.loadAnimation(mContext, R.anim.textview_dark);
        // Casting can already be on when the screen opens, so the button is put in its stop state
        // to match. The groupServiceOpen broadcast runs the same three steps.
        if (ENV.isScreenServiceOpen) {
            screen_img.setImageResource(R.mipmap.group_demonstration_close);
            meida_ll.setBackgroundColor(0xFF303136);
            startDemo();
        }
    }


    private void sendPacket() {
        Packet packet = new Packet();
        EventBaseBean eventBaseBean = new EventBaseBean();
        eventBaseBean.setKey(46008);
        packet.stringPacketWithHeader(GsonUtils.toJson(eventBaseBean));
        controller.getJsonSocketClient().send(packet);
    }

    private void initReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("cn.com.melvonex.ebook.groupdiscussiontheme");
        filter.addAction("cn.com.melvonex.ebook.groupcountdown");
        filter.addAction("cn.com.melvonex.ebook.groupstopcountdown");
        filter.addAction("cn.com.melvonex.ebook.groupgettheme");
        filter.addAction("cn.com.melvonex.ebook.groupclosetheme");
        filter.addAction("cn.com.melvonex.ebook.socketconnectfailed");
        filter.addAction("cn.com.melvonex.ebook.pcSocketConnectFailed");
        filter.addAction("cn.com.melvonex.ebook.socketdisconncation");
        filter.addAction("cn.com.melvonex.ebook.groupDiscussionClose");
        filter.addAction("cn.com.melvonex.ebook.groupServiceOpen");
        filter.addAction("cn.com.melvonex.ebook.groupStopScreenService");

        // One receiver serves every registered action by comparing the action string; an action
        // with no matching branch is ignored.
        racequestion_receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals("cn.com.melvonex.ebook.groupdiscussiontheme")) {//分组讨论题目
                    final GroupDiscussionBean groupDiscussionBean = (GroupDiscussionBean) intent.getSerializableExtra("groupDiscussionBean");
                    // Nothing is loaded when the extra is missing or its URL is empty, so the
                    // previous image stays.
                    if (groupDiscussionBean != null && !TextUtils.isEmpty(groupDiscussionBean.getUrl())) {
                        pw_view.setVisibility(View.VISIBLE);//显示加载进度
                        // On failure the same URL is tried once more. Whichever attempt succeeds
                        // shows the bitmap and hides the empty layout and spinner. If the retry
                        // also fails, the empty layout and spinner are hidden and this code sets
                        // no image.
                        GlideLoader.loadUrl(groupDiscussionBean.getUrl(), image_show_photoview, R.mipmap.com_defaut_748_420, new RequestListener() {
                            @Override
                            public boolean onException(Exception e, Object model, Target target, boolean isFirstResource) {
                                //重试
                                GlideLoader.loadUrl(groupDiscussionBean.getUrl(), image_show_photoview, R.mipmap.com_defaut_748_420, new RequestListener() {
                                    @Override
                                    public boolean onException(Exception e, Object model, Target target, boolean isFirstResource) {
                                        empty_discussion.setVisibility(View.GONE);
                                        pw_view.setVisibility(View.GONE);
                                        return false;
                                    }

                                    @Override
                                    public boolean onResourceReady(Object resource, Object model, Target target, boolean isFromMemoryCache, boolean isFirstResource) {
                                        empty_discussion.setVisibility(View.GONE);
                                        // The cast needs the loader to deliver a Bitmap; any other
                                        // resource type throws ClassCastException here.
                                        image_show_photoview.setImageBitmap((Bitmap) resource);
                                        pw_view.setVisibility(View.GONE);
                                        return false;
                                    }
                                });
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Object resource, Object model, Target target, boolean isFromMemoryCache, boolean isFirstResource) {
                                empty_discussion.setVisibility(View.GONE);
                                image_show_photoview.setImageBitmap((Bitmap) resource);
                                pw_view.setVisibility(View.GONE);
                                return false;
                            }
                        });
                    }
                } else if (intent.getAction().equals("cn.com.melvonex.ebook.groupcountdown")) {//开始倒计时
                    GroupDiscussionBean groupDiscussionBean = (GroupDiscussionBean) intent.getSerializableExtra("groupDiscussionBean");
                    // countTime is set before startCountDown. If a countdown is already running,
                    // startCountDown does nothing and the running task simply continues from the
                    // new value.
                    if (groupDiscussionBean != null) {
                        time_ll.setVisibility(View.VISIBLE);//显示倒计时
                        countTime = groupDiscussionBean.getDuration();
                        startCountDown();
                    }
                } else if (intent.getAction().equals("cn.com.melvonex.ebook.groupstopcountdown")) {//停止倒计时
                    // Removes the pending tick and nulls the runnable, so a later countdown builds
                    // a fresh one.
                    stopCountDown();
                } else if (intent.getAction().equals("cn.com.melvonex.ebook.groupgettheme")) {//获取主题
                    // Same topic handling as the groupdiscussiontheme branch plus an optional
                    // countdown. Here a non-null bean is enough to proceed, and only the image
                    // load is skipped when the URL is empty.
                    final GroupDiscussionBean groupDiscussionBean = (GroupDiscussionBean) intent.getSerializableExtra("groupDiscussionBean");
                    if (groupDiscussionBean != null) {
                        if (!TextUtils.isEmpty(groupDiscussionBean.getUrl())) {
                            pw_view.setVisibility(View.VISIBLE);//显示加载进度
                            GlideLoader.loadUrl(groupDiscussionBean.getUrl(), image_show_photoview, R.mipmap.com_defaut_748_420, new RequestListener() {
                                @Override
                                public boolean onException(Exception e, Object model, Target target, boolean isFirstResource) {
                                    //重试
                                    GlideLoader.loadUrl(groupDiscussionBean.getUrl(), image_show_photoview, R.mipmap.com_defaut_748_420, new RequestListener() {
                                        @Override
                                        public boolean onException(Exception e, Object model, Target target, boolean isFirstResource) {
                                            empty_discussion.setVisibility(View.GONE);
                                            pw_view.setVisibility(View.GONE);
                                            return false;
                                        }

                                        @Override
                                        public boolean onResourceReady(Object resource, Object model, Target target, boolean isFromMemoryCache, boolean isFirstResource) {
                                            empty_discussion.setVisibility(View.GONE);
                                            image_show_photoview.setImageBitmap((Bitmap) resource);
                                            pw_view.setVisibility(View.GONE);
                                            return false;
                                        }
                                    });
                                    return false;
                                }

                                @Override
                                public boolean onResourceReady(Object resource, Object model, Target target, boolean isFromMemoryCache, boolean isFirstResource) {
                                    empty_discussion.setVisibility(View.GONE);
                                    image_show_photoview.setImageBitmap((Bitmap) resource);
                                    pw_view.setVisibility(View.GONE);
                                    return false;
                                }
                            });
                        }
                        // A duration of -1 means no countdown, so the countdown row is left as it
                        // was.
                        if (groupDiscussionBean.getDuration() != -1) {
                            time_ll.setVisibility(View.VISIBLE);//显示倒计时
                            countTime = groupDiscussionBean.getDuration();
                            startCountDown();
                        }
                    }
                } else if (intent.getAction().equals("cn.com.melvonex.ebook.groupclosetheme")) {//结束分组讨论
                    // This branch and the three failure branches below clear isStartService, so
                    // onDestroy does not bring the floating bar back. They also clear the cast
                    // flag, so the next entry does not show casting as active; the failure
                    // branches stop the casting service, which clears that flag.
                    ENV.isScreenServiceOpen = false;
                    isStartService = false;
                    finish();
                } else if (intent.getAction().equals("cn.com.melvonex.ebook.socketconnectfailed")) {//socket连接失败
                    ScreenRecorder.getInstance().stopScreenService();
                    isStartService = false;
                    finish();
                } else if (intent.getAction().equals("cn.com.melvonex.ebook.pcSocketConnectFailed")) {//与PC连接失败
                    ScreenRecorder.getInstance().stopScreenService();
                    isStartService = false;
                    finish();
                } else if (intent.getAction().equals("cn.com.melvonex.ebook.socketdisconncation")) {//socket连接断开
                    ScreenRecorder.getInstance().stopScreenService();
                    isStartService = false;
                    finish();//退出
                } else if (intent.getAction().equals("cn.com.melvonex.ebook.groupDiscussionClose")) {
                    // Unlike the branches above, this one leaves isStartService true, so onDestroy
                    // does start the discussion service again.
                    finish();
                } else if (intent.getAction().equals("cn.com.melvonex.ebook.groupServiceOpen")) {
                    screen_img.setImageResource(R.mipmap.group_demonstration_close);
                    meida_ll.setBackgroundColor(0xFF303136);
                    startDemo();
                } else if (intent.getAction().equals("cn.com.melvonex.ebook.groupStopScreenService")) {
                    // Resets the button and stops ScreenRecorder, exactly as a tap on the active
                    // button does.
                    stopDemo();
                }
            }
        };
        mLocalBroadcastManager.registerReceiver(racequestion_receiver, filter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.app_common_back://返回键
                finish();
                break;
            case R.id.media_ll:
                // Checks run in order. Air-classroom mode blocks the button outright, then an
                // active cast is stopped, and only otherwise is a new cast offered, unless
                // ENV.padCurrentState is 43001.
                if (ENV.isInAirClassroom) {
                    Toast.makeText(getApplicationContext(), "空中课堂上课中，无法投屏", Toast.LENGTH_SHORT).show();
                } else {
                    if (ENV.isScreenServiceOpen) {
                        stopDemo();
                    } else {
                        if (ENV.padCurrentState == 43001) {
                            Toast.makeText(getApplicationContext(), "正在学生演示中，无法投屏", Toast.LENGTH_SHORT).show();
                        } else {
                            Intent intent = new Intent(this, SelectionMethodActivity.class);
                            // SelectionMethodActivity answers in onActivityResult under request
                            // code CODE.
                            intent.putExtra("type", 2);//分组讨论投屏
                            startActivityForResult(intent, CODE);
                        }
                    }
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Two-step flow: CODE handles the user's choice, and choosing screen capture opens the
        // system prompt, whose answer returns here under REQUEST_CODE.
        if (requestCode == REQUEST_CODE) {
            // ScreenRecorder is only started while the socket client reports it does not need to
            // reconnect. Otherwise the capture grant in data goes unused and only a toast is
            // shown.
            if (!controller.getJsonSocketClient().isNeedConn()) {
                ScreenRecorder.getInstance().startScreenService(resultCode, data);
            } else {
                Toast.makeText(getApplicationContext(), "和PC连接已断开，无法投屏", Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode == CODE) {
            if (resultCode == SCREENBACKCODE) {
                Intent captureIntent = mMediaProjectionManager.createScreenCaptureIntent();
                startActivityForResult(captureIntent, REQUEST_CODE);
            } else if (resultCode == CAMERABACKCODE) {
                // The camera path starts CameraActivity directly and expects no result.
                startActivity(new Intent(this, CameraActivity.class));
            }
        }
    }

    /**
     * Seconds left. The default of -1 means no countdown, and -1 is also the value at which
     * ticking turns into blinking.
     */
    private int countTime = -1;
    private Runnable countRunable;
    /**
     * Created while the activity is constructed on the main thread, so countdown ticks run on that
     * thread and may touch views.
     */
    private Handler handler = new Handler();
    /**
     * Picks the next blink animation: true plays darkAnim, false plays brightAnim.
     */
    private boolean isAnim = true;
    private Animation brightAnim, darkAnim;

    //开始倒计时，结束后文字闪烁
    private void startCountDown() {
        // Only one countdown task exists at a time. While it is set, further calls rely only on
        // the updated countTime.
        if (countRunable == null) {
            time_ll.setVisibility(View.VISIBLE);
            countRunable = new Runnable() {
                @Override
                public void run() {
                    // Ticks once a second down to and including zero. With a duration of 3 the
                    // text shows 3, 2, 1 and 0 over four seconds. countTime then reaches -1, and
                    // the else branch blinks the text every 500 ms until stopCountDown or
                    // onDestroy removes the task.
                    if (countTime >= 0) {
                        time_tv.setText(DateUtils.getCountTime(countTime));
                        countTime--;
                        handler.postDelayed(this, 1000);
                    } else {
                        if (isAnim) {
                            time_tv.startAnimation(darkAnim);
                            isAnim = false;
                        } else {
                            time_tv.startAnimation(brightAnim);
                            isAnim = true;
                        }
                        handler.postDelayed(this, 500);
                    }
                }
            };
            handler.post(countRunable);
        }
    }

    private BroadcastReceiver racequestion_receiver;

    /**
     * Only swaps the label; callers set the icon and background before it runs.
     */
    private void startDemo() {
        screen_tv.setText("点击取消投屏");
    }

    /**
     * Returns the cast button to its idle label, icon and background and stops ScreenRecorder. It
     * is used both by a tap on an active button and by the groupStopScreenService broadcast.
     */
    public void stopDemo() {
        screen_tv.setText("投屏");
        ScreenRecorder.getInstance().stopScreenService();
        screen_img.setImageResource(R.drawable.group_demonstration);
        meida_ll.setBackgroundResource(R.drawable.group_media_bg_selector);
    }

    public void stopCountDown() {
        handler.removeCallbacks(countRunable);
        time_ll.setVisibility(View.GONE);
        countRunable = null;
    }

    /**
     * Stays true unless a closing or failure broadcast clears it; the back button and
     * groupDiscussionClose leave it set.
     */
    private boolean isStartService = true;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops broadcasts from reaching a finished activity, and removing the
        // countdown stops the handler from updating its views.
        mLocalBroadcastManager.unregisterReceiver(racequestion_receiver);
        handler.removeCallbacks(countRunable);
        //重新开启分组讨论服务
        if (isStartService) {
            // Also reached on a plain back press, so leaving this screen normally starts the
            // discussion service again.
            GroupDiscussion.getInstance().startDiscussionService();
        }
    }
}
