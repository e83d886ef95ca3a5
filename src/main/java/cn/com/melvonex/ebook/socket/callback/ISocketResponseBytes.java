/*
 * Callback interface that takes one byte array response per call.
 */
package cn.com.melvonex.ebook.socket.callback;

public interface ISocketResponseBytes {
    void responseBytes(byte[] response);
}
