/*
 * Callback interface that takes one string response per call.
 */
package cn.com.melvonex.ebook.socket.callback;

public interface ISocketResponseString {

    void responseString(String response);
}
