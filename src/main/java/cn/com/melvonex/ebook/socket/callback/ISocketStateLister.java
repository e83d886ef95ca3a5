/*
 * Connection lifecycle events that both socket clients report, several of them from background
 * connect threads.
 */
package cn.com.melvonex.ebook.socket.callback;

public interface ISocketStateLister {
    public void socketStart();

    public void socketConnectSuccess();

    public void socketConnectFailed();

    public void socketConnectWait();

    public void socketDisconncation();

    public void socketClosed();

    public void netError();
}
