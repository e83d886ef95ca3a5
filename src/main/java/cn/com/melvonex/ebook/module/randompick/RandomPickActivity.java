/*
 * Shows the result of a random pick and keeps this screen in front until the pick is closed. The
 * result arrives in one of two ways: in the launching or re-delivered intent (extras "status" and
 * "randomPickSuccess"), or in a local broadcast. Each path writes the shared ENV.padCurrentState
 * and fills the same views. It shows the success layout when the picked student id equals the
 * logged-in user's id, and the fail layout otherwise. A close, socket-failure or offline broadcast
 * sets isAnswered, writes 40000 to the state and finishes. Until then, back and home are consumed,
 * onPause moves the task to the front and onUserLeaveHint schedules a relaunch that carries the
 * current state and bean.
 */
package cn.com.melvonex.ebook.module.randompick;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.melvonex.ebook.R;
import cn.com.melvonex.ebook.base.BaseActivity;
import cn.com.melvonex.ebook.bean.Account;
import cn.com.melvonex.ebook.bean.RaceQuestionBean;
import cn.com.melvonex.ebook.common.glideimageloader.GlideLoader;
import cn.com.melvonex.ebook.config.ENV;
import cn.com.melvonex.ebook.module.account.AccountUtils;
import cn.com.melvonex.ebook.widget.custom.CircleImageView;

public class RandomPickActivity extends BaseActivity {

