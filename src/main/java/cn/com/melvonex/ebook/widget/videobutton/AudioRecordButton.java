package cn.com.melvonex.ebook.widget.videobutton;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.SystemClock;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Toast;

import cn.com.melvonex.ebook.config.ENV;

import java.io.File;

/**
 * Hold-to-talk button. Pressing starts recording the microphone (AAC in an .m4a file under
 * ENV.audioVideoFile); lifting the finger ends the recording and hands its length and path to
 * the AudioFinishRecorderListener. Sliding the finger well above the button and lifting it there
 * cancels, as does a recording shorter than one second. The listener's change() gets the state:
 * 1 normal, 2 recording, 3 finger in the cancel area.
 */
public class AudioRecordButton extends AppCompatButton {

    private static final int STATE_NORMAL = 1;
    private static final int STATE_RECORDING = 2;
    private static final int STATE_WANT_TO_CANCEL = 3;
    private static final long MIN_DURATION_MILLIS = 1000;

    private int state = STATE_NORMAL;
    private MediaRecorder recorder;
    private File recordFile;
    private long startTime;
    private AudioFinishRecorderListener listener;

    public AudioRecordButton(Context context) {
        super(context);
        setText("按住 说话");
    }

    public AudioRecordButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText("按住 说话");
    }

    public AudioRecordButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setText("按住 说话");
    }

    public interface AudioFinishRecorderListener {
        /**
         * @param seconds the length of the recording in milliseconds (the media list divides it
         *                by 1000 for display)
         * @param filePath the recorded file
         */
        void onFinished(long seconds, String filePath);

        void change(int state);
    }

    public void setAudioFinishRecorderListener(AudioFinishRecorderListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return super.onTouchEvent(event);
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (getParent() != null) {
                    // Sliding up to cancel must not scroll a parent list.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                startRecording();
                break;
            case MotionEvent.ACTION_MOVE:
                if (state != STATE_NORMAL) {
                    changeState(wantToCancel(event.getX(), event.getY()) ? STATE_WANT_TO_CANCEL : STATE_RECORDING);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (state == STATE_RECORDING) {
                    finishRecording();
                } else if (state == STATE_WANT_TO_CANCEL) {
                    cancelRecording();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                cancelRecording();
                break;
        }
        return true;
    }

    /** The cancel area starts 50dp above the top of the button. */
    private boolean wantToCancel(float x, float y) {
        return y < -50 * getResources().getDisplayMetrics().density;
    }

    private void startRecording() {
        File dir = ENV.audioVideoFile;
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        recordFile = new File(dir, System.currentTimeMillis() + ".m4a");
        recorder = new MediaRecorder();
        try {
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.setAudioSamplingRate(44100);
            recorder.setAudioEncodingBitRate(96000);
            recorder.setOutputFile(recordFile.getAbsolutePath());
            recorder.prepare();
            recorder.start();
        } catch (Exception e) {
            // No microphone permission, or the microphone is in use.
            e.printStackTrace();
            releaseRecorder();
            deleteRecordFile();
            Toast.makeText(getContext(), "录音失败，请检查录音权限", Toast.LENGTH_SHORT).show();
            return;
        }
        startTime = SystemClock.elapsedRealtime();
        changeState(STATE_RECORDING);
    }

    private void finishRecording() {
        long duration = SystemClock.elapsedRealtime() - startTime;
        boolean stopped = stopRecorder();
        changeState(STATE_NORMAL);
        if (!stopped || duration < MIN_DURATION_MILLIS) {
            deleteRecordFile();
            Toast.makeText(getContext(), "录音时间太短", Toast.LENGTH_SHORT).show();
            return;
        }
        String path = recordFile.getAbsolutePath();
        recordFile = null;
        if (listener != null) {
            listener.onFinished(duration, path);
        }
    }

    private void cancelRecording() {
        if (state == STATE_NORMAL) {
            return;
        }
        stopRecorder();
        deleteRecordFile();
        changeState(STATE_NORMAL);
    }

    /**
     * @return false when the recorder had no usable data (stop fails right after start)
     */
    private boolean stopRecorder() {
        boolean stopped = false;
        if (recorder != null) {
            try {
                recorder.stop();
                stopped = true;
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
            releaseRecorder();
        }
        return stopped;
    }

    private void releaseRecorder() {
        if (recorder != null) {
            recorder.release();
            recorder = null;
        }
    }

    private void deleteRecordFile() {
        if (recordFile != null) {
            recordFile.delete();
            recordFile = null;
        }
    }

    private void changeState(int newState) {
        if (state == newState) {
            return;
        }
        state = newState;
        switch (newState) {
            case STATE_NORMAL:
                setText("按住 说话");
                break;
            case STATE_RECORDING:
                setText("松开 结束");
                break;
            case STATE_WANT_TO_CANCEL:
                setText("松开手指，取消录音");
                break;
        }
        if (listener != null) {
            listener.change(newState);
        }
    }

    /**
     * The page is leaving the screen: a recording in progress is dropped.
     */
    public void onPause() {
        cancelRecording();
    }

    /**
     * Drops a recording in progress and frees the microphone. The button can record again later.
     */
    public void release() {
        cancelRecording();
        releaseRecorder();
    }
}
