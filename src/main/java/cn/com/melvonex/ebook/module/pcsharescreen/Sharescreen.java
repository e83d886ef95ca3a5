/*
 * Singleton that starts and stops the screen-share service using the context saved when the
 * instance was first created. It also holds the preference key the service uses to record that its
 * overlay is shown.
 */
package cn.com.melvonex.ebook.module.pcsharescreen;

import android.content.Context;
import android.content.Intent;

public class Sharescreen {

	private Context mContext = null;
	public static final String ISSHARESCREEN = "ISSHARESCREEN";// 是否是获取屏幕界面

	private Sharescreen() {
		mContext = null;
	}

	private Sharescreen(Context context) {
		mContext = context;
	}

	public static Sharescreen getInstance(Context context) {
		// Only the first call's context is kept; later calls return the same instance whatever
		// context they pass.
		if (mSharescreenInstance == null) {
			if (context != null) {
				mSharescreenInstance = new Sharescreen(context);
			} else {
				mSharescreenInstance = new Sharescreen();
			}
		}
		return mSharescreenInstance;
	}

	private static Sharescreen mSharescreenInstance;

	public void startSharescreenService() {

		Intent startSharescreenIntent = new Intent(mContext, PCShareScreenService.class);
		mContext.startService(startSharescreenIntent);
	}

	public void stopSharescreenService() {

		Intent stopSharescreenIntent = new Intent(mContext, PCShareScreenService.class);
		mContext.stopService(stopSharescreenIntent);

	}
}
