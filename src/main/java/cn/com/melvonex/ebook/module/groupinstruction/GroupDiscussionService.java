/*
 * Keeps a full-width clickable bar overlaid at the top of the screen while the app is in front.
 * onCreate inflates and adds the bar, then starts a 500 ms poll that removes it when the app
 * leaves the foreground and adds it back on return, with isAddView tracking whether it is
 * attached. Tapping the bar is refused with a toast while ENV.padCurrentState holds one of several
 * busy values. Otherwise the tap opens GroupDiscussionActivity, removes the bar and stops the
 * service. onDestroy cancels the poll before taking the bar down.
 */
package cn.com.melvonex.ebook.module.groupinstruction;

import android.app.ActivityManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.melvonex.ebook.R;
import cn.com.melvonex.ebook.common.util.SystemUtil;
import cn.com.melvonex.ebook.config.ENV;

import java.util.List;

public class GroupDiscussionService extends Service {
    private Context mContext = null;
    private WindowManager windowManager;
    private View view;
    private WindowManager.LayoutParams params;
    private int barHeight;
    public LocalBroadcastManager mLocalBroadcastManager;
    /**
     * Tracks whether view is attached to the window manager. Adding an attached view or removing a
     * detached one throws, so each add and remove checks this flag first.
     */
    private Boolean isAddView = false;
    private TextView tv_statusBarView;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = this;
        initFloatingWindow();
    }

    private void initFloatingWindow() {
        // The bar's extra height is stored as a string resource and must parse as an integer,
        // otherwise onCreate throws NumberFormatException.
        barHeight = Integer.parseInt(getResources().getString(R.string.group_discussion_bar_height));
        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(GroupDiscussionService.this);
        params = initParams();//初始化参数
        view = LayoutInflater.from(this).inflate(R.layout.group_status_bar, null);
        tv_statusBarView = (TextView) view.findViewById(R.id.tv_statusBarView);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) tv_statusBarView.getLayoutParams();
        // The text view's height is the system status bar height plus barHeight, so the bar spans
        // the status-bar strip and barHeight more pixels.
        layoutParams.height = getStatusBarHeight(mContext) + barHeight;
        tv_statusBarView.setLayoutParams(layoutParams);
        // Added at once, so the bar is visible before the first poll runs.
        windowManager.addView(view, params);
        isAddView = true;
        tv_statusBarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Busy states are checked first, each group with its own toast. The 41001 state is
                // checked last and is also refused.
                if (ENV.padCurrentState == 42001 || ENV.padCurrentState == 42003
                        || ENV.padCurrentState == 42005 || ENV.padCurrentState == 45001) {//答题中
                    Toast.makeText(GroupDiscussionService.this.mContext, "正在答题中，请稍后...", Toast.LENGTH_SHORT).show();
                } else if (ENV.padCurrentState == 44001 || ENV.padCurrentState == 44002
                        || ENV.padCurrentState == 44004) {//抢答中
                    Toast.makeText(GroupDiscussionService.this.mContext, "正在抢答中，请稍后...", Toast.LENGTH_SHORT).show();
                } else if (ENV.padCurrentState == 44006) {//随机挑人
                    Toast.makeText(GroupDiscussionService.this.mContext, "正在随机挑人中，请稍后...", Toast.LENGTH_SHORT).show();
                } else {
                    if (ENV.padCurrentState != 41001) {//不在屏幕广播中
                        Intent intent = new Intent(GroupDiscussionService.this, GroupDiscussionActivity.class);
                        // A Service context has no task of its own, so the activity needs
                        // FLAG_ACTIVITY_NEW_TASK to start.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        if (view != null) {
                            // Removing the bar and nulling view before stopSelf keeps onDestroy
                            // from removing it a second time.
                            windowManager.removeView(view);
                            view = null;
                            isAddView = false;
                            stopSelf();
                        }
                    } else {
                        Toast.makeText(GroupDiscussionService.this.mContext, "正在屏幕广播中，请稍后...", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        // Runs the first check now. Each run then reposts itself, so the poll lasts until
        // onDestroy removes it.
        runnable.run();
        initReceiver();
    }

    private void initReceiver() {
    }

    private void startRunable() {
        String brand = SystemUtil.getDeviceBrand();
        if (!TextUtils.isEmpty(brand)) {
            if (brand.contains("Lenovo")) {
                runnable.run();
            } else if (brand.contains("HUAWEI")) {
                runnable.run();
            } else if (brand.contains("samsung")) {
                runnable.run();
            } else if (brand.contains("Times-deta")) {
                runnable.run();
            } else {
                runnable.run();
            }
        }
    }

    Handler handler = new Handler();
    //应用在前台时显示悬浮窗，在后台时移除，每500ms检查一次
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (isRunningForeground()) {
                if (!isAddView) {
                    try {
                        if (windowManager != null) {
                            windowManager.addView(view, params);
                            // isAddView is set only after a successful add, so a failed attempt is
                            // retried on the next tick.
                            isAddView = true;
                        }
                    } catch (Exception e) {
                        //添加失败时忽略
                    }
                }
            } else {
                if (isAddView) {
                    try {
                        if (windowManager != null) {
                            windowManager.removeView(view);
                            isAddView = false;
                        }
                    } catch (Exception e) {
                        //移除失败时忽略
                    }
                }
            }
            // Posted after both branches, so the check repeats every 500 ms whatever the outcome.
            handler.postDelayed(this, 500);
        }
    };

    private WindowManager.LayoutParams initParams() {
        params = new WindowManager.LayoutParams();
        // A system-level window type, so the bar draws over other windows rather than inside one
        // activity.
        params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
        params.format = 1;
        // Not focusable, so key input goes to the window below; not touch-modal, so touches
        // outside the bar pass through to what lies beneath.
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN |
                WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR |
                WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;

        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.gravity = Gravity.LEFT | Gravity.TOP;//悬浮窗默认在左上角显示
        return params;
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The system does not recreate this service if it kills the process.
        return Service.START_NOT_STICKY;
    }

    public static int getStatusBarHeight(Context context) {
        // Reads the platform status_bar_height dimen. If it is missing, the id is 0 and
        // getDimensionPixelSize throws Resources.NotFoundException.
        int resourceId = context.getResources().getIdentifier("status_bar_height",
                "dimen", "android");
        return context.getResources().getDimensionPixelSize(resourceId);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

    }


    @Override
    public void onDestroy() {
        // The poll is cancelled first, so it cannot add the bar back after it has been removed.
        handler.removeCallbacks(runnable);
        if (view != null && windowManager != null) {
            try {
                windowManager.removeView(view);
            } catch (Exception e) {
                //移除失败时忽略
            }
            isAddView = false;
        }
    }

    /**
     * 判断当前应用程序处于前台还是后台
     */
    public boolean isRunningForeground() {
        ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        // The app counts as in front when its main process has foreground importance; a missing
        // process list means it is not.
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes == null) {
            return false;
        }
        // Returns at the first matching entry; processes of other packages and this app's
        // separately named processes never match.
        for (ActivityManager.RunningAppProcessInfo info : processes) {
            if (info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                    && mContext.getPackageName().equals(info.processName)) {
                return true;
            }
        }
        return false;
    }
}
