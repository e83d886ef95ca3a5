/*
 * The constructor does all setup: it picks a camera, configures and starts the H.264 encoder,
 * starts the drain thread, reports the frame size, and opens the camera asynchronously. Camera
 * callbacks, session changes and preview switches all run on one HandlerThread. drainEncoder runs
 * on its own thread, reading encoded buffers and passing each one to the callback. The volatile
 * closed flag is shared by both threads; close() sets it and then releases the session, camera,
 * encoder and camera thread.
 */
package cn.com.melvonex.ebook.module.screenrecorder.camera.media;

import android.content.Context;
import android.graphics.Point;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.Surface;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import cn.com.melvonex.ebook.config.SocketConfig;
import cn.com.melvonex.rtspserver.network.VideoFrame;

/**
 * 摄像头录像：后置摄像头的画面同时送到预览 Surface 和 MediaCodec 的输入 Surface，编出的 H.264 数据逐帧交给回调
 */
public class Recorder {

    /**
     * Implemented by the Context passed to the constructor. onDataAvailable is called on the
     * encoder thread and onFrameSizeChanged on the thread that constructs the recorder.
     */
    public interface RecorderCallback {
        void onDataAvailable(VideoFrame frame);

        void onFrameSizeChanged(Point size);

        void onZoom(float zoom);

        void onTorch(boolean on);

        void onFrameRate(float fps);
    }

    private static final String MIME_TYPE = "video/avc";

    private final RecorderCallback callback;
    /** 每个关键帧前重发 SPS/PPS，让中途接入的接收端也能解码 */
    private final boolean configBeforeKeyFrame;
    /**
     * Looper for every camera callback and session change, which keeps them in order off the
     * caller's thread.
     */
    private final HandlerThread cameraThread = new HandlerThread("Recorder");
    private final Handler cameraHandler;
    private final MediaCodec encoder;
    private final Surface encoderSurface;
    private CameraDevice camera;
    private CameraCaptureSession session;
    private Surface previewSurface;
    /**
     * Latest codec-config buffer (SPS/PPS for H.264), written and read only by the drain thread.
     */
    private byte[] codecConfig;
    /**
     * volatile because close() can run on a different thread from the drain loop and the camera
     * callbacks.
     */
    private volatile boolean closed = false;

