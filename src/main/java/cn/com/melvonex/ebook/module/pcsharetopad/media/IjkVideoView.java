package cn.com.melvonex.ebook.module.pcsharetopad.media;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.MediaController;
import android.widget.VideoView;

/**
 * The video view of the PC screen and the video preview: plays a path or URL on the platform's
 * MediaPlayer (through VideoView), driven by an {@link IMediaController}.
 */
public class IjkVideoView extends VideoView {

    private boolean mEnableBackgroundPlay = false;

    public IjkVideoView(Context context) {
        super(context);
    }

    public IjkVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IjkVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setMediaController(IMediaController controller) {
        if (controller instanceof MediaController) {
            super.setMediaController((MediaController) controller);
        } else if (controller != null) {
            controller.setMediaPlayer(this);
            controller.setAnchorView(this);
            controller.setEnabled(true);
        }
    }

    /**
     * Releases the player; clearTargetState also forgets the pending start.
     */
    public void release(boolean clearTargetState) {
        suspend();
        if (clearTargetState) {
            setVideoURI(null);
        }
    }

    public boolean isBackgroundPlayEnabled() {
        return mEnableBackgroundPlay;
    }

    public void enterBackground() {
        pause();
    }

    public void stopBackgroundPlay() {
        mEnableBackgroundPlay = false;
    }
}
