/*
 * Adapts the platform MediaController to IMediaController. showOnce ignores its view argument and
 * calls the plain show(), which uses the platform's default timeout.
 */
package cn.com.melvonex.ebook.module.pcsharetopad.media;

import android.content.Context;
import android.view.View;
import android.widget.MediaController;

/**
 * The platform's MediaController behind {@link IMediaController}.
 */
public class AndroidMediaController extends MediaController implements IMediaController {

    public AndroidMediaController(Context context, boolean useFastForward) {
        super(context, useFastForward);
    }

    @Override
    public void showOnce(View view) {
        show();
    }
}
