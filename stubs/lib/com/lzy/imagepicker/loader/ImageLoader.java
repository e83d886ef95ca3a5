package com.lzy.imagepicker.loader;

import android.app.Activity;
import android.widget.ImageView;

/**
 * Part of a small replacement of the image picker library com.lzy.imagepicker, written for this
 * app: how the picker's screens show an image (a local path or a URL). The app sets its own
 * (common/glideimageloader) through ImagePicker.setImageLoader.
 */
public interface ImageLoader {

    void displayImage(Activity activity, String path, ImageView imageView, int width, int height);

    void clearMemoryCache();
}
