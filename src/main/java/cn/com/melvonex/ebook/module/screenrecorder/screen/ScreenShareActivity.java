/*
 * Runs one screen-share session. On init it registers for two local stop broadcasts, picks a
 * capture size and frame rate from the device brand, and asks the system for screen-capture
 * permission. The result decides the outcome: a refusal reports 43003 over the JSON socket and
 * closes the share client, a share client that still needs connecting ends the screen, and
 * otherwise a MediaEncoder is started on the projection and ENV.padCurrentState becomes 43001.
 * isFirst and isNormalOut let onPause tell an unplanned leave after the permission step apart from
 * a planned finish; only the unplanned leave is reported.
 */
package cn.com.melvonex.ebook.module.screenrecorder.screen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.text.TextUtils;
import android.widget.Toast;

import cn.com.melvonex.ebook.R;
import cn.com.melvonex.ebook.base.BaseActivity;
import cn.com.melvonex.ebook.bean.EventBaseBean;
import cn.com.melvonex.ebook.common.util.DensityUtil;
import cn.com.melvonex.ebook.common.util.GsonUtils;
import cn.com.melvonex.ebook.common.util.SystemUtil;
import cn.com.melvonex.ebook.config.ENV;
import cn.com.melvonex.ebook.config.SocketConfig;
import cn.com.melvonex.ebook.module.screenrecorder.screen.coder.MediaEncoder;
import cn.com.melvonex.ebook.socket.Packet;
import cn.com.melvonex.ebook.socket.control.Controller;

public class ScreenShareActivity extends BaseActivity {

    /**
     * Matched in onActivityResult to pick out the screen-capture result.
     */
    private static final int REQUEST_CODE_PADSHARESCREEN = 9002;

    private MediaProjectionManager mMediaProjectionManager;
    private MediaEncoder encoder;
    private BroadcastReceiver screenShareReceiver;

    /**
     * Stays true until the first result arrives. The capture prompt pauses this activity, and
     * without this flag that pause would be reported as a cancel.
     */
    private boolean isFirst = true;
    /**
     * Set to true before every planned finish, so that the onPause triggered by finish skips the
     * cancel report.
     */
    private boolean isNormalOut = false;

    /**
     * Callback handed to the encoder so it can end this screen. The implementation marks the exit
     * as normal before finishing.
     */
    public interface closeScreenShareInterface {
        void closeScreenShareActivity();
    }

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.padsharescreen_activity);
    }

    @Override
    protected void findViewById() {

    }

    @Override
    protected void setListener() {

    }

    @Override
    protected void init() {
        initReceiver();
        // Must run before the capture request, because the encoder is later built from the
        // SocketConfig values set here.
        initRecordWidthHeight();

        mMediaProjectionManager = (MediaProjectionManager) getSystemService(MEDIA_PROJECTION_SERVICE);
        Intent captureIntent = mMediaProjectionManager.createScreenCaptureIntent();
        startActivityForResult(captureIntent, REQUEST_CODE_PADSHARESCREEN);
    }

    private void initReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("cn.com.melvonex.ebook.padstatussynclose");
        filter.addAction("cn.com.melvonex.ebook.padsharescreenstop");
        screenShareReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Both actions are handled the same way: mark the exit as normal, set the state to
                // 40000, and finish.
                if (intent.getAction().equals("cn.com.melvonex.ebook.padstatussynclose")) {
                    isNormalOut = true;
                    ENV.padCurrentState = 40000;
                    finish();
                } else if (intent.getAction().equals("cn.com.melvonex.ebook.padsharescreenstop")) {
                    isNormalOut = true;
                    ENV.padCurrentState = 40000;
                    finish();
                }
            }
        };
        // Paired with the unregister in onDestroy.
        mLocalBroadcastManager.registerReceiver(screenShareReceiver, filter);
    }

    /**
     * Writes the static SocketConfig fields. An empty or unmatched brand leaves them at their
     * previous values, and only two branches set rv_fps. For example, a brand in the second branch
     * whose model contains KOB-W09 gets 1024×640 at 10 fps, while other models of that brand get
     * 1152×720 with fps unchanged.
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
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cleared on any result, whatever the request code, so every later pause is checked.
        isFirst = false;
        if (requestCode == REQUEST_CODE_PADSHARESCREEN) {
            MediaProjection mediaProjection = mMediaProjectionManager.getMediaProjection(resultCode, data);
            if (mediaProjection == null) {
                isNormalOut = true;
                ENV.padCurrentState = 43003;
                Toast.makeText(this, "你已拒绝进行演示!", Toast.LENGTH_SHORT).show();
                //MediaProjection 为 null, 表示取消的投屏。这时候主动发送给teacherWebsocket一个43003的状态

                EventBaseBean eventBaseBean = new EventBaseBean();
                eventBaseBean.setKey(43003);

                Packet packet = new Packet();
                packet.stringPacketWithHeader(GsonUtils.toJson(eventBaseBean));
                Controller.getInstance(this).getJsonSocketClient().send(packet);
                // Closing the share client after the refusal report ensures no half-open share
                // connection remains.
                Controller.getInstance(getApplicationContext()).getPadsharescreenClient().close();

                finish();
            } else {    // mediaProjection != null，用户同意投射，并请求开启投屏
                // If the share client reports that it still needs a connection, no encoder is
                // created and the screen just closes.
                if (controller.getPadsharescreenClient().isNeedConn()) {
                    isNormalOut = true;
                    Toast.makeText(this, "学生演示连接失败!", Toast.LENGTH_SHORT).show();
                    finish();
                } else {    // 进入投屏界面，说明正常开启screenshare
                    encoder = MediaEncoder.getInstance(mediaProjection, SocketConfig.rv_width, SocketConfig.rv_height, DensityUtil.getScreenDpi(this), controller.getPadsharescreenClient()).setVideoBit(SocketConfig.rv_bitrate).setVideoFPS(SocketConfig.rv_fps);
                    // The encoder is a Thread, so start is called only when it is not already
                    // running.
                    if (!encoder.isAlive() || encoder.getState() == Thread.State.TERMINATED) {
                        encoder.setCloseScreenShareInterface(new closeScreenShareInterface() {
                            @Override
                            public void closeScreenShareActivity() {
                                isNormalOut = true;
                                finish();
                            }
                        });
                        encoder.start();
                        // Sharing is running, so leaving the screen afterwards is not a cancel and
                        // onPause must not send 43003 or close the share client.
                        isNormalOut = true;
                        ENV.padCurrentState = 43001;
                    }
                }
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Only a pause after the capture result that was not preceded by a planned finish counts
        // as a cancel.
        if (!isFirst && !isNormalOut) {    // 非首次且异常退出，主动发送给teacherWebsocket一个43003的状态
            ENV.padCurrentState = 43003;
            Toast.makeText(this, "投屏尚未成功，你已取消学生演示", Toast.LENGTH_SHORT).show();
            EventBaseBean eventBaseBean = new EventBaseBean();
            eventBaseBean.setKey(43003);

            Packet packet = new Packet();
            packet.stringPacketWithHeader(GsonUtils.toJson(eventBaseBean));
            Controller.getInstance(this).getJsonSocketClient().send(packet);
            Controller.getInstance(getApplicationContext()).getPadsharescreenClient().close();

            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Unregistering here stops the stop broadcasts from reaching an activity that has already
        // been destroyed.
        mLocalBroadcastManager.unregisterReceiver(screenShareReceiver);
    }
}
