/*
 * Receives transfer progress reports, then either Success with the resulting File or Fail.
 */
package cn.com.melvonex.ebook.common.util;

import java.io.File;

public interface ProgressListener {
    void downloadProgress(long bytesWritten, long totalSize, float progress, long networkSpeed);
    void Success(File file);
    void Fail();
}
