/*
 * Shows a classroom race-to-answer screen that switches between a "press to answer" panel and a
 * success or failure result panel, using a shared global state code in ENV.padCurrentState (40000
 * idle, 44002 race open, 44004 result known). The state arrives through the launch intent (init),
 * a re-delivered intent (onNewIntent) or local broadcasts handled by the receiver built in
 * initReceiver, and all three paths apply the same visibility rules. Pressing the button sends a
 * key-44003 event over the JSON socket. Until isAnswered is set by closeThisActivity, the screen
 * swallows Back, pulls its task to the front on pause and schedules its own relaunch when the user
 * leaves.
 */
package cn.com.melvonex.ebook.module.racequestion;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.melvonex.ebook.R;
import cn.com.melvonex.ebook.base.BaseActivity;
import cn.com.melvonex.ebook.base.NoDoubleClickListener;
import cn.com.melvonex.ebook.bean.Account;
import cn.com.melvonex.ebook.bean.EventBaseBean;
import cn.com.melvonex.ebook.bean.RaceQuestionBean;
import cn.com.melvonex.ebook.common.glideimageloader.GlideLoader;
import cn.com.melvonex.ebook.common.util.GsonUtils;
import cn.com.melvonex.ebook.config.ENV;
import cn.com.melvonex.ebook.module.account.AccountUtils;
import cn.com.melvonex.ebook.socket.Packet;
import cn.com.melvonex.ebook.widget.custom.CircleImageView;

import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

public class RaceQuestionActivity extends BaseActivity {
    // 抢答是否已结束；未结束时拦截返回键并阻止离开本界面
    private boolean isAnswered = false;
    // 抢答相关
    private Account account;
    /**
     * race_act_layout holds the answer button and is the only panel shown in state 44002;
     * race_ready_layout is hidden by every state change.
     */
    private LinearLayout race_act_layout,race_ready_layout;
    private Button race_btn;
    private LinearLayout race_fail_layout,race_success_layout;

    private CircleImageView race_success_head;
    private TextView race_success_name,race_success_group,race_fail_group;
    /**
     * Last result received; kept so onUserLeaveHint can put it back into the relaunch intent when
     * the state is 44004.
     */
    private RaceQuestionBean mQuestionBean = null;

