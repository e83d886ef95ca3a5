/*
 * Captures the screen on its own thread and encodes it as H.264. run configures an encoder whose
 * input is a Surface, points a virtual display of the MediaProjection at that Surface, then pulls
 * encoded output until stopScreen sets the quit flag. Each output buffer is copied into a byte
 * array and handed to onFrame, which wraps it in a VideoFrame for the callback. On exit, normal or
 * after an exception, release frees the display, the encoder and the projection, then onStopped
 * runs. Bit rate and frame rate are read only when run starts.
 */
package cn.com.melvonex.rtspserver.elgsscreenrecoder.coder;

import android.graphics.Bitmap;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.projection.MediaProjection;
import android.view.Surface;

import java.nio.ByteBuffer;

import cn.com.melvonex.ebook.config.SocketConfig;
import cn.com.melvonex.rtspserver.network.VideoFrame;

/**
 * 录屏编码：MediaProjection 的虚拟屏幕画到 MediaCodec 的输入 Surface，编出的 H.264 数据逐帧交给回调
 */
public class MediaEncoder extends Thread {

    public interface onScreenCallBack {
        void onDataAviable(VideoFrame videoFrame);

        void onCutScreen(Bitmap bitmap);
    }

    private static final String MIME_TYPE = "video/avc";
    /**
     * Each wait for output lasts at most 10 ms, so the loop sees quit within about that time after
     * stopScreen.
     */
    private static final int TIMEOUT_US = 10000;

    private final MediaProjection projection;
    private final int width;
    private final int height;
    private final int dpi;
    protected int videoBitrate = SocketConfig.rv_bitrate;
    protected int videoFPS = SocketConfig.rv_fps;
    private onScreenCallBack callBack;
    /**
     * Volatile because stopScreen is called from another thread than the one running the loop.
     */
    private volatile boolean quit = false;
    private MediaCodec encoder;
    private VirtualDisplay virtualDisplay;

    public MediaEncoder(MediaProjection projection, int width, int height, int dpi) {
        this.projection = projection;
        this.width = width;
        this.height = height;
        this.dpi = dpi;
    }

    public void setOnScreenCallBack(onScreenCallBack callBack) {
        this.callBack = callBack;
    }

    public void stopScreen() {
        quit = true;
    }

    @Override
    public void run() {
        Surface surface = null;
        try {
            MediaFormat format = MediaFormat.createVideoFormat(MIME_TYPE, width, height);
            // COLOR_FormatSurface means frames arrive through the input Surface rather than
            // through input buffers.
            format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
            format.setInteger(MediaFormat.KEY_BIT_RATE, videoBitrate);
            format.setInteger(MediaFormat.KEY_FRAME_RATE, videoFPS);
            format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, SocketConfig.rv_iframe);
            encoder = MediaCodec.createEncoderByType(MIME_TYPE);
            encoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            // The input Surface has to be created after configure and before start.
            surface = encoder.createInputSurface();
            encoder.start();
            virtualDisplay = projection.createVirtualDisplay("screen", width, height, dpi,
                    DisplayManager.VIRTUAL_DISPLAY_FLAG_PUBLIC, surface, null, null);
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            while (!quit) {
                int index = encoder.dequeueOutputBuffer(info, TIMEOUT_US);
                // A negative index means no output within the timeout or a format or buffer
                // change; such results are skipped.
                if (index >= 0) {
                    ByteBuffer buffer = encoder.getOutputBuffer(index);
                    // The bytes are copied out so the codec buffer can be given back before the
                    // callback runs.
                    byte[] data = new byte[info.size];
                    // The frame occupies info.size bytes from info.offset, which buffer.get reads
                    // into data.
                    buffer.position(info.offset);
                    buffer.get(data);
                    encoder.releaseOutputBuffer(index, false);
                    onFrame(data);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Resources are freed and onStopped is called however the loop ended, including when
            // configure or createVirtualDisplay throws.
            release();
            if (surface != null) {
                surface.release();
            }
            onStopped();
        }
    }

    /**
     * 一帧编好的 H.264 数据
     */
    protected void onFrame(byte[] data) {
        if (callBack != null) {
            callBack.onDataAviable(new VideoFrame(data));
        }
    }

    /**
     * 编码结束（停止或出错）
     */
    protected void onStopped() {
    }

    private void release() {
        if (virtualDisplay != null) {
            virtualDisplay.release();
            virtualDisplay = null;
        }
        if (encoder != null) {
            try {
                encoder.stop();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
            encoder.release();
            encoder = null;
        }
        if (projection != null) {
            // Stopping the projection ends the capture for good; a new capture needs a new
            // projection and a new MediaEncoder.
            projection.stop();
        }
    }
}
