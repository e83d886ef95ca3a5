/*
 * Image loader for the image picker library. It chooses between a remote load and a local-file
 * load by looking at the path text. Remote images get their resized result cached on disk. Local
 * files skip disk caching because they are already on the device. The width and height passed in
 * are not used.
 */
package cn.com.melvonex.ebook.common.glideimageloader;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.ImageView;

import cn.com.melvonex.ebook.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.lzy.imagepicker.loader.ImageLoader;

import java.io.File;

/**
 * Glide图片加载器。
 */
public class ImagePickerGlideImageLoader implements ImageLoader {

    @Override
    public void displayImage(Activity activity, String path, ImageView imageView,
                             int width, int height) {
        // A null or empty path does nothing and leaves the view as it was.
        if (!TextUtils.isEmpty(path)) {
            //初始化GlideUrl的情况
            if (path.contains("http") || path.contains("https")) {
                // Any path containing "http" anywhere, even a local file name, takes this branch.
                Glide.with(activity)                             //配置上下文
                        .load(path)      //设置图片路径
                        .error(R.mipmap.com_defaut_172_98)                      //设置错误图片
                        .placeholder(R.mipmap.com_defaut_172_98)                //设置占位图片
                        .diskCacheStrategy(DiskCacheStrategy.RESULT)    //设置缓存
                        .into(imageView);
            }
            //初始化File的情况
            else {
                // The plain path is wrapped as a file Uri so Glide reads it from storage.
                Glide.with(activity)                             //配置上下文
                        .load(Uri.fromFile(new File(path)))      //设置图片路径
                        .error(R.mipmap.com_defaut_172_98)                      //设置错误图片
                        .placeholder(R.mipmap.com_defaut_172_98)                //设置占位图片
                        .diskCacheStrategy(DiskCacheStrategy.NONE)    //设置缓存
                        .into(imageView);
            }
        }
    }

    /**
     * No extra memory is freed here; Glide's own caches stay as they are.
     */
    @Override
    public void clearMemoryCache() {
    }
}
