/*
 * Static helpers that wrap Glide request builders to load network URLs, local files, GIF
 * resources, or any model into an ImageView. All methods decode to a bitmap except the GIF one.
 * Most use the application context held in AppApplication.appApplication, so their requests are
 * not tied to an activity's lifecycle. The high-priority loader uses the view's own context
 * instead.
 */
package cn.com.melvonex.ebook.common.glideimageloader;

import android.graphics.Bitmap;
import android.widget.ImageView;

import cn.com.melvonex.ebook.AppApplication;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.io.File;

/**
 * Glide图片加载Util类。
 */
public class GlideLoader {

    /**
     * 根据图片资源加载方式，选择相应的Glide加载图片方式<br>
     *
     * @param uri_url       NetWork图片资源链接;
     * @param imageView     需要加载图片资源的imageView对象;
     * @param default_img   Default图片资源;
     */
    public static void loadUrl(String uri_url, ImageView imageView, int default_img){
        // RESULT disk caching keeps only the decoded, resized output, not the original download.
        // No placeholder is set, and default_img appears only when the load fails.
        Glide.with(AppApplication.appApplication)
                .load(uri_url)
                .asBitmap()
                .diskCacheStrategy(DiskCacheStrategy.RESULT)
                .error(default_img)
                .into(imageView);
    }

    /**
     * 根据图片资源加载方式，选择相应的Glide加载图片方式，并设置加载监听<br>
     *
     * @param uri_url       NetWork图片资源链接;
     * @param imageView     需要加载图片资源的imageView对象;
     * @param default_img   Default图片资源;
     */
    public static void loadUrl(String uri_url, ImageView imageView, int default_img, RequestListener requestListener){
        // Same request as the three-argument version, plus a caller-supplied listener. The boolean
        // it returns tells Glide whether it has already handled the result itself.
        Glide.with(AppApplication.appApplication)
                .load(uri_url)
                .asBitmap()
                .diskCacheStrategy(DiskCacheStrategy.RESULT)
                .error(default_img)
                .listener(requestListener)
                .into(imageView);
    }

    /**
     * 根据图片资源加载方式，选择相应的Glide加载图片方式<br>
     *
     * @param file      本地图片资源文件;
     * @param imageView     需要加载图片资源的imageView对象;
     * @param default_img   Default图片资源;
     */
    public static void loadLocalImage(File file, ImageView imageView, int default_img) {
        // No disk cache strategy is set here, so Glide's default applies to local files.
        Glide.with(AppApplication.appApplication)
                .load(file)
                .asBitmap()
                .error(default_img)
                .into(imageView);
    }

    /**
     * 加载GIF图片资源<br>
     * gif_img: GIF图片资源文件
     * imageView: 显示GIF图片资源的ImageView
     */
    public static void loadGifImage(int gif_img, ImageView imageView){
        // asGif makes the load fail, and show nothing, if the resource is not an animated GIF.
        Glide.with(AppApplication.appApplication).load(gif_img).asGif().into(imageView);
    }

    /**
     * 以高优先级加载图片
     *
     * @param imageView
     * @param url
     */
    public static void loadImageWithHighPriority(Object url, ImageView imageView) {
        // A null model is skipped and the view is left unchanged.
        if (url != null) {
            // The view's context ties this request to the lifecycle of the screen that hosts it.
            Glide.with(imageView.getContext())
                    .load(url)
                    .asBitmap()
                    .priority(Priority.HIGH)
                    .dontAnimate()
                    .listener(new RequestListener<Object, Bitmap>() {
                        @Override
                        public boolean onException(Exception e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                            // Returning false lets Glide carry on with its normal error handling.
                            return false;
                        }
                        @Override
                        public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {
                            // Returning false lets Glide set the bitmap on the view itself.
                            return false;
                        }
                    })
                    .into(imageView);
        }
    }

}
