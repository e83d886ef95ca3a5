/*
 * Callback that receives each bitmap decoded from a socket image stream.
 */
package cn.com.melvonex.ebook.socket.callback;

import android.graphics.Bitmap;

public interface ISocketResponseBitmap {
    void responseBitmap(Bitmap bitmap);
}
