/*
 * Image picker loader that covers the screen with a loading dialog while Glide fetches an image
 * into the view. Each call builds its own dialog with a spinning ring and stretches it to the full
 * display size. It then starts a bitmap load with a listener. The dialog is dismissed when the
 * load fails, when it succeeds, or when the target is cleared, so it never outlives the request.
 * The width and height arguments are ignored.
 */
package cn.com.melvonex.ebook.common.glideimageloader;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import cn.com.melvonex.ebook.R;
import cn.com.melvonex.ebook.widget.progress.ProgressCircularRing;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.bumptech.glide.request.target.Target;
import com.lzy.imagepicker.loader.ImageLoader;

/**
 * Glide图片加载器，加载时显示全屏加载对话框。
 */
public class ImagePickerGlideImageUrlLoader implements ImageLoader {

    @Override
    public void displayImage(Activity activity, String path, ImageView imageView,
                             int width, int height) {
        final Dialog dialog = new Dialog(activity, R.style.dialog);
        // The view is inflated with no parent, so the dialog's content view is the only container.
        View loadIngView = LayoutInflater.from(activity).inflate(R.layout.app_common_loading_dialog, null);
        final ProgressCircularRing loading_icon = (ProgressCircularRing) loadIngView.findViewById(R.id.loading_icon);
        loading_icon.setVisibility(View.VISIBLE);
        loading_icon.startAnim();
        dialog.setContentView(loadIngView);
        // The dialog is shown first and then resized through its window attributes.
        dialog.show();
        WindowManager wm = activity.getWindowManager(); //获取窗口管理器
        Display d = wm.getDefaultDisplay();                     //获取屏幕尺寸
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes(); //获取对话框Window的属性
        Point outSize = new Point();
        // getRealSize gives the full physical display, including the system bar areas, so the
        // dialog covers the whole screen.
        d.getRealSize(outSize);
        lp.width = outSize.x;
        lp.height = outSize.y;
        dialog.getWindow().setAttributes(lp);
        // path goes to Glide as is, with no URL or file check, unlike ImagePickerGlideImageLoader.
        Glide.with(activity)                                //配置上下文
                .load(path)                                         //设置图片路径
                .asBitmap()
                .listener(new RequestListener<Object, Bitmap>() {
                    @Override
                    public boolean onException(Exception e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                        loading_icon.setVisibility(View.GONE);
                        dialog.dismiss();
                        // Returning false lets Glide still show the error image after the dialog
                        // closes.
                        return false;
                    }
                    @Override
                    public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        loading_icon.setVisibility(View.GONE);
                        dialog.dismiss();
                        // Returning false lets the target set the bitmap as usual.
                        return false;
                    }
                })
                .error(R.mipmap.com_defaut_172_98)
                .placeholder(R.mipmap.com_defaut_172_98)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(new BitmapImageViewTarget(imageView) {
                    // Dismissing here too covers a request that is cleared before either listener
                    // call, such as the view being reused for another load.
                    @Override
                    public void onLoadCleared(Drawable placeholder) {
                        super.onLoadCleared(placeholder);
                        loading_icon.setVisibility(View.GONE);
                        dialog.dismiss();
                    }
                });

    }

    @Override
    public void clearMemoryCache() {
    }
}
