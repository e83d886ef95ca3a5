package com.lzy.okgo.callback;

import android.os.SystemClock;

import com.lzy.okgo.OkGo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Part of the OkGo 2.x replacement written for this app: downloads the response body to
 * destFileDir/destFileName, reporting downloadProgress on the main thread. The body is written to a
 * temporary file that replaces the target only when the download is complete.
 */
public abstract class FileCallback extends AbsCallback<File> {

    /** Minimum interval between two progress reports, in milliseconds. */
    private static final long PROGRESS_INTERVAL = 200;

    private final String destFileDir;
    private final String destFileName;

    /**
     * This stub has only this constructor, so both the folder and the file name must be given;
     * OkGo's own FileCallback also has constructors that leave them out and chooses a default
     * folder and file name itself.
     */
    public FileCallback(String destFileDir, String destFileName) {
        this.destFileDir = destFileDir;
        this.destFileName = destFileName;
    }

    @Override
    public File convertSuccess(Response response) throws Exception {
        File dir = new File(destFileDir);
        if (!dir.isDirectory() && !dir.mkdirs()) throw new IOException("cannot create " + dir);
        File file = new File(dir, destFileName);
        File tmp = new File(dir, destFileName + ".download");
        ResponseBody body = response.body();
        final long total = body.contentLength();
        long sum = 0;
        long start = SystemClock.elapsedRealtime();
        long lastReport = 0;
        byte[] buf = new byte[8192];
        try (InputStream in = body.byteStream(); FileOutputStream out = new FileOutputStream(tmp)) {
            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
                sum += len;
                long now = SystemClock.elapsedRealtime();
                if (now - lastReport >= PROGRESS_INTERVAL || sum == total) {
                    lastReport = now;
                    postProgress(sum, total, Math.max(now - start, 1));
                }
            }
        } catch (IOException e) {
            tmp.delete();
            throw e;
        } finally {
            response.close();
        }
        if (total < 0) postProgress(sum, sum, Math.max(SystemClock.elapsedRealtime() - start, 1));
        if (file.exists()) file.delete();
        if (!tmp.renameTo(file)) throw new IOException("cannot write " + file);
        return file;
    }

    private void postProgress(final long current, final long total, long elapsedMs) {
        final float progress = total > 0 ? current * 1.0f / total : 0;
        final long speed = current * 1000 / elapsedMs;
        OkGo.getInstance().getDelivery().post(new Runnable() {
            @Override
            public void run() {
                downloadProgress(current, total, progress, speed);
            }
        });
    }
}
