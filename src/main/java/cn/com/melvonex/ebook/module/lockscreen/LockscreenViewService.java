/*
 * Background service that covers the screen with a full-screen overlay showing the logged-in
 * user's name. The overlay is a system window and cannot take focus or touch. Each start command
 * builds window parameters from the keyguard state, inflates two layouts once, and attaches the
 * one that matches the current orientation. An orientation change removes one layout and attaches
 * the other. The ISLOCK preference and MainActivity.isNeedDisable record whether the overlay is
 * up, and canAddView stops a second addView while one is attached. A handler loop rechecks every
 * 10 s and stops the service when the socket client needs a connection and ISLOCK is set;
 * onDestroy then detaches the view and ends the loop.
 */
package cn.com.melvonex.ebook.module.lockscreen;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.melvonex.ebook.R;
import cn.com.melvonex.ebook.common.util.SharedPreferencesUtil;
import cn.com.melvonex.ebook.config.ENV;
import cn.com.melvonex.ebook.module.account.AccountUtils;
import cn.com.melvonex.ebook.module.main.MainActivity;
import cn.com.melvonex.ebook.socket.control.Controller;

/**
 * 锁屏的后台service
 * 
 * 
 */
public class LockscreenViewService extends Service {

	private Context mContext = null;
	private LayoutInflater mInflater = null;
	private WindowManager.LayoutParams mParams;
	private WindowManager mWindowManager;
	private View mLockscreenView = null;
	private View pLockscreenView = null;
	/**
	 * Prevents a second overlay: set to false after each addView, and set back to true only when a
	 * removeView succeeds.
	 */
	private boolean canAddView = true;
	// init.
	private TextView tv_name;
	// ABOUT SCREEN.
	private boolean currentScreenLand;