    private TextView race_success_name, race_success_group, race_fail_group;
    private CircleImageView race_success_head;
    private LinearLayout race_fail_layout, race_success_layout;
    /**
     * Stays false until closeThisActivity runs. While it is false, the key, pause and leave-hint
     * handlers keep the user on this screen.
     */
    private boolean isAnswered = false;
    /**
     * Last bean that was rendered. onUserLeaveHint puts it in the relaunch intent so the same
     * result shows again when the state is 44006.
     */
    private RaceQuestionBean mQuestionBean = null;
    private BroadcastReceiver racequestion_receiver;
    /**
     * Read in init, just after the receiver is registered. All three render paths compare its user
     * id with the bean's student id.
     */
    private Account account;

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.random_pick_activity);
    }

    @Override
    protected void findViewById() {
        race_fail_layout = (LinearLayout) findViewById(R.id.race_fail_layout);
        race_success_head = (CircleImageView) findViewById(R.id.race_success_head);
        race_success_name = (TextView) findViewById(R.id.race_success_name);
        race_success_group = (TextView) findViewById(R.id.race_success_group);
        race_fail_group = (TextView) findViewById(R.id.race_fail_group);
        race_success_layout = (LinearLayout) findViewById(R.id.race_success_layout);
    }

    @Override
    protected void setListener() {

    }

    @Override
    protected void init() {
        // The receiver is registered before the intent is read, so result and close broadcasts
        // sent while this screen is open reach it.
        initReceiver();
        account = AccountUtils.getInstance().getLoginAccount();
        // A missing status extra defaults to 40000, the same value written on close and destroy.
        // In that case no result is rendered and both layouts stay as inflated.
        ENV.padCurrentState = getIntent().getIntExtra("status", 40000);
        if (44006 == ENV.padCurrentState) {
            // Only state 44006 carries a bean. If the bean is null, nothing changes and
            // mQuestionBean keeps its previous value.
            RaceQuestionBean raceQuestionBean = (RaceQuestionBean) getIntent().getSerializableExtra("randomPickSuccess");
            if (null != raceQuestionBean) {
                mQuestionBean = raceQuestionBean;
                // Example: if the student id is the logged-in user's id, the success layout is
                // shown. Any other id shows the fail layout with the picked user's photo and name.
                if (account.getUserId().equals(raceQuestionBean.getStudentId())) {
                    race_fail_layout.setVisibility(View.GONE);
                    race_success_layout.setVisibility(View.VISIBLE);
                    // Type 1 hides the group label. Type 2 shows it with the group number, e.g. 3
                    // gives 第3组, and -1 gives the ungrouped text. Any other type leaves the
                    // label's visibility and text as they were.
                    if (raceQuestionBean.getCurrentType() == 1) {
                        race_success_group.setVisibility(View.GONE);
                    } else if (raceQuestionBean.getCurrentType() == 2) {
                        race_success_group.setVisibility(View.VISIBLE);
                        if (raceQuestionBean.getCurrentGroupNum() != -1) {
                            race_success_group.setText("第" + raceQuestionBean.getCurrentGroupNum() + "组");
                        } else {
                            race_success_group.setText("未分组");
                        }
                    }
                } else {
                    race_success_layout.setVisibility(View.GONE);
                    race_fail_layout.setVisibility(View.VISIBLE);
                    // The photo loads with the default personal icon as placeholder. Photo and
                    // name go into the views named race_success_* even in this branch, inside the
                    // fail layout's flow.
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
        }
    }

    /**
     * Runs when an intent is delivered to the existing instance, such as the relaunch that
     * onUserLeaveHint schedules. It renders exactly as init does and leaves isAnswered untouched.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return the new intent, so the status on the next line comes
        // from it and not from the launch intent.
        setIntent(intent);
        ENV.padCurrentState = getIntent().getIntExtra("status", 40000);
        if (44006 == ENV.padCurrentState) {
            RaceQuestionBean raceQuestionBean = (RaceQuestionBean) intent.getSerializableExtra("randomPickSuccess");
            if (null != raceQuestionBean) {
                mQuestionBean = raceQuestionBean;
                // These branches match init and the receiver line for line, so a change to the
                // rendering has to be made in all three places.
                if (account.getUserId().equals(raceQuestionBean.getStudentId())) {
                    race_fail_layout.setVisibility(View.GONE);
                    race_success_layout.setVisibility(View.VISIBLE);
                    if (raceQuestionBean.getCurrentType() == 1) {
                        race_success_group.setVisibility(View.GONE);
                    } else if (raceQuestionBean.getCurrentType() == 2) {
                        race_success_group.setVisibility(View.VISIBLE);
                        if (raceQuestionBean.getCurrentGroupNum() != -1) {
                            race_success_group.setText("第" + raceQuestionBean.getCurrentGroupNum() + "组");
                        } else {
                            race_success_group.setText("未分组");
                        }
                    }
                } else {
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
        }
    }

    /**
     * Builds one receiver for five local actions. One delivers a result, and the other four
     * (close, two socket failures and offline) all end the pick.
     */
    private void initReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("cn.com.melvonex.ebook.randompickresult");
        filter.addAction("cn.com.melvonex.ebook.randompickclose");
        filter.addAction("cn.com.melvonex.ebook.socketconnectfailed");
        filter.addAction("cn.com.melvonex.ebook.pcSocketConnectFailed");
        filter.addAction("cn.com.melvonex.ebook.offline");
        racequestion_receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals("cn.com.melvonex.ebook.randompickresult")) {
                    // A result broadcast sets the state itself, since it has no status extra. This
                    // lets a later leave hint relaunch with the bean that arrives here.
                    ENV.padCurrentState = 44006;
                    RaceQuestionBean raceQuestionBean = (RaceQuestionBean) intent.getSerializableExtra("randomPickSuccess");
                    // A null bean still leaves the state at 44006. A relaunch would then carry
                    // whatever bean was stored earlier.
                    if (null != raceQuestionBean) {
                        mQuestionBean = raceQuestionBean;
                        if (account.getUserId().equals(raceQuestionBean.getStudentId())) {
                            race_fail_layout.setVisibility(View.GONE);
                            race_success_layout.setVisibility(View.VISIBLE);
                            if (raceQuestionBean.getCurrentType() == 1) {
                                race_success_group.setVisibility(View.GONE);
                            } else if (raceQuestionBean.getCurrentType() == 2) {
                                race_success_group.setVisibility(View.VISIBLE);
                                if (raceQuestionBean.getCurrentGroupNum() != -1) {
                                    race_success_group.setText("第" + raceQuestionBean.getCurrentGroupNum() + "组");
                                } else {
                                    race_success_group.setText("未分组");
                                }
                            }
                        } else {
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
                } else if (intent.getAction().equals("cn.com.melvonex.ebook.randompickclose")) {
                    // The close, both connection failures and offline share one exit through
                    // closeThisActivity.
                    closeThisActivity();
                } else if (intent.getAction().equals("cn.com.melvonex.ebook.socketconnectfailed")) {
                    closeThisActivity();
                } else if (intent.getAction().equals("cn.com.melvonex.ebook.pcSocketConnectFailed")) {
                    closeThisActivity();
                } else if (intent.getAction().equals("cn.com.melvonex.ebook.offline")) {
                    closeThisActivity();
                }
            }
        };
        // Registered with the local broadcast manager inherited from BaseActivity, so only
        // broadcasts sent through that manager arrive. onDestroy unregisters it.
        mLocalBroadcastManager.registerReceiver(racequestion_receiver, filter);
    }

    /**
     * isAnswered is set before finish so that onPause and onUserLeaveHint, which run while the
     * activity closes, no longer pull the screen back.
     */
    private void closeThisActivity() {
        isAnswered = true;
        ENV.padCurrentState = 40000;
        finish();
    }

    // Home and back are swallowed until the pick is closed
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Back returns true, which consumes it, until isAnswered is set. After that the
                // default handling runs and can close the screen.
                return isAnswered ? super.onKeyDown(keyCode, event) : true;
            case KeyEvent.KEYCODE_HOME:
                // Home is consumed in every case, whether or not the pick has been closed.
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    // Keeps this screen in front while the pick is still open
    @Override
    protected void onPause() {
        if (!isAnswered) {
            // With flags 0, moveTaskToFront brings this activity's task back to the foreground
            // each time it pauses while the pick is open.
            ActivityManager activityManager = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
            activityManager.moveTaskToFront(getTaskId(), 0);
        }
        super.onPause();
    }

    // Relaunches this screen right away if the user tries to leave it
    @Override
    protected void onUserLeaveHint() {
        if (!isAnswered) {
            Intent intent = new Intent(this, RandomPickActivity.class);
            // The current state travels with the relaunch. The bean is added only in state 44006,
            // which is the only state in which init and onNewIntent read it.
            intent.putExtra("status", ENV.padCurrentState);
            if (ENV.padCurrentState == 44006) {
                intent.putExtra("randomPickSuccess", mQuestionBean);
            }
            AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            // An RTC alarm set to the current time fires right away. With request code 0 and
            // FLAG_UPDATE_CURRENT, repeated leave hints update the extras of one pending intent
            // instead of creating new ones.
            alarmManager.set(AlarmManager.RTC, System.currentTimeMillis(),
                    PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));
        }
        super.onUserLeaveHint();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The state is reset after super.onDestroy, so however this screen ends,
        // ENV.padCurrentState goes back to 40000.
        ENV.padCurrentState = 40000;
        mLocalBroadcastManager.unregisterReceiver(racequestion_receiver);
    }
}
