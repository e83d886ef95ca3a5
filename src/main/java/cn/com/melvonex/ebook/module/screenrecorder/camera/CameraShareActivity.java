/*
 * Shows a camera preview and streams the recorder's encoded frames through the shared H264 socket
 * client. init takes the client from the controller, registers close broadcasts and asks for
 * camera permission. When permission is granted, a SurfaceView is added, and its surface callbacks
 * create or reattach the Recorder, whose onDataAvailable forwards frame bytes while the client is
 * connected. Leaving the screen, or confirming exit, sends stop event 43004 once, closes the
 * recorder and finishes. onDestroy then unregisters the receiver, releases any remaining recorder
 * and closes the client.
 */
package cn.com.melvonex.ebook.module.screenrecorder.camera;

import android.Manifest;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.support.v7.app.AlertDialog;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.melvonex.ebook.R;
import cn.com.melvonex.ebook.base.BaseActivity;
import cn.com.melvonex.ebook.bean.EventBaseBean;
import cn.com.melvonex.ebook.common.util.GsonUtils;
import cn.com.melvonex.ebook.module.screenrecorder.camera.media.Recorder;
import cn.com.melvonex.ebook.socket.Packet;
import cn.com.melvonex.ebook.socket.client.H264SocketClient;
import cn.com.melvonex.ebook.socket.control.Controller;
import cn.com.melvonex.rtspserver.network.VideoFrame;

import java.io.IOException;

public class CameraShareActivity extends BaseActivity implements Recorder.RecorderCallback{