	/**
	 * @see android.app.Service#onBind(Intent)
	 */
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mContext = this;
	}

	/**
	 * @see android.app.Service#onStartCommand(Intent, int, int)
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		initState();
		initView();

		if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			// 竖屏
			currentScreenLand = false;
			// 加载竖屏.
			attachLockScreenView(false);
		} else {
			// 横屏
			currentScreenLand = true;
			// 加载横屏.
			attachLockScreenView(true);
		}
		// Runs the check once now; the runnable then reposts itself every 10 s until onDestroy
		// removes it.
		runnable.run();

		// START_NOT_STICKY: if the system kills the service, it is not restarted unless new start
		// requests are pending.
		return START_NOT_STICKY;
	}

	private void initState() {
		boolean mIsLockEnable = LockscreenUtil
				.isStandardKeyguardState(mContext);
		if (mIsLockEnable) {

			// When isStandardKeyguardState reports true, the overlay is only unfocusable and
			// untouchable; otherwise it also asks to dismiss the keyguard and show when locked.
			mParams = new WindowManager.LayoutParams(
					WindowManager.LayoutParams.MATCH_PARENT,
					WindowManager.LayoutParams.MATCH_PARENT,
					WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,
					WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
							| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
					PixelFormat.TRANSLUCENT);
		} else {
			mParams = new WindowManager.LayoutParams(
					WindowManager.LayoutParams.MATCH_PARENT,
					WindowManager.LayoutParams.MATCH_PARENT,
					WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,
					WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
							| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
							| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
							| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
					PixelFormat.TRANSLUCENT);
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			if (mIsLockEnable) {
				// Plain assignment replaces the whole flag set given to the constructor, so after
				// this branch only this one flag remains set.
				mParams.flags = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
			} else {
				mParams.flags = WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS;
			}
		} else {
			mParams.flags = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		}

		if (mWindowManager == null) {
			mWindowManager = (WindowManager) mContext
					.getSystemService(Context.WINDOW_SERVICE);
		}
	}

	private void initView() {
		if (mInflater == null) {
			mInflater = (LayoutInflater) getBaseContext().getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
		}

		// Each layout is inflated only while its field is null; tv_name ends up pointing at the
		// second layout's text view.
		if (mLockscreenView == null) {
			mLockscreenView = mInflater.inflate(R.layout.locokscreen_view, null);
			mLockscreenView.setKeepScreenOn(true);
			tv_name = (TextView) mLockscreenView.findViewById(R.id.tv_name);
			tv_name.setText(AccountUtils.getInstance().getLoginAccount()
					.getUserName());
		}

		if (pLockscreenView == null) {
			pLockscreenView = mInflater.inflate(R.layout.locokscreen_view_l,
					null);
			pLockscreenView.setKeepScreenOn(true);
			tv_name = (TextView) pLockscreenView.findViewById(R.id.tv_name);
			tv_name.setText(AccountUtils.getInstance().getLoginAccount()
					.getUserName());
		}

	}

	/**
	 * 将自定义View加载到WindowManager之上。
	 */
	private void attachLockScreenView(boolean isLandScreen) {
		if (mWindowManager != null && mLockscreenView != null
				&& pLockscreenView != null && mParams != null && canAddView) {
			if (isLandScreen) {
				// Landscape attaches mLockscreenView and portrait attaches pLockscreenView.
				mWindowManager.addView(mLockscreenView, mParams);
				canAddView = false;
			} else {
				mWindowManager.addView(pLockscreenView, mParams);
				canAddView = false;
			}
			MainActivity.isNeedDisable = true;
			SharedPreferencesUtil.setBoolean(Lockscreen.ISLOCK, true);
			// Sizes the status-bar placeholder in mLockscreenView to the status bar height,
			// whichever layout was attached.
			settingLockView();
		}
	}

	/**
	 * 从WindowManager之上解除View。
	 */
	private boolean dettachLockScreenView(boolean isLandScreen) {
		// return boolean
		boolean bRet = false;

		if (mWindowManager != null && mLockscreenView != null
				&& pLockscreenView != null) {

			if (isLandScreen) {
				try {
					mWindowManager.removeView(mLockscreenView);
					canAddView = true;
				} catch (Exception e) {
					e.printStackTrace();
				}

			} else {
				try {
					mWindowManager.removeView(pLockscreenView);
					canAddView = true;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// Clearing the views and the window manager makes the next start inflate the layouts
			// again and re-read the user name.
			mLockscreenView = null;
			pLockscreenView = null;
			mWindowManager = null;
			// When reached from onDestroy the service is already stopping; from other paths this
			// call ends it.
			LockscreenViewService.this.stopSelf();
			MainActivity.isNeedDisable = false;
			SharedPreferencesUtil.setBoolean(Lockscreen.ISLOCK, false);
			bRet = true;
		}

		// True only when the window manager and both views were present.
		return bRet;
	}

	/**
	 * 设置锁屏View中状态栏占位View的高度
	 */
	private void settingLockView() {
		// Status Bar Height
		int val = LockscreenUtil.getStatusBarHeight(mContext);

		RelativeLayout mStatusForgruondDummyView = (RelativeLayout) mLockscreenView
				.findViewById(R.id.lockscreen_forground_status_dummy);
		RelativeLayout.LayoutParams forgroundParam = (RelativeLayout.LayoutParams) mStatusForgruondDummyView
				.getLayoutParams();
		forgroundParam.height = val;
		mStatusForgruondDummyView.setLayoutParams(forgroundParam);
	}

	/**
	 * @see android.app.Service#onConfigurationChanged(Configuration)
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Acts only when the new orientation differs from the attached one. If a removal failure
		// is swallowed, canAddView stays false, so the attach that follows adds nothing.
		if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT
				&& currentScreenLand) {
			// 切换到竖屏.
			// remove横屏.
			try {
				mWindowManager.removeView(mLockscreenView);
				canAddView = true;
			} catch (Exception e) {
			}

			// 加载竖屏.
			attachLockScreenView(false);
			// 切换为竖屏.
			currentScreenLand = false;
		} else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE
				&& !currentScreenLand) {
			// 切换到横屏.
			// remove竖屏.
			try {
				mWindowManager.removeView(pLockscreenView);
				canAddView = true;
			} catch (Exception e) {
			}
			// 加载横屏.
			attachLockScreenView(true);
			// 切换为横屏.
			currentScreenLand = true;
		}
	}

	/**
	 * 
	 * @see android.app.Service#onDestroy()
	 */
	@Override
	public void onDestroy() {
		dettachLockScreenView(currentScreenLand);
		// Removes the pending poll so it does not keep firing after the service is gone.
		handler.removeCallbacks(runnable);
	}

	Handler handler = new Handler();
	Runnable runnable = new Runnable() {
		public void run() {
			// Stops the service when the socket client reports it needs a connection and ISLOCK is
			// true; the repost below happens in every case.
			if (Controller.getInstance(mContext).getJsonSocketClient()
					.isNeedConn()) {
				boolean lockState = SharedPreferencesUtil.get(Lockscreen.ISLOCK);
				if (lockState) {
					LockscreenViewService.this.stopSelf();
					ENV.padCurrentState = 40000;
				}
			}
			handler.postDelayed(this, 10000);
		}
	};
}
