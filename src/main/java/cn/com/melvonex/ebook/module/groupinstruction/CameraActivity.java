/*
 * Streams the device camera as H.264 over RTSP for a group session and tells the controlling side
 * where to connect. Once the CAMERA permission is granted, a StreamServer starts and a packet
 * carrying its URL goes out over the JSON socket. A SurfaceView is then added, and its surface
 * creation builds the Recorder; each frame the Recorder reports through onDataAvailable is pushed
 * to the server. The session ends through the exit dialog, onStop or any of seven local
 * broadcasts; all of them finish the activity, and onDestroy releases the receiver and the server.
 */
package cn.com.melvonex.ebook.module.groupinstruction;

import android.Manifest;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.melvonex.ebook.AppApplication;
import cn.com.melvonex.ebook.R;
import cn.com.melvonex.ebook.base.BaseActivity;
import cn.com.melvonex.ebook.bean.EventBaseBean;
import cn.com.melvonex.ebook.bean.ScreenEventBean;
import cn.com.melvonex.ebook.common.util.DateUtils;
import cn.com.melvonex.ebook.common.util.DeviceUtils;
import cn.com.melvonex.ebook.common.util.FileUtils;
import cn.com.melvonex.ebook.common.util.GsonUtils;
import cn.com.melvonex.ebook.config.SocketConfig;
import cn.com.melvonex.ebook.module.screenrecorder.camera.media.Recorder;
import cn.com.melvonex.ebook.socket.Packet;
import cn.com.melvonex.ebook.socket.control.Controller;
import cn.com.melvonex.rtspserver.network.StreamServer;
import cn.com.melvonex.rtspserver.network.VideoFrame;

import java.io.IOException;
import java.net.InetAddress;

