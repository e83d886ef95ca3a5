/*
 * Records a camera video with sound into a new file inside the directory given by the "filePath"
 * extra. The button starts recording when no recorder exists and stops it otherwise. Stopping
 * releases the recorder and camera, sets a result carrying the file path when the file exists, and
 * finishes the activity.
 */
package cn.com.melvonex.ebook.widget.preview.selectvideo;

import android.content.Intent;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;

import cn.com.melvonex.ebook.R;
import cn.com.melvonex.ebook.base.BaseActivity;

/**
 * 录制视频：用摄像头录一段视频存到 filePath 目录，录好返回 200，超过 20M 返回 201，两者都带回 filePath（视频文件）
 */
public class AudioActitvity extends BaseActivity {

    /**
     * 20 × 1024 × 1024 = 20,971,520 bytes; larger files are returned with code 201.
     */
    private static final long MAX_SIZE = 20 * 1024 * 1024;

    private SurfaceView surface_view;
    private Button record_btn;
    private Camera camera;
    private MediaRecorder mediaRecorder;
    private File videoFile;

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.audio_record_activity);
    }

    @Override
    protected void findViewById() {
        surface_view = (SurfaceView) findViewById(R.id.surface_view);
        record_btn = (Button) findViewById(R.id.record_btn);
    }

    @Override
    protected void setListener() {
        record_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mediaRecorder is non-null exactly while recording, so it doubles as the
                // recording flag.
                if (mediaRecorder == null) {
                    startRecord();
                } else {
                    stopRecord();
                }
            }
        });
    }

    @Override
    protected void init() {
        // The directory is created if missing; the file name is made unique with the current time
        // in milliseconds.
        File dir = new File(getIntent().getStringExtra("filePath"));
        dir.mkdirs();
        videoFile = new File(dir, "VID_" + System.currentTimeMillis() + ".mp4");
    }

    private void startRecord() {
        try {
            camera = Camera.open();
            // The camera must be unlocked before MediaRecorder can use it.
            camera.unlock();
            mediaRecorder = new MediaRecorder();
            mediaRecorder.setCamera(camera);
            // The sources are set before the profile, the profile before the output file, and
            // prepare() comes before start(); MediaRecorder rejects other orders.
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
            mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            mediaRecorder.setProfile(CamcorderProfile.get(CamcorderProfile.QUALITY_480P));
            mediaRecorder.setOutputFile(videoFile.getAbsolutePath());
            SurfaceHolder holder = surface_view.getHolder();
            mediaRecorder.setPreviewDisplay(holder.getSurface());
            mediaRecorder.prepare();
            mediaRecorder.start();
            record_btn.setText("停止");
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            // Frees whatever was opened before the failure and clears mediaRecorder, so the next
            // tap tries again.
            release();
            Toast.makeText(getApplicationContext(), "无法录像", Toast.LENGTH_SHORT).show();
        }
    }

    private void stopRecord() {
        try {
            // stop() throws when no valid data was recorded; the partial file is then deleted, so
            // no result is set.
            mediaRecorder.stop();
        } catch (RuntimeException e) {
            e.printStackTrace();
            videoFile.delete();
        }
        release();
        if (videoFile.exists()) {
            Intent intent = new Intent();
            intent.putExtra("filePath", videoFile.getAbsolutePath());
            // A 25 MB file is over 20,971,520 bytes and gives 201; a 5 MB file gives 200.
            setResult(videoFile.length() > MAX_SIZE ? 201 : 200, intent);
        }
        finish();
    }

    private void release() {
        if (mediaRecorder != null) {
            mediaRecorder.release();
            mediaRecorder = null;
        }
        if (camera != null) {
            // The camera is locked back before release, after the recorder that used it is gone.
            camera.lock();
            camera.release();
            camera = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen while recording ends the recording and finishes the activity with
        // whatever was saved.
        if (mediaRecorder != null) {
            stopRecord();
        }
    }
}