    public Recorder(Context context, boolean configBeforeKeyFrame) throws IOException, CameraAccessException {
        // Throws ClassCastException if the context does not implement RecorderCallback.
        this.callback = (RecorderCallback) context;
        this.configBeforeKeyFrame = configBeforeKeyFrame;
        CameraManager manager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        String cameraId = null;
        // Takes the first listed camera, then moves to any back-facing one. For example, [front,
        // back] ends on the back camera and [front] alone keeps the front one; with several back
        // cameras the last one wins.
        for (String id : manager.getCameraIdList()) {
            Integer facing = manager.getCameraCharacteristics(id).get(CameraCharacteristics.LENS_FACING);
            if (cameraId == null || (facing != null && facing == CameraCharacteristics.LENS_FACING_BACK)) {
                cameraId = id;
            }
        }
        if (cameraId == null) {
            throw new IOException("no camera");
        }
        // Surface input means the camera writes frames straight into the encoder. Size, bitrate,
        // frame rate and keyframe interval come from SocketConfig.
        MediaFormat format = MediaFormat.createVideoFormat(MIME_TYPE, SocketConfig.rv_width, SocketConfig.rv_height);
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        format.setInteger(MediaFormat.KEY_BIT_RATE, SocketConfig.rv_bitrate);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, SocketConfig.rv_fps);
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, SocketConfig.rv_iframe);
        encoder = MediaCodec.createEncoderByType(MIME_TYPE);
        encoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        // MediaCodec requires createInputSurface after configure and before start.
        encoderSurface = encoder.createInputSurface();
        encoder.start();
        // The drain loop starts before the camera opens and simply polls until frames arrive.
        new Thread(new Runnable() {
            @Override
            public void run() {
                drainEncoder();
            }
        }, "RecorderEncoder").start();
        // The size reported is the encoder's configured size, not the camera's.
        callback.onFrameSizeChanged(new Point(SocketConfig.rv_width, SocketConfig.rv_height));

        cameraThread.start();
        cameraHandler = new Handler(cameraThread.getLooper());
        try {
            manager.openCamera(cameraId, new CameraDevice.StateCallback() {
                @Override
                public void onOpened(CameraDevice cameraDevice) {
                    camera = cameraDevice;
                    // close() may have run while the open was pending; in that case the device is
                    // closed at once and no session is started.
                    if (closed) {
                        cameraDevice.close();
                        camera = null;
                        return;
                    }
                    // If setSurface ran before the camera opened, it stored its surface but
                    // returned early in startSession, so this start picks that surface up.
                    startSession();
                }

                @Override
                public void onDisconnected(CameraDevice cameraDevice) {
                    cameraDevice.close();
                }

                @Override
                public void onError(CameraDevice cameraDevice, int error) {
                    cameraDevice.close();
                }
            }, cameraHandler);
        } catch (SecurityException e) {
            // On a failed open the encoder and thread are released before rethrowing; a missing
            // permission is turned into an IOException.
            close();
            throw new IOException(e);
        } catch (CameraAccessException e) {
            close();
            throw e;
        }
    }

    /**
     * 换预览 Surface；null 时只录不预览
     */
    public void setSurface(final Surface surface) throws IOException {
        // Posted to the camera thread, so previewSurface and the session change in order with the
        // camera callbacks.
        cameraHandler.post(new Runnable() {
            @Override
            public void run() {
                previewSurface = surface;
                startSession();
            }
        });
    }

    private void startSession() {
        if (camera == null || closed) {
            return;
        }
        // A camera device has one active session, so the old one is closed before reconfiguring
        // with the new target list.
        if (session != null) {
            session.close();
            session = null;
        }
        final List<Surface> targets = new ArrayList<Surface>();
        targets.add(encoderSurface);
        // A null or invalid preview surface is left out, and recording goes on with the encoder
        // alone.
        if (previewSurface != null && previewSurface.isValid()) {
            targets.add(previewSurface);
        }
        try {
            camera.createCaptureSession(targets, new CameraCaptureSession.StateCallback() {
                @Override
                public void onConfigured(CameraCaptureSession captureSession) {
                    session = captureSession;
                    try {
                        // Every configured surface is a target of the request, so each frame goes
                        // to the encoder and the preview alike.
                        CaptureRequest.Builder builder = camera.createCaptureRequest(CameraDevice.TEMPLATE_RECORD);
                        for (Surface target : targets) {
                            builder.addTarget(target);
                        }
                        // The request repeats until the session is closed; no capture callback is
                        // needed.
                        captureSession.setRepeatingRequest(builder.build(), null, cameraHandler);
                    } catch (CameraAccessException | IllegalStateException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onConfigureFailed(CameraCaptureSession captureSession) {
                    captureSession.close();
                }
            }, cameraHandler);
        } catch (CameraAccessException | IllegalStateException e) {
            e.printStackTrace();
        }
    }

    private void drainEncoder() {
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        while (!closed) {
            int index;
            try {
                // Waits up to 10 ms (10000 µs) for output. Negative indices, such as a timeout or
                // a format change, are simply retried, so closed is rechecked at least that often.
                index = encoder.dequeueOutputBuffer(info, 10000);
            } catch (IllegalStateException e) {
                // Thrown once the codec has been stopped or released; the drain thread then ends.
                return;
            }
            if (index < 0) {
                continue;
            }
            byte[] data;
            try {
                ByteBuffer buffer = encoder.getOutputBuffer(index);
                // Copies info.size bytes starting at info.offset into a fresh array, so the buffer
                // can return to the codec at once and the callback owns its own data.
                data = new byte[info.size];
                buffer.position(info.offset);
                buffer.get(data);
                encoder.releaseOutputBuffer(index, false);
            } catch (IllegalStateException e) {
                return;
            }
            // Config buffers are stored and also passed on as a frame below. When
            // configBeforeKeyFrame is set they are prepended to later keyframes; for example, 30
            // config bytes and a 5000-byte keyframe go out as one 5030-byte frame.
            if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                codecConfig = data;
            } else if (configBeforeKeyFrame && codecConfig != null
                    && (info.flags & MediaCodec.BUFFER_FLAG_KEY_FRAME) != 0) {
                byte[] withConfig = new byte[codecConfig.length + data.length];
                System.arraycopy(codecConfig, 0, withConfig, 0, codecConfig.length);
                System.arraycopy(data, 0, withConfig, codecConfig.length, data.length);
                data = withConfig;
            }
            callback.onDataAvailable(new VideoFrame(data));
        }
    }

    public void close() {
        // The flag is set first so that the drain loop and a pending onOpened stop, then the
        // session and device close, then the encoder. A stop on a codec that is not running
        // throws; that is logged so release still runs.
        closed = true;
        if (session != null) {
            session.close();
            session = null;
        }
        if (camera != null) {
            camera.close();
            camera = null;
        }
        try {
            encoder.stop();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        encoder.release();
        encoderSurface.release();
        // quitSafely lets messages already queued on the camera thread run before the looper ends.
        cameraThread.quitSafely();
    }
}
