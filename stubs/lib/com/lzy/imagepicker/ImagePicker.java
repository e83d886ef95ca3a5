package com.lzy.imagepicker;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.Toast;

import com.lzy.imagepicker.loader.ImageLoader;
import com.lzy.imagepicker.view.CropImageView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * A small replacement of the image picker library com.lzy.imagepicker, written for this app with
 * only the members the app calls. The app keeps one picker set up through these setters; the
 * screens in com.lzy.imagepicker.ui read it.
 */
public class ImagePicker {

    /** Key of the ArrayList&lt;ImageItem&gt; that ImageGridActivity returns. */
    public static final String EXTRA_RESULT_ITEMS = "extra_result_items";
    /** Key of the ArrayList&lt;ImageItem&gt; given to (and returned by) the preview screens. */
    public static final String EXTRA_IMAGE_ITEMS = "extra_image_items";
    /** Key of the position the preview screens open at. */
    public static final String EXTRA_SELECTED_IMAGE_POSITION = "selected_image_position";

    /** Request code of the camera; the app also writes it as the literal 1001. */
    public static final int REQUEST_CODE_TAKE = 1001;
    /** Result code of ImageGridActivity; the app also compares against the literal 1004. */
    public static final int RESULT_CODE_ITEMS = 1004;
    /** Result code of ImagePreviewDelActivity; the app also compares against the literal 1005. */
    public static final int RESULT_CODE_BACK = 1005;

    private static ImagePicker mInstance;

    private ImageLoader imageLoader;
    private boolean multiMode = true;
    private boolean showCamera = true;
    private boolean crop = true;
    private int selectLimit = 9;
    private int focusWidth = 280;
    private int focusHeight = 280;
    private int outPutX = 800;
    private int outPutY = 800;
    private File takeImageFile;

    private ImagePicker() {
    }

    public static ImagePicker getInstance() {
        if (mInstance == null) {
            synchronized (ImagePicker.class) {
                if (mInstance == null) {
                    mInstance = new ImagePicker();
                }
            }
        }
        return mInstance;
    }

    public ImageLoader getImageLoader() {
        return imageLoader;
    }

    public void setImageLoader(ImageLoader imageLoader) {
        this.imageLoader = imageLoader;
    }

    public boolean isMultiMode() {
        return multiMode;
    }

    public void setMultiMode(boolean multiMode) {
        this.multiMode = multiMode;
    }

    public boolean isShowCamera() {
        return showCamera;
    }

    public void setShowCamera(boolean showCamera) {
        this.showCamera = showCamera;
    }

    /** Cropping applies to single mode only. */
    public boolean isCrop() {
        return crop;
    }

    public void setCrop(boolean crop) {
        this.crop = crop;
    }

    /** A crop is always saved as the rectangle it was cut to. */
    public void setSaveRectangle(boolean saveRectangle) {
    }

    public int getSelectLimit() {
        return selectLimit;
    }

    public void setSelectLimit(int selectLimit) {
        this.selectLimit = selectLimit;
    }

    /** The crop frame is a rectangle, the one style the app asks for. */
    public void setStyle(CropImageView.Style style) {
    }

    public int getFocusWidth() {
        return focusWidth;
    }

    /** Width of the crop frame, in pixels. */
    public void setFocusWidth(int focusWidth) {
        this.focusWidth = focusWidth;
    }

    public int getFocusHeight() {
        return focusHeight;
    }

    /** Height of the crop frame, in pixels. */
    public void setFocusHeight(int focusHeight) {
        this.focusHeight = focusHeight;
    }

    public int getOutPutX() {
        return outPutX;
    }

    /** Width of the saved cropped image, in pixels. */
    public void setOutPutX(int outPutX) {
        this.outPutX = outPutX;
    }

    public int getOutPutY() {
        return outPutY;
    }

    /** Height of the saved cropped image, in pixels. */
    public void setOutPutY(int outPutY) {
        this.outPutY = outPutY;
    }

    /** The file the last takePicture asked the camera to write. */
    public File getTakeImageFile() {
        return takeImageFile;
    }

    /**
     * Starts the camera app for a photo written to a new file (see getTakeImageFile); the result
     * comes back to the activity's onActivityResult with RESULT_OK and requestCode.
     * From Android 7 the file is handed over as a content:// Uri of ImagePickerProvider.
     */
    public void takePicture(Activity activity, int requestCode) {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File dir = takeImageDir(activity);
        String name = "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.CHINA).format(new Date()) + ".jpg";
        takeImageFile = new File(dir, name);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = ImagePickerProvider.uriFor(activity, takeImageFile);
            takePictureIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(takeImageFile);
        }
        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        try {
            activity.startActivityForResult(takePictureIntent, requestCode);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, "没有可用的相机", Toast.LENGTH_SHORT).show();
        }
    }

    /** Directory the camera photos are written to (the app's own pictures directory). */
    static File takeImageDir(Context context) {
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null) {
            dir = new File(context.getFilesDir(), "pictures");
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /** Asks the media scanner to add the file to the gallery. */
    public static void galleryAddPic(Context context, File file) {
        if (file == null) return;
        MediaScannerConnection.scanFile(context.getApplicationContext(), new String[]{file.getAbsolutePath()}, null, null);
    }
}
