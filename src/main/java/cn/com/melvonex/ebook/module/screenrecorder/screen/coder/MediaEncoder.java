/*
 * Streams a student's screen to the teacher machine through one shared encoder. getInstance hands
 * out the shared instance. The inherited encoding passes each data array to onFrame, which
 * forwards it to the H264SocketClient. onStopped frees the shared slot and asks the demonstration
 * screen to close.
 */
package cn.com.melvonex.ebook.module.screenrecorder.screen.coder;

import android.media.projection.MediaProjection;

import cn.com.melvonex.ebook.module.screenrecorder.screen.ScreenShareActivity;
import cn.com.melvonex.ebook.socket.client.H264SocketClient;

/**
 * 学生演示的录屏编码：编出的 H.264 数据写给教师机的 H264SocketClient，停止时关闭演示界面
 */
public class MediaEncoder extends cn.com.melvonex.rtspserver.elgsscreenrecoder.coder.MediaEncoder {

    /**
     * The shared instance, replaced only under the class lock and cleared by onStopped.
     */
    private static MediaEncoder mediaEncoder;

    private final H264SocketClient client;
    private ScreenShareActivity.closeScreenShareInterface closeScreenShareInterface;

    private MediaEncoder(MediaProjection projection, int width, int height, int dpi, H264SocketClient client) {
        super(projection, width, height, dpi);
        this.client = client;
    }

    /**
     * 正在运行的编码器，没有或已结束时新建一个
     */
    public static synchronized MediaEncoder getInstance(MediaProjection projection, int width, int height, int dpi,
                                                        H264SocketClient client) {
        // An encoder that is still alive is returned as it is, so the arguments of this call, the
        // client included, are not used.
        if (mediaEncoder == null || mediaEncoder.getState() == State.TERMINATED) {
            mediaEncoder = new MediaEncoder(projection, width, height, dpi, client);
        }
        return mediaEncoder;
    }

    public static MediaEncoder getMediaEncoder() {
        return mediaEncoder;
    }

    public MediaEncoder setVideoBit(int bitrate) {
        videoBitrate = bitrate;
        return this;
    }

    public MediaEncoder setVideoFPS(int fps) {
        videoFPS = fps;
        return this;
    }

    public void setCloseScreenShareInterface(ScreenShareActivity.closeScreenShareInterface closeScreenShareInterface) {
        this.closeScreenShareInterface = closeScreenShareInterface;
    }

    @Override
    protected void onFrame(byte[] data) {
        client.send(data);
    }

    @Override
    protected void onStopped() {
        synchronized (MediaEncoder.class) {
            // Uses the same lock as getInstance. The identity check keeps a stopping encoder from
            // clearing one that getInstance has already put in its place.
            if (mediaEncoder == this) {
                mediaEncoder = null;
            }
        }
        if (closeScreenShareInterface != null) {
            closeScreenShareInterface.closeScreenShareActivity();
        }
    }
}
