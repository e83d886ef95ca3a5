package cn.com.melvonex.ebook.module.pcsharetopad.media;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.VideoView;

/**
 * The video view of the PC screen and the video preview: plays a path or URL on the platform's
 * MediaPlayer (through a VideoView), driven by an {@link IMediaController}.
 */
public class IjkVideoView extends FrameLayout {

    private final VideoView mVideoView;
    private boolean mEnableBackgroundPlay = false;

    public IjkVideoView(Context context) {
        this(context, null);
    }

    public IjkVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mVideoView = new VideoView(context);
        addView(mVideoView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public void setMediaController(IMediaController controller) {
        controller.setMediaPlayer(mVideoView);
        controller.setAnchorView(this);
        controller.setEnabled(true);
    }

    public void setVideoPath(String path) {
        mVideoView.setVideoPath(path);
    }

    public void start() {
        mVideoView.start();
    }

    public void pause() {
        mVideoView.pause();
    }

    public boolean isPlaying() {
        return mVideoView.isPlaying();
    }

    public void stopPlayback() {
        mVideoView.stopPlayback();
    }

    /**
     * Releases the player; clearTargetState also forgets the pending start.
     */
    public void release(boolean clearTargetState) {
        mVideoView.suspend();
        if (clearTargetState) {
            mVideoView.setVideoURI(null);
        }
    }

    public boolean isBackgroundPlayEnabled() {
        return mEnableBackgroundPlay;
    }

    public void enterBackground() {
        mVideoView.pause();
    }

    public void stopBackgroundPlay() {
        mEnableBackgroundPlay = false;
    }
}
