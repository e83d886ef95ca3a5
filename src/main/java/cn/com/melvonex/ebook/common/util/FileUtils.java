package cn.com.melvonex.ebook.common.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import cn.com.melvonex.ebook.config.ENV;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Files on the SD card: the debug log, hashed names, downloads, drawings and sizes.
 */
public class FileUtils {

    /** Name of the debug log under the app's SD directory. */
    private static final String LOG_FILE_NAME = "log.txt";

    private static OkHttpClient downClient;

    private static File getLogFile() {
        return new File(Environment.getExternalStorageDirectory() + File.separator + ENV.sdName, LOG_FILE_NAME);
    }

    /**
     * Appends text as one line to the SD log (/sdcard/AvaSmartClass/log.txt). Does nothing unless
     * ENV.isNeedFileLog is on.
     */
    public static synchronized void writeFileToSD(String text) {
        if (!ENV.isNeedFileLog) {
            return;
        }
        File file = getLogFile();
        File dir = file.getParentFile();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        FileWriter writer = null;
        try {
            writer = new FileWriter(file, true);
            writer.write(text + "\r\n");
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            closeQuietly(writer);
        }
    }

    /**
     * Deletes the SD log.
     */
    public static synchronized void deleteLogFile() {
        File file = getLogFile();
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * The MD5 of text as 32 lower-case hex digits, used as a file name.
     */
    public static String generate(String text) {
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            byte[] digest = md5.digest(String.valueOf(text).getBytes("UTF-8"));
            String hex = new BigInteger(1, digest).toString(16);
            while (hex.length() < 32) {
                hex = "0" + hex;
            }
            return hex;
        } catch (NoSuchAlgorithmException | IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The upload name of a local picture: the MD5 of its path plus its extension, e.g.
     * "0cc1...e5.jpg". The same path always gives the same name, so the answer text and the
     * uploaded file agree.
     */
    public static String decodeNameByMD5(String path) {
        String ext = getPrefix(new File(path).getName());
        return ext.length() == 0 ? generate(path) : generate(path) + "." + ext;
    }

    /**
     * The extension of a file name, without the dot ("pdf" for "a.b.pdf"); "" when there is none.
     */
    public static String getPrefix(String fileName) {
        if (fileName == null) {
            return "";
        }
        int dot = fileName.lastIndexOf('.');
        if (dot < 0 || dot == fileName.length() - 1) {
            return "";
        }
        return fileName.substring(dot + 1);
    }

    /**
     * A local name for fileName in ENV.documentCache that no file has yet: fileName itself when
     * free, else "name(index).ext", "name(index+1).ext", ...
     */
    public static String getHostFileName(String fileName, int index) {
        if (!new File(ENV.documentCache, fileName).exists()) {
            return fileName;
        }
        String ext = getPrefix(fileName);
        String base = ext.length() == 0 ? fileName : fileName.substring(0, fileName.length() - ext.length() - 1);
        while (true) {
            String candidate = base + "(" + index + ")" + (ext.length() == 0 ? "" : "." + ext);
            if (!new File(ENV.documentCache, candidate).exists()) {
                return candidate;
            }
            index++;
        }
    }

    /**
     * A byte count as text with two decimals: "512B", "1.50KB", "2.25MB", "1.00GB".
     */
    public static String formatFileSize(long size) {
        DecimalFormat df = new DecimalFormat("0.00");
        if (size < 1024) {
            return size + "B";
        } else if (size < 1024L * 1024) {
            return df.format(size / 1024.0) + "KB";
        } else if (size < 1024L * 1024 * 1024) {
            return df.format(size / (1024.0 * 1024)) + "MB";
        }
        return df.format(size / (1024.0 * 1024 * 1024)) + "GB";
    }

    /**
     * A byte count as a short label with at most one decimal: "512B", "1.5K", "2.3M", "1G".
     */
    public static String fmFileSize(long size) {
        DecimalFormat df = new DecimalFormat("0.#");
        if (size < 1024) {
            return size + "B";
        } else if (size < 1024L * 1024) {
            return df.format(size / 1024.0) + "K";
        } else if (size < 1024L * 1024 * 1024) {
            return df.format(size / (1024.0 * 1024)) + "M";
        }
        return df.format(size / (1024.0 * 1024 * 1024)) + "G";
    }

    /**
     * Deletes everything inside directory (sub-directories too); the directory itself stays.
     */
    public static void deleteFileByDirectory(Context context, File directory) {
        if (directory == null || !directory.isDirectory()) {
            return;
        }
        File[] files = directory.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                deleteFileByDirectory(context, file);
            }
            file.delete();
        }
    }