public class CameraActivity extends BaseActivity implements Recorder.RecorderCallback,
        View.OnClickListener,StreamServer.StreamServerCallback {
    /**
     * Created in permissionSuccess and added to camera_layout; its holder callbacks attach and
     * detach the Recorder's surface.
     */
    private SurfaceView m_prevewview;
    private SurfaceHolder m_surfaceHolder;
    private StreamServer streamServer;
    private FrameLayout camera_layout;
    private BroadcastReceiver broadcastReceiver;
    /**
     * Static code passed to requestPermission; permissionSuccess and permissionFail receive it but
     * do not check its value.
     */
    private static int requestCode = 2001;
    private FrameLayout app_common_back;
    private TextView app_common_title;
    /**
     * Built on the first surface creation and kept across surface re-creation; stopRecorder closes
     * it and sets it back to null.
     */
    private Recorder recorder;
    @Override
    protected void loadViewLayout() {
        // Keeps the screen on while this window is shown, so the preview and the stream are not
        // interrupted by the screen timeout.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.group_camera_activity);
    }

    @Override
    protected void findViewById() {
        camera_layout = (FrameLayout) findViewById(R.id.camera_layout);
        app_common_back = (FrameLayout) findViewById(R.id.app_common_back);
        app_common_title= (TextView) findViewById(R.id.app_common_title);
    }

    @Override
    protected void setListener() {
        app_common_back.setOnClickListener(this);
        app_common_title.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Both the back area and the title open the exit confirmation instead of closing directly.
        switch (v.getId()){
            case R.id.app_common_back:
                showExitDialog();
                break;
            case R.id.app_common_title:
                showExitDialog();
                break;
            default:
                break;
        }
    }

    @Override
    protected void init() {
        // The receiver is registered before the permission request, so the close broadcasts are
        // already handled while the request is pending.
        initReceiver();
        requestPermission(new String[]{Manifest.permission.CAMERA}, requestCode);
    }

    /**
     * Listens on the local broadcast manager for seven actions, each of which ends in finish();
     * onDestroy unregisters it.
     */
    private void initReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("cn.com.melvonex.ebook.padstatussynclose");
        filter.addAction("cn.com.melvonex.ebook.socketdisconncation");
        filter.addAction("cn.com.melvonex.ebook.socketconnectfailed");
        filter.addAction("cn.com.melvonex.ebook.pcSocketConnectFailed");
        filter.addAction("cn.com.melvonex.ebook.groupclosetheme");
        filter.addAction("cn.com.melvonex.ebook.groupDiscussionClose");
        filter.addAction("cn.com.melvonex.ebook.groupStopScreenService");
        broadcastReceiver=new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals("cn.com.melvonex.ebook.padstatussynclose")) {
                    finish();
                } else if (intent.getAction().equals("cn.com.melvonex.ebook.socketdisconncation")) {
                    finish();
                } else if (intent.getAction().equals("cn.com.melvonex.ebook.socketconnectfailed")) {
                    finish();
                } else if (intent.getAction().equals("cn.com.melvonex.ebook.pcSocketConnectFailed")) {
                    finish();
                }else if (intent.getAction().equals("cn.com.melvonex.ebook.groupclosetheme")) {
                    finish();
                }else if (intent.getAction().equals("cn.com.melvonex.ebook.groupDiscussionClose")) {
                    finish();
                }else if (intent.getAction().equals("cn.com.melvonex.ebook.groupStopScreenService")) {
                    finish();
                }
            }
        };
        mLocalBroadcastManager.registerReceiver(broadcastReceiver, filter);
    }

    @Override
    public void permissionSuccess(int requestCode) {
        super.permissionSuccess(requestCode);
        // The server starts and its URL is announced before the preview surface exists; no frames
        // are pushed until the Recorder is built.
        initService();
        // View creation is posted to the UI thread because views may only be created and added
        // there, whichever thread delivered the permission result.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                m_prevewview = new SurfaceView(CameraActivity.this);
                m_surfaceHolder = m_prevewview.getHolder();
                m_surfaceHolder.addCallback(new SurfaceHolder.Callback() {

                    @Override
                    public void surfaceDestroyed(SurfaceHolder holder) {
                        // Detaching the surface keeps the Recorder alive, so a later
                        // surfaceCreated reattaches the new surface instead of building a second
                        // Recorder.
                        if (recorder != null) {
                            try {
                                recorder.setSurface(null);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void surfaceCreated(SurfaceHolder holder) {
                        if (recorder == null) {
                            try {
                                // This activity is passed as the RecorderCallback, so frames come
                                // back through onDataAvailable. Any failure while building the
                                // Recorder or attaching the surface shows the error dialog, which
                                // can only finish the activity.
                                recorder = new Recorder(CameraActivity.this, false);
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

                    @Override
                    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                    }
                });
                camera_layout.addView(m_prevewview);
            }
        });
    }

    private void initService(){
        //启动rstp服务
        try {
            // If the constructor throws IOException, no packet is sent and streamServer stays
            // null, so onDataAvailable drops every frame.
            streamServer = new StreamServer(this, SocketConfig.Screen_Service_Port);
            streamServer.setWiFiAvailable(true);
            streamServer.setH264Available(true);
            streamServer.setAudioAvailable(false);//关闭声音
            streamServer.setTorch(false);
            sendSuccessPacket();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void sendSuccessPacket(){
        Packet packet=new Packet();
        ScreenEventBean screenEventBean = new ScreenEventBean();
        // stream server started
        screenEventBean.setKey(46011);
        String url = "rtsp://" + DeviceUtils.getIP(getApplicationContext())
                + ":" + SocketConfig.Screen_Service_Port + "/video/h264";
        screenEventBean.setUrl(url);
        packet.stringPacketWithHeader(GsonUtils.toJson(screenEventBean));
        Controller.getInstance(getApplicationContext()).getJsonSocketClient().send(packet);
    }

    private void displayFrameworkBugMessageAndExit() {
        // Shown when the Recorder cannot be built or given its surface. The OK button and
        // cancelling both finish the activity, so there is no retry.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("拍视频");
        builder.setMessage("无法获取摄像头数据，请检查是否已经打开摄像头权限。");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                finish();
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

    @Override
    public void onDataAvailable(VideoFrame videoFrame) {
        // Frames are dropped whenever the server is null, which happens when initService failed
        // and after onDestroy.
        if (streamServer!= null){
            try {
                // push may block and throw InterruptedException; in that case the frame is lost
                // and only the stack trace is printed.
                streamServer.push(videoFrame);
                Log.i("yellow",videoFrame.getData().length+"");
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Size, zoom, torch and frame-rate reports from the Recorder are accepted and ignored.
     */
    @Override
    public void onFrameSizeChanged(Point point) {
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
     * Sends the event with key 46013 through the application-wide Controller; it runs both from
     * the exit dialog and from onStop.
     */
    private void sendPacket(){
        Packet packet =new Packet();
        EventBaseBean eventBaseBean=new EventBaseBean();
        // screen stop
        eventBaseBean.setKey(46013);
        packet.stringPacketWithHeader(GsonUtils.toJson(eventBaseBean));
        Controller.getInstance(AppApplication.appApplication).getJsonSocketClient().send(packet);
    }

    @Override
    protected void onStop() {
        // Leaving the foreground ends the session: the stop packet is sent and stopRecorder
        // finishes the activity. After the exit dialog's finish, onStop runs as well, so this path
        // is reached again with the recorder already null.
        super.onStop();
        sendPacket();
        stopRecorder();
    }

    @Override
    public void onBackPressed() {
        // Back does not finish directly; it asks for confirmation through the exit dialog.
        showExitDialog();
    }

    /**
     * Built on first use and reused afterwards; later calls only show it again.
     */
    private Dialog exitDialog;
    private void showExitDialog(){
        if (exitDialog==null){
            exitDialog = new android.app.AlertDialog.Builder(this,R.style.dialog).create();
            exitDialog.show();
            // The dialog is shown first and its window content then replaced with the custom
            // layout; setLayout(-1, -1) uses MATCH_PARENT for both width and height, so the window
            // covers the screen.
            Window window =exitDialog.getWindow();
            window.setContentView(R.layout.review_wrongset_delete_dialog);
            window.setLayout(-1, -1);
            TextView textView= (TextView) window.findViewById(R.id.wrong_title);
            Button btn_yes=(Button) window.findViewById(R.id.btn_yes);
            Button btn_no=(Button) window.findViewById(R.id.btn_no);
            textView.setText("确定要退出演示?");
            btn_yes.setText("退出");
            btn_yes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Confirming sends the stop packet and stops the recorder, which also finishes
                    // the activity.
                    exitDialog.dismiss();
                    sendPacket();
                    stopRecorder();
                }
            });
            btn_no.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (exitDialog.isShowing()){
                        exitDialog.dismiss();
                    }
                }
            });
        }else {
            exitDialog.show();
        }
    }

    private void stopRecorder(){
        // Because of the null check, the recorder is closed only once even though this runs from
        // both the exit dialog and onStop; finish() is called every time.
        if (recorder!=null){
            recorder.close();
            recorder=null;
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        // The receiver and the stream server are released here rather than in onStop, so they stay
        // up until the activity is destroyed; each field is set to null after release.
        super.onDestroy();
        if (broadcastReceiver != null) {
            mLocalBroadcastManager.unregisterReceiver(broadcastReceiver);
            broadcastReceiver = null;
        }
        if (streamServer!=null){
            streamServer.close();
            streamServer=null;
        }
    }

    @Override
    public void onNewConnection() {
        // Writes today's date followed by a fixed status text through FileUtils each time the
        // server reports a new connection.
        FileUtils.writeFileToSD(DateUtils.getStringToday()+"已经连接");
    }

    @Override
    public void onStreamStarted(InetAddress inetAddress, String userAgent, String type, long id) {

    }

    @Override
    public void onStreamStopped(InetAddress inetAddress, String userAgent, String type, long id) {

    }

    @Override
    public void onControlRequest(String action, String params) {

    }
}