    /**
     * Registered in initReceiver and unregistered in onDestroy, so both calls must stay paired on
     * mLocalBroadcastManager.
     */
    private BroadcastReceiver racequestion_receiver;
    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.racequestion_activity);
    }

    @Override
    protected void findViewById() {
        race_act_layout = (LinearLayout) findViewById(R.id.race_act_layout);
        race_btn = (Button) findViewById(R.id.race_btn);
        race_fail_layout = (LinearLayout) findViewById(R.id.race_fail_layout);
        race_success_head = (CircleImageView) findViewById(R.id.race_success_head);
        race_success_name = (TextView) findViewById(R.id.race_success_name);
        race_success_group = (TextView) findViewById(R.id.race_success_group);
        race_fail_group = (TextView) findViewById(R.id.race_fail_group);
        race_ready_layout = (LinearLayout) findViewById(R.id.race_ready_layout);
        race_success_layout = (LinearLayout) findViewById(R.id.race_success_layout);
    }

    @Override
    protected void setListener() {
        race_btn.setOnClickListener(listener);
    }

    @Override
    protected void init() {
        // The receiver is registered before the intent is read, so a start or close broadcast sent
        // while the screen is opening is not missed.
        initReceiver();
        account = AccountUtils.getInstance().getLoginAccount();
        // A missing "status" extra falls back to 40000, which matches neither branch below and
        // leaves the layouts as inflated.
        ENV.padCurrentState = getIntent().getIntExtra("status", 40000);
        Log.v("padCurrentState","init：padCurrentState = "+ENV.padCurrentState);
        // 44002 means the race has opened: only the panel with the answer button is shown.
        if (44002 == ENV.padCurrentState) {
            race_ready_layout.setVisibility(View.GONE);
            race_success_layout.setVisibility(View.GONE);
            race_fail_layout.setVisibility(View.GONE);
            race_act_layout.setVisibility(View.VISIBLE);
        } else if (44004 == ENV.padCurrentState) {
            // In state 44004 the result bean comes with the intent; if it is null nothing changes
            // and the previous panels stay visible.
            RaceQuestionBean raceQuestionBean = (RaceQuestionBean) getIntent().getSerializableExtra("raceQuestionBean");
            if (raceQuestionBean != null) {
                mQuestionBean = raceQuestionBean;
                // The student id in the bean names the winner; a match with this account shows the
                // success panel, any other id shows the failure panel.
                if (account.getUserId().equals(raceQuestionBean.getStudentId())) {
                    race_ready_layout.setVisibility(View.GONE);
                    race_act_layout.setVisibility(View.GONE);
                    race_fail_layout.setVisibility(View.GONE);
                    race_success_layout.setVisibility(View.VISIBLE);
                    // Type 1 hides the group label; type 2 shows it, e.g. group number 3 gives
                    // "第3组" and -1 gives "未分组". Any other type leaves the label's visibility
                    // untouched.
                    if (raceQuestionBean.getCurrentType() == 1) {
                        race_success_group.setVisibility(View.GONE);
                    } else if(raceQuestionBean.getCurrentType() == 2) {
                        race_success_group.setVisibility(View.VISIBLE);
                        if (raceQuestionBean.getCurrentGroupNum() != -1) {
                            race_success_group.setText("第" + raceQuestionBean.getCurrentGroupNum() + "组");
                        } else {
                            race_success_group.setText("未分组");
                        }
                    }
                } else {
                    race_ready_layout.setVisibility(View.GONE);
                    race_act_layout.setVisibility(View.GONE);
                    race_success_layout.setVisibility(View.GONE);
                    race_fail_layout.setVisibility(View.VISIBLE);
                    // The winner's photo and name are written into race_success_head and
                    // race_success_name, with personal_icon_default as the placeholder image.
                    GlideLoader.loadUrl(raceQuestionBean.getUserPhoto(),race_success_head,R.mipmap.personal_icon_default);
                    race_success_name.setText(raceQuestionBean.getUserName());
                    if (raceQuestionBean.getCurrentType() == 1) {
                        race_fail_group.setVisibility(View.GONE);
                    } else if (raceQuestionBean.getCurrentType() == 2) {
                        race_fail_group.setVisibility(View.VISIBLE);
                        if (raceQuestionBean.getCurrentGroupNum() != -1) {
                            race_fail_group.setText("第" + raceQuestionBean.getCurrentGroupNum() + "组");
                        } else {
                            race_fail_group.setText("未分组");
                        }
                    }
                }
            }
        }
    }

    /**
     * Setting isAnswered first turns off the Back block, the onPause task move and the relaunch
     * alarm, so finish() can actually close the screen; the global state goes back to idle.
     */
    private void closeThisActivity() {
        isAnswered = true;
        ENV.padCurrentState = 40000;
        finish();
    }

    /**
     * NoDoubleClickListener filters repeated taps, so one press sends one answer request.
     */
    NoDoubleClickListener listener = new NoDoubleClickListener() {
        @Override
        protected void onNoDoubleClick(View v) {

                Packet packet = new Packet();
                EventBaseBean eventBaseBean = new EventBaseBean();
                // Key 44003 is the answer request; the result is expected to come back as a 44004
                // intent or a racequestionsuccess broadcast.
                eventBaseBean.setKey(44003);
                packet.stringPacketWithHeader(GsonUtils.toJson(eventBaseBean));
                // Uses the socket client held by the base class controller; the packet carries the
                // event JSON behind a header added by stringPacketWithHeader.
                RaceQuestionActivity.this.controller.getJsonSocketClient().send(packet);

        }
    };
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent() pointing at the latest intent, which matters when the
        // relaunch alarm re-delivers a status to a running instance.
        setIntent(intent);
        ENV.padCurrentState = intent.getIntExtra("status", 40000);
        Log.v("padCurrentState","onNewIntent：padCurrentState = "+ENV.padCurrentState);
        if (44002 == ENV.padCurrentState) {
            race_ready_layout.setVisibility(View.GONE);
            race_success_layout.setVisibility(View.GONE);
            race_fail_layout.setVisibility(View.GONE);
            race_act_layout.setVisibility(View.VISIBLE);
        } else if (44004 == ENV.padCurrentState) {
            // Same rules as in init, except the photo load has a listener that retries once.
            final RaceQuestionBean raceQuestionBean = (RaceQuestionBean) intent.getSerializableExtra("raceQuestionBean");
            if (raceQuestionBean != null) {
                mQuestionBean = raceQuestionBean;
                if (account.getUserId().equals(raceQuestionBean.getStudentId())) {
                    race_ready_layout.setVisibility(View.GONE);
                    race_act_layout.setVisibility(View.GONE);
                    race_fail_layout.setVisibility(View.GONE);
                    race_success_layout.setVisibility(View.VISIBLE);
                    if (raceQuestionBean.getCurrentType() == 1) {
                        race_success_group.setVisibility(View.GONE);
                    } else if(raceQuestionBean.getCurrentType() == 2) {
                        race_success_group.setVisibility(View.VISIBLE);
                        if (raceQuestionBean.getCurrentGroupNum() != -1) {
                            race_success_group.setText("第" + raceQuestionBean.getCurrentGroupNum() + "组");
                        } else {
                            race_success_group.setText("未分组");
                        }
                    }
                } else {
                    race_ready_layout.setVisibility(View.GONE);
                    race_act_layout.setVisibility(View.GONE);
                    race_success_layout.setVisibility(View.GONE);
                    race_fail_layout.setVisibility(View.VISIBLE);
                    // On first load failure onException starts a second identical load; both
                    // listeners put the returned resource on the view as a Bitmap and return
                    // false, so Glide still does its own default handling.
                    GlideLoader.loadUrl(raceQuestionBean.getUserPhoto(), race_success_head, R.mipmap.personal_icon_default,
                            new RequestListener() {
                                @Override
                                public boolean onException(Exception e, Object model, Target target, boolean isFirstResource) {
                                    // The inner listener does not retry again, so a photo is tried
                                    // at most twice before the placeholder remains.
                                    GlideLoader.loadUrl(raceQuestionBean.getUserPhoto(), race_success_head, R.mipmap.personal_icon_default,
                                            new RequestListener() {
                                                @Override
                                                public boolean onException(Exception e, Object model, Target target, boolean isFirstResource) {
                                                    return false;
                                                }

                                                @Override
                                                public boolean onResourceReady(Object resource, Object model, Target target, boolean isFromMemoryCache, boolean isFirstResource) {
                                                    race_success_head.setImageBitmap((Bitmap) resource);
                                                    return false;
                                                }
                                            });
                                    return false;
                                }

                                @Override
                                public boolean onResourceReady(Object resource, Object model, Target target, boolean isFromMemoryCache, boolean isFirstResource) {
                                    race_success_head.setImageBitmap((Bitmap) resource);
                                    return false;
                                }
                            });
                    race_success_name.setText(raceQuestionBean.getUserName());
                    if (raceQuestionBean.getCurrentType() == 1) {
                        race_fail_group.setVisibility(View.GONE);
                    } else if (raceQuestionBean.getCurrentType() == 2) {
                        race_fail_group.setVisibility(View.VISIBLE);
                        if (raceQuestionBean.getCurrentGroupNum() != -1) {
                            race_fail_group.setText("第" + raceQuestionBean.getCurrentGroupNum() + "组");
                        } else {
                            race_fail_group.setText("未分组");
                        }
                    }
                }
            }

        }
    }

    /**
     * Each action listed here is handled in onReceive; an action added to the filter without a
     * branch there is ignored.
     */
    private void initReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("cn.com.melvonex.ebook.racequestionstart");
        filter.addAction("cn.com.melvonex.ebook.racequestionsuccess");
        filter.addAction("cn.com.melvonex.ebook.racequestionclose");
        // Loss of the pad socket or the PC socket, or going offline, ends the race screen the same
        // way as a normal close.
        filter.addAction("cn.com.melvonex.ebook.socketconnectfailed");
        filter.addAction("cn.com.melvonex.ebook.pcSocketConnectFailed");
        filter.addAction("cn.com.melvonex.ebook.offline");

        racequestion_receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A start broadcast also updates the global state, so a later relaunch from
                // onUserLeaveHint reopens in the answer panel.
                if(intent.getAction().equals("cn.com.melvonex.ebook.racequestionstart")){
                    ENV.padCurrentState = 44002;
                    race_ready_layout.setVisibility(View.GONE);
                    race_success_layout.setVisibility(View.GONE);
                    race_fail_layout.setVisibility(View.GONE);
                    race_act_layout.setVisibility(View.VISIBLE);

                }else if(intent.getAction().equals("cn.com.melvonex.ebook.racequestionsuccess")){
                    // The state is set to 44004 even when the bean is null, in which case the
                    // panels are left as they were.
                    ENV.padCurrentState = 44004;
                    final RaceQuestionBean raceQuestionBean = (RaceQuestionBean) intent.getSerializableExtra("raceQuestionBean");
                    if (raceQuestionBean != null) {
                        mQuestionBean = raceQuestionBean;
                        if (account.getUserId().equals(raceQuestionBean.getStudentId())) {
                            race_ready_layout.setVisibility(View.GONE);
                            race_act_layout.setVisibility(View.GONE);
                            race_fail_layout.setVisibility(View.GONE);
                            race_success_layout.setVisibility(View.VISIBLE);
                            if (raceQuestionBean.getCurrentType() == 1) {
                                race_success_group.setVisibility(View.GONE);
                            } else if(raceQuestionBean.getCurrentType() == 2) {
                                race_success_group.setVisibility(View.VISIBLE);
                                if (raceQuestionBean.getCurrentGroupNum() != -1) {
                                    race_success_group.setText("第" + raceQuestionBean.getCurrentGroupNum() + "组");
                                } else {
                                    race_success_group.setText("未分组");
                                }
                            }
                        } else {
                            race_ready_layout.setVisibility(View.GONE);
                            race_act_layout.setVisibility(View.GONE);
                            race_success_layout.setVisibility(View.GONE);
                            race_fail_layout.setVisibility(View.VISIBLE);
                            GlideLoader.loadUrl(raceQuestionBean.getUserPhoto(), race_success_head, R.mipmap.personal_icon_default);
                            race_success_name.setText(raceQuestionBean.getUserName());
                            if (raceQuestionBean.getCurrentType() == 1) {
                                race_fail_group.setVisibility(View.GONE);
                            } else if (raceQuestionBean.getCurrentType() == 2) {
                                race_fail_group.setVisibility(View.VISIBLE);
                                if (raceQuestionBean.getCurrentGroupNum() != -1) {
                                    race_fail_group.setText("第" + raceQuestionBean.getCurrentGroupNum() + "组");
                                } else {
                                    race_fail_group.setText("未分组");
                                }
                            }
                        }
                    }

                }else if(intent.getAction().equals("cn.com.melvonex.ebook.racequestionclose")){
                    // Every close path goes through closeThisActivity so isAnswered is set before
                    // finishing.
                    closeThisActivity();
                }
                else if(intent.getAction().equals("cn.com.melvonex.ebook.socketconnectfailed")){
                    closeThisActivity();
                }
                else if(intent.getAction().equals("cn.com.melvonex.ebook.pcSocketConnectFailed")){
                    closeThisActivity();
                }
                else if(intent.getAction().equals("cn.com.melvonex.ebook.offline")){
                    closeThisActivity();
                }

            }
        };
        // Uses the app-local broadcast manager, so only broadcasts sent inside this app reach the
        // receiver.
        mLocalBroadcastManager.registerReceiver(racequestion_receiver,filter);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the key so the framework takes no default action for it.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK: // 监控/拦截/屏蔽返回键
                // Back only works after closeThisActivity has set isAnswered; before that it is
                // consumed and the screen stays.
                if (isAnswered) {
                    return super.onKeyDown(keyCode, event);
                } else {
                    return true;
                }
            // Home is consumed here in the same way, whatever the race state.
            case KeyEvent.KEYCODE_HOME: // 监控/拦截/屏蔽Home键
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onPause() {
        Log.v("padCurrentState","onPause：padCurrentState = "+ENV.padCurrentState);
        // While the race is running, each pause brings this activity's task back to the front.
        if (!isAnswered) {
            // 抢答未结束时，把当前activity所在的任务移回前台
            ActivityManager activityManager = (ActivityManager) getApplicationContext()
                    .getSystemService(Context.ACTIVITY_SERVICE);
            // Flag 0 means no extra move options; the task id comes from this activity.
            activityManager.moveTaskToFront(getTaskId(), 0);
        }
        super.onPause();
    }


    // 抢答未结束时用户离开界面，则立即重新打开本界面并带上当前状态
    @Override
    protected void onUserLeaveHint() {
        Log.v("padCurrentState","onUserLeaveHint：padCurrentState = "+ENV.padCurrentState);
		 /* 取得Alarm管理器 */
        if (!isAnswered) {
            Intent intent = new Intent(this, RaceQuestionActivity.class);
            // The current global state is copied so the relaunched screen shows the same panel
            // through init or onNewIntent.
            intent.putExtra("status", ENV.padCurrentState);
            // Only the result state needs the bean; in 44002 the answer panel needs no data.
            if (ENV.padCurrentState == 44004) {
                intent.putExtra("raceQuestionBean", mQuestionBean);
            }
            AlarmManager mAlarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
            // RTC at the current time fires right away without waking the device;
            // FLAG_UPDATE_CURRENT with request code 0 replaces the extras of an earlier pending
            // relaunch instead of keeping stale ones.
            mAlarmManager.set(AlarmManager.RTC, System.currentTimeMillis(), PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));
        }
        super.onUserLeaveHint();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The global state is reset here too, so leaving by any route, not only closeThisActivity,
        // returns other screens to idle.
        ENV.padCurrentState = 40000;
        // Matches the registration in initReceiver; without it the receiver would still hold this
        // destroyed activity and its views.
        mLocalBroadcastManager.unregisterReceiver(racequestion_receiver);
    }
}
