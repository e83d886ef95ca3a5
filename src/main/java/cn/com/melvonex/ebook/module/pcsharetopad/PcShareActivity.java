/*
 * Plays a shared PC screen on the pad and keeps the user on this screen until told to stop.
 * getServerUrl reads the "playUrl" extra and picks a mode. A multicast address goes to the native
 * JniHandler, whose callback with code 1 starts IjkVideoView on a local RTSP stream; any other
 * address is played directly. While isNeedLock is true, pausing, leaving or pressing Home or Back
 * brings the screen back. Any of five broadcast actions runs closeAndFinish, and
 * ENV.padCurrentState goes from 41001 while sharing to 40000 on every exit path.
 */
package cn.com.melvonex.ebook.module.pcsharetopad;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.TableLayout;
import android.widget.Toast;

import cn.com.melvonex.ebook.JniHandler;
import cn.com.melvonex.ebook.R;
import cn.com.melvonex.ebook.base.BaseActivity;
import cn.com.melvonex.ebook.common.util.DateUtils;
import cn.com.melvonex.ebook.common.util.FileUtils;
import cn.com.melvonex.ebook.config.ENV;
import cn.com.melvonex.ebook.module.pcsharetopad.media.IjkVideoView;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class PcShareActivity extends BaseActivity{

    private TableLayout mHudView;
    private IjkVideoView mVideoView;

    private JniHandler jniHandler;
	/**
	 * Replaced by getServerUrl before init reaches any use of it, because an empty playUrl
	 * finishes the screen first.
	 */
	private String serviceUrl = "192.168.111.146";

	private BroadcastReceiver playReceiver;
	/**
	 * True keeps the screen in front through onPause, onUserLeaveHint and onStop. Each deliberate
	 * exit path sets it false before finish, so the lock does not bring back a closing screen.
	 */
	private boolean isNeedLock = true;
	private int playType = 0;//0组播形式，1单播形式
	
    @Override
    protected void loadViewLayout() {       
        setContentView(R.layout.pcsharetopad_activity_ijk);
    }

	@Override
	protected void findViewById() {
		mHudView = (TableLayout) findViewById(R.id.hud_view);
	}

	@Override
	protected void setListener() {	
	}
	
	@Override
	protected void init() {
		// Must run first, because it sets playType and serviceUrl, which the branch below reads.
		// Without a play URL it finishes the screen, and nothing is started.
		getServerUrl();
		// getServerUrl calls finish() when the extra is empty. Returning here keeps the receiver
		// from being registered and the player from starting on a screen that is already closing.
		if (isFinishing()) {
			return;
		}
    	initReceiver();
    	jniHandler = new JniHandler(); 
    	// Marks the sharing state; every exit path resets it to 40000.
    	ENV.padCurrentState = 41001;
        // The native ijkplayer libraries must be loaded before the video view is used;
        // loadLibrariesOnce loads them only once per process.
        IjkMediaPlayer.loadLibrariesOnce(null);
        IjkMediaPlayer.native_profileBegin("libijkplayer.so");
        mVideoView = (IjkVideoView) findViewById(R.id.video_view);
        if(playType == 0){
        	jniHandler.setCallBackListener(new JniHandler.CallBackListener() {
				@Override
				public void result(int returnNum) {
					FileUtils.writeFileToSD(DateUtils.getStringToday() + ": " + Thread.currentThread().getId() + "组播库返回码-->" + returnNum);
					switch (returnNum) {
					case 1:
						runOnUiThread(new Runnable() {	
							@Override
							public void run() {
								mVideoView.setVideoPath("rtsp://127.0.0.1:1554/stream/0"+"?config.login=web");
						        mVideoView.start();
							}
						});
						break;
					case -1:
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(PcShareActivity.this, "接收组件开启失败", Toast.LENGTH_LONG).show();
							}
						});
						ENV.padCurrentState = 40000;
						isNeedLock = false;
			        	finish();
						break;
					case -3:		
						ENV.padCurrentState = 40000;
						isNeedLock = false;
			        	finish();
						break;
					default:
						break;
					}
				}
			});
	        // Starts the native receiver on the multicast address; playback begins only later,
	        // from the callback above with code 1.
	        jniHandler.StartRtsp(serviceUrl);
        }else{
        	if(!TextUtils.isEmpty(serviceUrl)){
        		mVideoView.setVideoPath(serviceUrl);
   		        mVideoView.start();
        	}else{
        		ENV.padCurrentState = 40000;
        		isNeedLock = false;
	        	finish();
	        	Toast.makeText(PcShareActivity.this, "播放地址不正确", Toast.LENGTH_LONG).show();
        	}       	
        }
	}

	private void initReceiver() {
		IntentFilter i = new IntentFilter();
		// All five actions lead to the same closeAndFinish, so a stop from the PC, a lost
		// connection or a pad status close all end sharing the same way.
		i.addAction("cn.com.melvonex.ebook.pcsharescreenstop");
		i.addAction("cn.com.melvonex.ebook.socketconnectfailed");
		i.addAction("cn.com.melvonex.ebook.pcSocketConnectFailed");
		i.addAction("cn.com.melvonex.ebook.socketdisconncation");
		i.addAction("cn.com.melvonex.ebook.padstatussynclose");
		playReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if(intent.getAction().equals("cn.com.melvonex.ebook.pcsharescreenstop")) {//pc共享停止
					closeAndFinish();
				} else if(intent.getAction().equals("cn.com.melvonex.ebook.socketconnectfailed")){
					closeAndFinish();
				} else if(intent.getAction().equals("cn.com.melvonex.ebook.pcSocketConnectFailed")){//pc掉线
					closeAndFinish();
				} else if(intent.getAction().equals("cn.com.melvonex.ebook.socketdisconncation")){
					closeAndFinish();
				} else if(intent.getAction().equals("cn.com.melvonex.ebook.padstatussynclose")){//平板端发状态码关闭
					closeAndFinish();
				} 
			}
		};		
		mLocalBroadcastManager.registerReceiver(playReceiver, i);
	}

	private void getServerUrl() {
		String playUrl = getIntent().getStringExtra("playUrl");
    	if(!TextUtils.isEmpty(playUrl)){
    		FileUtils.writeFileToSD(DateUtils.getStringToday() + ": " + Thread.currentThread().getId() + "播放地址-->" + playUrl);
    		 if(playUrl.contains("multicast")){
    			 playType = 0;
    		 	 serviceUrl = playUrl.substring(playUrl.indexOf("multicast://"), playUrl.length());
    		 }else{
    			 serviceUrl = playUrl;
    			 playType = 1;
    		 }
    	}else{
    		FileUtils.writeFileToSD(DateUtils.getStringToday() + ": " + Thread.currentThread().getId() + "播放地址空");
    		// With no URL, this resets the state and drops the lock so the finish is not undone by
    		// onPause or onUserLeaveHint, then closes the screen.
    		ENV.padCurrentState = 40000;
    		isNeedLock = false;
        	finish();
        	Toast.makeText(PcShareActivity.this, "播放地址不正确", Toast.LENGTH_LONG).show();
		} 
	}

	/**
	 * 关闭播放并结束自己
	*/
	private void closeAndFinish() {
		// mVideoView is nulled after release so that onDestroy does not release it a second time.
		ENV.padCurrentState = 40000;
		if (mVideoView!=null) {
			mVideoView.stopPlayback();
            mVideoView.release(true);
            mVideoView.stopBackgroundPlay();
            mVideoView = null;
		}
    	// Stops the native receiver in both modes.
    	jniHandler.StopRtsp();
    	// Cleared before finish so that onPause does not pull the task back to the front while the
    	// screen closes.
    	isNeedLock = false;
    	finish();
    }
     
    @Override
    protected void onPause() {
    	// While locked, pausing moves this task back to the front.
    	if(isNeedLock){
    		ActivityManager activityManager = (ActivityManager) getApplicationContext()
                    .getSystemService(Context.ACTIVITY_SERVICE);
    		activityManager.moveTaskToFront(getTaskId(), 0);
    	}
        super.onPause();
    }

    @Override 
    protected void onUserLeaveHint() { 
    	// Leaving via Home schedules an RTC alarm at the current time, so it fires at once and
    	// relaunches this activity through a PendingIntent.
    	if(isNeedLock){
    		Intent intent = new Intent(this, PcShareActivity.class); 
    		AlarmManager   mAlarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE); 
    		mAlarmManager.set(AlarmManager.RTC, System.currentTimeMillis(), PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT)); 
    	}
        super.onUserLeaveHint(); 
    } 

    @Override
    protected void onStop() {
    	super.onStop();
    	if(isNeedLock){
    		// Only runs while locked, when the screen is expected to come back; after
    		// closeAndFinish, isNeedLock is false and mVideoView is null.
    		mVideoView.enterBackground();
    	}
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes Home and Back so neither leaves the screen; only closeAndFinish or a failure
        // path closes it.
        if(keyCode==KeyEvent.KEYCODE_HOME ||keyCode==KeyEvent.KEYCODE_BACK){
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override  
    protected void onDestroy() {  
        super.onDestroy();
        // Null here when closeAndFinish has already released the view.
        if(mVideoView!=null){
	        mVideoView.stopPlayback();
	        mVideoView.release(true);
	        mVideoView.stopBackgroundPlay();
	        mVideoView = null;
        }
        mLocalBroadcastManager.unregisterReceiver(playReceiver);
    }
}