	/**
	 * Passed to requestPermission and echoed back to permissionSuccess or permissionFail.
	 */
	private static int requestCode = 2001;
	private SurfaceView m_prevewview;
	private SurfaceHolder m_surfaceHolder;
	/**
	 * Set in init and nulled by stopH264Client; while it is null, onDataAvailable drops frames.
	 */
	private H264SocketClient H264Client;
	private BroadcastReceiver broadcastReceiver;
	private Recorder recorder;
	private FrameLayout camera_layout;
	@Override
	protected void loadViewLayout() {
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.camera_activity);
	}

	@Override
	protected void findViewById() {
		camera_layout = (FrameLayout) findViewById(R.id.camera_layout);
	}

	@Override
	protected void setListener() {

	}

	@Override
	protected void init() {
		// The client is fetched before the permission request, so frames can be sent as soon as a
		// recorder exists.
		H264Client = controller.getPadsharescreenClient();
		initReceiver();
		requestPermission(new String[]{Manifest.permission.CAMERA}, requestCode);
	}

	private void initReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("cn.com.melvonex.ebook.padstatussynclose");
		filter.addAction("cn.com.melvonex.ebook.padSharesocketdisconncation");
		filter.addAction("cn.com.melvonex.ebook.padclose");
		broadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (intent.getAction().equals("cn.com.melvonex.ebook.padstatussynclose")) {
					finish();
				} else if (intent.getAction().equals("cn.com.melvonex.ebook.padSharesocketdisconncation")) {
					finish();
				} else if (intent.getAction().equals("cn.com.melvonex.ebook.padclose")) {
					finish();
				}
			}
		};
		mLocalBroadcastManager.registerReceiver(broadcastReceiver, filter);
	}

	@Override
	public void permissionSuccess(int requestCode) {
		super.permissionSuccess(requestCode);
		// Wrapped so that creating the view and calling addView happen on the main thread,
		// whatever thread delivers the permission callback.
		runOnUiThread(new Runnable() {
			public void run() {
				m_prevewview = new SurfaceView(CameraShareActivity.this);
				m_surfaceHolder = m_prevewview.getHolder();
				m_surfaceHolder.addCallback(new SurfaceHolder.Callback() {
					public void surfaceCreated(SurfaceHolder holder) {
						// surfaceCreated fires again when a surface is recreated; the existing
						// recorder is reused with the new surface rather than a second one being
						// built.
						if (recorder == null) {
							try {
								// If the constructor throws, recorder stays null; if setSurface
								// throws, the recorder is kept. Either way the error dialog then
								// closes the screen.
								recorder = new Recorder(CameraShareActivity.this, true);
								recorder.setSurface(m_surfaceHolder.getSurface());
							} catch (Exception e) {
								e.printStackTrace();
								displayFrameworkBugMessageAndExit();
							}
						} else {
							try {
								recorder.setSurface(m_surfaceHolder.getSurface());
							} catch (IOException e) {
								e.printStackTrace();
								displayFrameworkBugMessageAndExit();
							}
						}
					}

					public void surfaceDestroyed(SurfaceHolder holder) {
						if (recorder != null) {
							try {
								// Detaches the dead surface from the recorder; a failure here is
								// only logged.
								recorder.setSurface(null);
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}

					public void surfaceChanged(SurfaceHolder holder, int format,
											   int width, int height) {

					}
				});
				camera_layout.addView(m_prevewview);
			}

		});
	}

	/**
	 * Both the OK button and cancelling the dialog finish the activity.
	 */
	private void displayFrameworkBugMessageAndExit() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("拍视频");
		builder.setMessage("无法获取摄像头数据，请检查是否已经打开摄像头权限。");
		builder.setPositiveButton("确定",new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				CameraShareActivity.this.finish();
			}
		});
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				CameraShareActivity.this.finish();
			}
		});
		builder.show();
	}

	@Override
	public void permissionFail(int requestCode) {
		super.permissionFail(requestCode);
		Toast.makeText(this, "没摄像头调用权限，请授权。", Toast.LENGTH_SHORT).show();
		finish();
	}

	/**
	 * Assumes H264Client is non-null; it is called only from onDestroy.
	 */
	private void stopH264Client() {
		H264Client.close();
		H264Client = null;
	}

	@Override
	public void onDataAvailable(VideoFrame frame) {
		// Frames are dropped while there is no client or while it reports it needs to reconnect.
		if (H264Client != null && !H264Client.isNeedConn()) {
			H264Client.send(frame.getData());
		}
	}

	@Override
	public void onFrameSizeChanged(Point size) {

	}

	@Override
	public void onZoom(float zoom) {

	}

	@Override
	public void onTorch(boolean on) {

	}

	@Override
	public void onFrameRate(float fps) {

	}

	/**
	 * Guard that keeps event 43004 to at most one send, although both the exit button and onStop
	 * call sendPacket.
	 */
	private boolean stopEventSent;

	private void sendPacket() {
		if (stopEventSent) {
			return;
		}
		stopEventSent = true;
		Packet packet = new Packet();
		EventBaseBean eventBaseBean = new EventBaseBean();
		eventBaseBean.setKey(43004);
		packet.stringPacketWithHeader(GsonUtils.toJson(eventBaseBean));
		Controller.getInstance(getApplicationContext()).getJsonSocketClient().send(packet);
	}

	@Override
	protected void onStop() {
		// Leaving the foreground ends the session: it sends the stop event, releases the recorder
		// and finishes the screen.
		super.onStop();
		sendPacket();
		stopRecorder();
	}

	@Override
	public void onBackPressed() {
		// Back does not close the screen directly; the user must confirm in the exit dialog.
		showExitDialog();
	}

	private Dialog exitDialog;
	private void showExitDialog() {
		// The dialog is built once and then reused. show() comes before setContentView so that the
		// custom layout replaces the dialog's default content.
		if (exitDialog == null) {
			exitDialog = new android.app.AlertDialog.Builder(this,R.style.dialog).create();
			exitDialog.show();
			Window window = exitDialog.getWindow();
			window.setContentView(R.layout.review_wrongset_delete_dialog);
			window.setLayout(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT);
			TextView textView = (TextView) window.findViewById(R.id.wrong_title);
			Button btn_yes = (Button) window.findViewById(R.id.btn_yes);
			Button btn_no = (Button) window.findViewById(R.id.btn_no);
			textView.setText("确定要退出演示?");
			btn_yes.setText("退出");
			btn_yes.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// After this, onStop calls sendPacket again, but the stopEventSent flag skips
					// the second send.
					exitDialog.dismiss();
					sendPacket();
					stopRecorder();
				}
			});
			btn_no.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (exitDialog.isShowing()) {
						exitDialog.dismiss();
					}
				}
			});
		} else {
			exitDialog.show();
		}
	}

	/**
	 * finish() runs even when there is no recorder; nulling the field stops onDestroy from closing
	 * it a second time.
	 */
	private void stopRecorder() {
		if (recorder != null) {
			recorder.close();
			recorder = null;
		}
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mLocalBroadcastManager.unregisterReceiver(broadcastReceiver);
		// Releases a recorder that is still open at destruction; if onStop already closed it, the
		// field is null and this step is skipped.
		if (recorder != null) {
			recorder.close();
			recorder = null;
		}
		stopH264Client();
	}
}
