/*
 * Lets the user crop a picture whose file path arrives in the intent. While the views are set up,
 * it reads the EXIF orientation, decodes the file at full size, rotates it upright and hands it to
 * the clipping layout; if decoding fails, it finishes at once. Pressing OK clips the visible
 * region and writes it as PNG to a fixed file under the head cache directory. If that file exists,
 * it returns the path under RESULT_PATH with RESULT_OK. Cancel only finishes. Callers use
 * startActivity so that the path is stored under the private key and the result returns with their
 * request code.
 */
package cn.com.melvonex.ebook.module.personal.cropimage;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.view.View;

import cn.com.melvonex.ebook.R;
import cn.com.melvonex.ebook.base.BaseActivity;
import cn.com.melvonex.ebook.config.ENV;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;

/***
 * 图片裁剪页面
 */
public class ClipImageActivity extends BaseActivity implements View.OnClickListener {

    private ClipImageLayout mClipImageLayout = null;
    private static final String KEY = "path";
    /**
     * Every crop writes to this same file name, so each confirmed crop replaces the previous one.
     */
    public final static String TMP_PATH = "clip_temp.jpg";
    public final static String RESULT_PATH = "crop_image";

    public static void startActivity(Activity context, String path, int requestCode) {
        Intent intent = new Intent(context, ClipImageActivity.class);
        intent.putExtra(KEY, path);
        context.startActivityForResult(intent,requestCode);
    }
    /**
     * Taps on OK closer together than this many milliseconds are ignored by onClick.
     */
    public final int MIN_CLICK_DELAY_TIME = 800;
    private long lastClickTime = 0;

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.personal_personalinfo_crop_image_layout);
    }

    @Override
    protected void findViewById() {
        // Relies on the content view from loadViewLayout already being set; otherwise the lookup
        // finds no layout to show the bitmap in.
        mClipImageLayout = (ClipImageLayout) findViewById(R.id.clipImageLayout);
        String path = getIntent().getStringExtra(KEY);
        // 先拿到照片的 角度 ， 根据角度旋转照片
        int degreee = readBitmapDegree(path);
        Bitmap bitmap = createBitmap(path);
        if (bitmap != null) {
            if (degreee == 0) {
                mClipImageLayout.setImageBitmap(bitmap);
            } else {
                mClipImageLayout.setImageBitmap(rotateBitmap(degreee, bitmap));
            }
        } else {
            finish();
        }
    }

    @Override
    protected void setListener() {
        findViewById(R.id.okBtn).setOnClickListener(this);
        findViewById(R.id.cancleBtn).setOnClickListener(this);
    }

    @Override
    protected void init() {

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.okBtn) {
            long currentTime = Calendar.getInstance().getTimeInMillis();
            // lastClickTime starts at 0, so the first tap always passes; a second tap 500 ms after
            // one at time T gives 500, not over 800, and is dropped.
            if ( currentTime - lastClickTime > MIN_CLICK_DELAY_TIME) {
                lastClickTime = currentTime;
                Bitmap bitmap = mClipImageLayout.clip();
                String tempPath = ENV.headCache.getAbsolutePath() + "/" + TMP_PATH;
                saveBitmap(bitmap, tempPath);
                // saveBitmap deletes the file when writing fails, so the path is returned only
                // after a successful write; otherwise the activity finishes with the default
                // cancelled result.
                if (new File(tempPath).exists()) {
                    Intent in = new Intent();
                    in.putExtra(RESULT_PATH, tempPath);
                    setResult(Activity.RESULT_OK,in);
                }
                finish();
            }

        } else if (v.getId() == R.id.cancleBtn) {

            finish();
        }
    }

    /**
     * 保存头像到本地文件
     *
     * @param bitmap
     * @param path
     */
    private void saveBitmap(Bitmap bitmap, String path) {
        File f = new File(path);
        // Removing an old file first keeps a stale image from passing the existence check in
        // onClick when the new write fails.
        if (f.exists()) {
            f.delete();
        }
        FileOutputStream out = null;
        try {

            try {
                f.createNewFile();
                out = new FileOutputStream(f);
                // The quality argument is ignored for lossless PNG output.
                if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {// 将位图信息写进buffice
                    throw new IOException("compress failed");
                }
                out.flush();

            } catch (IOException e) {
                e.printStackTrace();
                // Drops a partly written file so that callers see no output at all.
                f.delete();
            }

        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException ignore) {
                ignore.printStackTrace();
            }
        }

    }
    /**
     * 根据url获取bitmap
     *
     * @param url
     * @return
     */
    private Bitmap createBitmap(String url) {
        Bitmap b = null;
        if (url != null) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // A sample size of 1 decodes the image at its full resolution, with no downscaling.
            options.inSampleSize = 1;
            options.inJustDecodeBounds = false;
            options.inPurgeable = true;
            options.inInputShareable = true;
            options.inDither = false;
            options.inPurgeable = true;

            FileInputStream fs = null;
            try {
                fs = new FileInputStream(url);

                // Any IOException leaves b null, and a null path skips decoding entirely; both
                // make findViewById finish the activity.
                b = BitmapFactory.decodeFileDescriptor(fs.getFD(), null, options);

            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (fs != null) {
                    try {
                        fs.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        return b;
    }

    /***
     * 读取图片的旋转角度
     *
     * @return 旋转角度
     */
    private int readBitmapDegree(String filepath) {
        int degreee = 0;
        try {
            ExifInterface exifInterface = new ExifInterface(filepath);
            // Orientations other than the three plain rotations, including mirrored ones, fall to
            // the default case and give 0; a failed EXIF read also yields 0.
            int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degreee = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degreee = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degreee = 270;
                    break;
                default:
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return degreee;
    }

    /***
     * 将图片纠正到正确方向
     *
     * @param degreee 旋转角度
     * @param bm 源图片
     *
     * @return 返回结果 Bitmap
     */
    private Bitmap rotateBitmap(int degreee, Bitmap bm) {
        Matrix m = new Matrix();
        m.postRotate(degreee);
        // The matrix rotation swaps the sides for 90 or 270 degrees, so a 4000x3000 source becomes
        // 3000x4000.
        Bitmap bitmap = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), m, false);
        return bitmap;
    }
}
