/*
 * Streams the device screen as H.264 over RTSP. onCreate chooses the capture width and height, and
 * sometimes the frame rate, from the device brand and model, and stores them in SocketConfig. The
 * first onStartCommand turns the forwarded permission result into a MediaProjection and opens a
 * StreamServer on the screen port. It then announces the stream and starts a MediaEncoder whose
 * frames are pushed into the server. Later start commands only repeat the announcement: a local
 * groupServiceOpen broadcast, ENV.isScreenServiceOpen set to true and a 46011 packet carrying the
 * stream URL.
 */
package cn.com.melvonex.ebook.module.groupinstruction;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.widget.Toast;

import cn.com.melvonex.ebook.bean.ScreenEventBean;
import cn.com.melvonex.ebook.common.util.DeviceUtils;
import cn.com.melvonex.ebook.common.util.GsonUtils;
import cn.com.melvonex.ebook.common.util.SystemUtil;
import cn.com.melvonex.ebook.config.ENV;
import cn.com.melvonex.ebook.config.SocketConfig;
import cn.com.melvonex.ebook.socket.Packet;
import cn.com.melvonex.ebook.socket.control.Controller;
import cn.com.melvonex.rtspserver.elgsscreenrecoder.coder.MediaEncoder;
import cn.com.melvonex.rtspserver.network.StreamServer;
import cn.com.melvonex.rtspserver.network.VideoFrame;

import java.io.IOException;
import java.net.InetAddress;

public class ScreenRecorderService extends Service implements StreamServer.StreamServerCallback {

    public LocalBroadcastManager mLocalBroadcastManager;
    private MediaProjection mediaProjection;
    private MediaEncoder mediaEncoder;

    private StreamServer streamServer;
    /**
     * Limits onNewConnection to opening the demonstration screen once per service instance.
     */
    private boolean isFrist = true;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(this);
        //判断机型
        initRecordWidthHeight();
    }

    /**
     * Brands are matched by substring in order. An empty brand, or one that matches none of the
     * cases, leaves SocketConfig's current size unchanged. Frame rate is set only for Lenovo and
     * the KOB-W09 model, so a Huawei model other than KOB-W09 gets 1152x720 and keeps the existing
     * rv_fps.
     */
    private void initRecordWidthHeight() {
        String brand = SystemUtil.getDeviceBrand();
        String model = SystemUtil.getSystemModel();
        if (!TextUtils.isEmpty(brand)) {
            if (brand.contains("Lenovo")) {
                SocketConfig.rv_width = 1152;
                SocketConfig.rv_height = 720;
                SocketConfig.rv_fps = 10;
            } else if (brand.contains("HUAWEI")) {
                if (!TextUtils.isEmpty(model)) {
                    if (model.contains("KOB-W09")) {
                        SocketConfig.rv_width = 1024;
                        SocketConfig.rv_height = 640;
                        SocketConfig.rv_fps = 10;
                    } else {
                        SocketConfig.rv_width = 1152;
                        SocketConfig.rv_height = 720;
                    }
                } else {
                    SocketConfig.rv_width = 1152;
                    SocketConfig.rv_height = 720;
                }
            } else if (brand.contains("samsung")) {
                SocketConfig.rv_width = 1152;
                SocketConfig.rv_height = 720;
            } else if (brand.contains("Times-deta")) {
                SocketConfig.rv_width = 864;
                SocketConfig.rv_height = 540;
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        synchronized (this) {
            // A null mediaEncoder marks the first start. Once it exists, a new start command only
            // announces the running stream again.
            if (mediaEncoder == null) {
                // A null intent carries no permission result, so nothing is set up and
                // mediaEncoder stays null.
                if (intent == null) {
                    return super.onStartCommand(intent, flags, startId);
                }
                Intent mpIntent = intent.getParcelableExtra("data");
                int resultCode = intent.getIntExtra("resultCode", 0);

                MediaProjectionManager mpManager = (MediaProjectionManager) getApplicationContext().getSystemService(Context.MEDIA_PROJECTION_SERVICE);
                if (mpManager != null) {
                    mediaProjection = mpManager.getMediaProjection(resultCode, mpIntent);
                    // If no projection is returned, mediaEncoder stays null, so the next start
                    // command tries again.
                    if (mediaProjection != null) {
                        try {
                            // The server is opened and the stream announced before the encoder
                            // exists; frames only start flowing once mediaEncoder.start runs
                            // below.
                            streamServer = new StreamServer(this, SocketConfig.Screen_Service_Port);
                            streamServer.setWiFiAvailable(true);
                            streamServer.setH264Available(true);
                            streamServer.setAudioAvailable(false);
                            streamServer.setTorch(false);

                            mLocalBroadcastManager.sendBroadcast(new Intent("cn.com.melvonex.ebook.groupServiceOpen"));

                            ENV.isScreenServiceOpen = true;
                            sendPacket();
                        } catch (IOException e) {
                            e.printStackTrace();
                            ENV.isScreenServiceOpen = false;
                            mediaProjection.stop();
                            mediaProjection = null;
                            Toast.makeText(getApplicationContext(), "开启投屏失败", Toast.LENGTH_SHORT).show();
                            return super.onStartCommand(intent, flags, startId);
                        }
                        // The capture size comes from the SocketConfig values chosen in onCreate,
                        // and the screen's density is passed along with it.
                        mediaEncoder = new MediaEncoder(mediaProjection, SocketConfig.rv_width, SocketConfig.rv_height,
                                getResources().getDisplayMetrics().densityDpi);
                        mediaEncoder.setOnScreenCallBack(new MediaEncoder.onScreenCallBack() {
                            @Override
                            public void onDataAviable(VideoFrame videoFrame) {
                                // Frames that arrive after onDestroy has cleared streamServer are
                                // dropped.
                                if (streamServer != null) {
                                    try {
                                        streamServer.push(videoFrame);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }

                            @Override
                            public void onCutScreen(Bitmap bitmap) {

                            }
                        });
                        mediaEncoder.start();
                    }
                }
            } else {
                mLocalBroadcastManager.sendBroadcast(new Intent("cn.com.melvonex.ebook.groupServiceOpen"));
                ENV.isScreenServiceOpen = true;
                sendPacket();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    private void sendPacket() {
        Packet packet = new Packet();
        ScreenEventBean screenEventBean = new ScreenEventBean();
        screenEventBean.setKey(46011);
        String url = "rtsp://" + DeviceUtils.getIP(getApplicationContext()) + ":" + SocketConfig.Screen_Service_Port + "/video/h264";
        screenEventBean.setUrl(url);
        packet.stringPacketWithHeader(GsonUtils.toJson(screenEventBean));
        Controller.getInstance(getApplicationContext()).getJsonSocketClient().send(packet);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mediaEncoder != null) {
            mediaEncoder.stopScreen();
            mediaEncoder = null;
        }
        if (streamServer != null) {
            streamServer.close();
            streamServer = null;
        }
        mediaProjection = null;
    }

    @Override
    public void onStreamStarted(InetAddress host, String userAgent, String type, long id) {

    }

    @Override
    public void onStreamStopped(InetAddress host, String userAgent, String type, long id) {

    }

    @Override
    public void onControlRequest(String action, String params) {

    }

    @Override
    public void onNewConnection() {
        // Only the first connection opens the demonstration screen. FLAG_ACTIVITY_NEW_TASK is
        // required because an activity started from a Service context has no existing task to
        // join.
        if (isFrist) {
            Intent intent = new Intent(this, GroupDemonstrationActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            isFrist = false;
        }
    }
}