    /**
     * Writes a drawing page as PNG into dir and returns its name without ".png". The name is new
     * on every save (testId_quesId_page_time), so an image cache never shows an older drawing of
     * the page; the page's previous file (oldPath, may be null) is deleted. If the PNG cannot be
     * written, the previous file stays and its name (null when there is none) is returned.
     */
    public static String saveAsPng(String oldPath, Bitmap bitmap, String dir, String testId, String quesId, int page) {
        File directory = new File(dir);
        if (!directory.exists()) {
            directory.mkdirs();
        }
        String name = testId + "_" + quesId + "_" + page + "_" + System.currentTimeMillis();
        File file = new File(directory, name + ".png");
        FileOutputStream out = null;
        boolean saved = false;
        try {
            out = new FileOutputStream(file);
            saved = bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            closeQuietly(out);
        }
        if (!saved) {
            file.delete();
            if (oldPath == null || oldPath.length() == 0) {
                return null;
            }
            String oldName = new File(oldPath).getName();
            return oldName.endsWith(".png") ? oldName.substring(0, oldName.length() - 4) : oldName;
        }
        if (oldPath != null && oldPath.length() > 0) {
            File old = new File(oldPath);
            if (old.exists() && !old.equals(file)) {
                old.delete();
            }
        }
        return name;
    }

    /**
     * Downloads url into dir/fileName on the calling thread (call it from a worker thread).
     * listener gets downloadProgress(bytes so far, total bytes or -1, fraction 0..1, bytes per
     * second) while the data comes, then Success(file) or Fail(). The data goes to a ".tmp" file
     * that is renamed when complete, so a broken download leaves no file of the final name.
     * Interrupting the thread stops the download quietly (no Fail) and removes the partial file.
     */
    public static void fileDown(String dir, String fileName, String url, ProgressListener listener) {
        File directory = new File(dir);
        if (!directory.exists()) {
            directory.mkdirs();
        }
        File target = new File(directory, fileName);
        File temp = new File(directory, fileName + ".tmp");
        Response response = null;
        InputStream in = null;
        OutputStream out = null;
        try {
            response = getDownClient().newCall(new Request.Builder().url(url).build()).execute();
            ResponseBody body = response.body();
            if (!response.isSuccessful() || body == null) {
                listener.Fail();
                return;
            }
            long total = body.contentLength();
            in = body.byteStream();
            out = new FileOutputStream(temp);
            byte[] buffer = new byte[8 * 1024];
            long sum = 0;
            long start = System.currentTimeMillis();
            long lastReport = 0;
            int len;
            while ((len = in.read(buffer)) != -1) {
                if (Thread.currentThread().isInterrupted()) {
                    closeQuietly(out);
                    out = null;
                    temp.delete();
                    return;
                }
                out.write(buffer, 0, len);
                sum += len;
                long now = System.currentTimeMillis();
                if (now - lastReport >= 100 || sum == total) {
                    lastReport = now;
                    long elapsed = Math.max(1, now - start);
                    float progress = total > 0 ? sum * 1.0f / total : 0f;
                    listener.downloadProgress(sum, total, progress, sum * 1000 / elapsed);
                }
            }
            out.close();
            out = null;
            if (target.exists()) {
                target.delete();
            }
            if (!temp.renameTo(target)) {
                temp.delete();
                listener.Fail();
                return;
            }
            listener.Success(target);
        } catch (IOException | IllegalArgumentException e) {
            e.printStackTrace();
            closeQuietly(out);
            out = null;
            temp.delete();
            if (!Thread.currentThread().isInterrupted()) {
                listener.Fail();
            }
        } finally {
            closeQuietly(out);
            closeQuietly(in);
            if (response != null) {
                response.close();
            }
        }
    }

    private static synchronized OkHttpClient getDownClient() {
        if (downClient == null) {
            downClient = new OkHttpClient.Builder()
                    .connectTimeout(60, TimeUnit.SECONDS)
                    .readTimeout(60, TimeUnit.SECONDS)
                    .writeTimeout(60, TimeUnit.SECONDS)
                    .build();
        }
        return downClient;
    }

    private static void closeQuietly(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }
}
