/*
 * Keeps one lazily created instance that starts or stops LockscreenViewService through the
 * application context. Stopping first sets ENV.padCurrentState to 40000, which is the same value
 * the service's own poll sets when it stops itself.
 */
package cn.com.melvonex.ebook.module.lockscreen;

import android.content.Intent;

import cn.com.melvonex.ebook.AppApplication;
import cn.com.melvonex.ebook.config.ENV;

public class Lockscreen {
	/**
	 * Preference key that the service sets to true when its overlay is attached and to false when
	 * it is detached; the poll reads it back.
	 */
	public static final String ISLOCK = "ISLOCK";
	private static Lockscreen mLockscreenInstance;
	public static Lockscreen getInstance(){
		if(mLockscreenInstance == null){
			mLockscreenInstance = new Lockscreen();
		}
		return mLockscreenInstance;
	}
	private Lockscreen(){
	}
	
	public void startLockscreenService(){
		Intent startLock = new Intent(AppApplication.appApplication,LockscreenViewService.class);
		AppApplication.appApplication.startService(startLock);
	}
	
	public void stopLockscreenService(){
		ENV.padCurrentState = 40000;
		Intent stopLockscreenViewIntent = new Intent(AppApplication.appApplication,LockscreenViewService.class);
		AppApplication.appApplication.stopService(stopLockscreenViewIntent);
	}
	
}
