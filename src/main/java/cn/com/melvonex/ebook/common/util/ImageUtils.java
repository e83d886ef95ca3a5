package cn.com.melvonex.ebook.common.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Shrinks answer pictures before upload and writes them as JPEG.
 */
public class ImageUtils {

    /** Width of the uploaded copy of a picture. */
    private static final int UPLOAD_WIDTH = 1280;
    /** Width of the uploaded thumbnail. */
    private static final int THUMB_WIDTH = 240;

    /**
     * Decodes the picture at path no wider than 1280 px (narrower pictures keep their size).
     * Null when the file cannot be decoded.
     */
    public static Bitmap compressWithWidth(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        // Decode at the largest power-of-two reduction that stays at least UPLOAD_WIDTH wide, then
        // scale the rest of the way.
        int sample = 1;
        while (options.outWidth / (sample * 2) >= UPLOAD_WIDTH) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return null;
        }
        return scaleToWidth(bitmap, UPLOAD_WIDTH);
    }

    /**
     * A thumbnail of bitmap, 240 px wide (a narrower bitmap is copied at its size). bitmap stays
     * usable.
     */
    public static Bitmap compressImg(Bitmap bitmap) {
        if (bitmap.getWidth() <= THUMB_WIDTH) {
            return bitmap.copy(bitmap.getConfig() == null ? Bitmap.Config.ARGB_8888 : bitmap.getConfig(), false);
        }
        int height = Math.max(1, Math.round(bitmap.getHeight() * (float) THUMB_WIDTH / bitmap.getWidth()));
        return Bitmap.createScaledBitmap(bitmap, THUMB_WIDTH, height, true);
    }

    /**
     * Writes bitmap as a JPEG of the given quality (0-100) to path, creating its directory.
     * bitmap stays usable. Returns whether the file was written.
     */
    public static boolean writeToFile(Bitmap bitmap, String path, int quality) {
        if (bitmap == null) {
            return false;
        }
        File file = new File(path);
        File dir = file.getParentFile();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            return bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * writeToFile, then recycles bitmap.
     */
    public static boolean writeToFileAndRelease(Bitmap bitmap, String path, int quality) {
        boolean ok = writeToFile(bitmap, path, quality);
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        return ok;
    }

    /**
     * Writes bitmap to file as a JPEG of quality 100. Returns whether the file was written.
     */
    public static boolean bitmap2File(Bitmap bitmap, File file) {
        return writeToFile(bitmap, file.getAbsolutePath(), 100);
    }

    private static Bitmap scaleToWidth(Bitmap bitmap, int width) {
        if (bitmap.getWidth() <= width) {
            return bitmap;
        }
        int height = Math.max(1, Math.round(bitmap.getHeight() * (float) width / bitmap.getWidth()));
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, height, true);
        if (scaled != bitmap) {
            bitmap.recycle();
        }
        return scaled;
    }
}
