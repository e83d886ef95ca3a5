/*
 * Shows the PC's shared screen as a full-screen overlay window and paints each bitmap received
 * from an image socket into it. onStartCommand builds the layout params and the view.
 * attachLockScreenView then adds the overlay, records the sharing flag and opens the socket.
 * Images arrive through a callback that hands them to a Handler for display. A socket disconnect
 * or stopService ends the service, and onDestroy removes the overlay, clears the flag and closes
 * the socket when it no longer needs a connection.
 */
package cn.com.melvonex.ebook.module.pcsharescreen;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import cn.com.melvonex.ebook.R;
import cn.com.melvonex.ebook.common.util.SharedPreferencesUtil;
import cn.com.melvonex.ebook.config.SocketConfig;
import cn.com.melvonex.ebook.module.main.MainActivity;
import cn.com.melvonex.ebook.socket.callback.ISocketResponseBitmap;
import cn.com.melvonex.ebook.socket.callback.ISocketStateLister;
import cn.com.melvonex.ebook.socket.client.ImgSocketClient;

public class PCShareScreenService extends Service {

	private Context mContext;
	private View pcscreenview;
	private LayoutInflater mInflater;
	private WindowManager.LayoutParams mParams;
	private WindowManager mWindowManager;

	private int mServiceStartId = 0;
	private final static int CONNECTION_DIS = 101;
	private final static int CONNECTION_SUCCESS = 102;
	private final static int CONNECTION_WAIT = 103;
	private final static int CONNECTION_NET_ERR = 104;
	private static final int RefrashScreen = 2001;
	private ImageView pc_screen;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mContext = this;
	}

	// 每次开启服务执行一次
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Only a repeated start while the overlay is up reaches this branch, because
		// mWindowManager is null on first start and detaching nulls it again. The old view is
		// removed and the fields are cleared, so a fresh view is added below instead of a second
		// copy.
		if (isScreenShareAble() && this.mWindowManager != null) {
			if (pcscreenview != null) {
				try {
					this.mWindowManager.removeView(pcscreenview);
				} catch (Exception e) {
					mWindowManager = null;
					mParams = null;
					mInflater = null;
					pcscreenview = null;
				}
			}
			this.mWindowManager = null;
			this.mParams = null;
			this.mInflater = null;
			pcscreenview = null;
		}
		initState();
		initView();
		attachLockScreenView();
		// The system does not recreate the service if it is killed; a new start is needed.
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		dettachLockScreenView();
	}

	// 初始化屏幕状态
	private void initState() {
		this.mParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.TYPE_TOAST, 4718616, PixelFormat.TRANSLUCENT);
		// Assigning flags here replaces the flag value given to the constructor.
		this.mParams.flags = Integer.MIN_VALUE;
		if (mWindowManager == null) {
			mWindowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
		}
	}

	// 初始化屏幕View
	private void initView() {
		if (mInflater == null) {
			this.mInflater = (LayoutInflater) getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		if (pcscreenview == null) {
			this.pcscreenview = mInflater.inflate(R.layout.pcsharescreen_view, null);
		}
	}

	private boolean isScreenShareAble() {

		boolean isPlay = SharedPreferencesUtil.get(Sharescreen.ISSHARESCREEN);
		if (isPlay) {
			isPlay = true;
		} else {
			isPlay = false;
		}
		return isPlay;
	}

	// 加锁屏控件布局
	private void attachLockScreenView() {
		if (mWindowManager != null) {
			if (pcscreenview != null && mParams != null) {
				mWindowManager.addView(pcscreenview, mParams);
				// The flag is set only after addView returns, so isScreenShareAble reports true
				// only once an overlay has been attached.
				SharedPreferencesUtil.setBoolean(Sharescreen.ISSHARESCREEN, true);
				MainActivity.isNeedDisable = true;

				// The socket is opened before pc_screen is looked up; any bitmap handled before
				// initPicView runs fails the null check in the handler and is dropped.
				getPcScreen();
				initPicView();
			}
		}
	}

	// 删除锁屏控件布局
	private boolean dettachLockScreenView() {
		boolean result = false;
		// Returns false and does nothing when there is no overlay, so repeated calls have no
		// effect.
		if (this.mWindowManager != null && this.pcscreenview != null) {
			this.mWindowManager.removeView(pcscreenview);
			pcscreenview = null;
			mWindowManager = null;
			stopSelf(mServiceStartId);
			// Clearing the flag and MainActivity.isNeedDisable undoes what attachLockScreenView
			// set.
			SharedPreferencesUtil.setBoolean(Sharescreen.ISSHARESCREEN, false);
			MainActivity.isNeedDisable = false;
			closePcScreen();
			result = true;
		}
		return result;
	}

	/**
	 * Created while the service is constructed, so it uses that thread's looper, and bitmaps
	 * posted from the socket callback are drawn on that thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case RefrashScreen:
				if (pc_screen != null) {
					Bitmap bitmap = (Bitmap) msg.obj;
					if (bitmap != null) {
						pc_screen.setImageBitmap(bitmap);
					}
				}
				break;
			case CONNECTION_NET_ERR:
				Toast.makeText(mContext, "无网络", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	private void initPicView() {
		pc_screen = (ImageView) pcscreenview.findViewById(R.id.pc_screen);

	}

	// 接收屏幕
	private ImgSocketClient imgSocketClient = ImgSocketClient.getImgSocketClientInstence(this, new ISocketResponseBitmap() {

		@Override
		public void responseBitmap(Bitmap bitmap) {

			// The bitmap is forwarded to the handler rather than set here, so the ImageView is
			// only touched on the handler's thread.
			Message message = new Message();
			message.what = RefrashScreen;
			message.obj = bitmap;
			handler.sendMessage(message);

		}
	}, new ISocketStateLister() {

		@Override
		public void socketStart() {
		}

		@Override
		public void socketConnectWait() {
		}

		@Override
		public void socketConnectSuccess() {
		}

		@Override
		public void socketConnectFailed() {
		}

		@Override
		public void socketDisconncation() {
			// A dropped connection stops the service, whose onDestroy removes the overlay.
			stopSelf();
		}

		@Override
		public void socketClosed() {
		}

		@Override
		public void netError() {
		}
	});

	// 获取电脑屏幕
	private void getPcScreen() {

		// Opens the image socket to SocketConfig.ip on pcsharePort when the client needs a
		// connection; otherwise closes it.
		if (!imgSocketClient.isNeedConn()) {
			imgSocketClient.close();
		} else {
			imgSocketClient.open(SocketConfig.ip, SocketConfig.pcsharePort);
		}
	}

	// 关闭电脑屏幕
	private void closePcScreen() {
		if (imgSocketClient != null) {
			// Closes only when the client no longer needs a connection; otherwise the connection
			// is left as it is.
			if (!imgSocketClient.isNeedConn()) {
				imgSocketClient.close();
			}
		}

	}
}
