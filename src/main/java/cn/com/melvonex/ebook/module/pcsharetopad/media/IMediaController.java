/*
 * Declares what a media controller offers: showing and hiding, optionally with a timeout, plus
 * anchoring, enabling and binding a player.
 */
package cn.com.melvonex.ebook.module.pcsharetopad.media;

import android.view.View;
import android.widget.MediaController;

public interface IMediaController {

    void hide();
    boolean isShowing();
    void setAnchorView(View view);
    void setEnabled(boolean enabled);
    void setMediaPlayer(MediaController.MediaPlayerControl player);
    void show(int timeout);
    void show();
    void showOnce(View view);
}
