/*
 * Callback fired once for each datagram UdpLoginService receives, with no payload.
 */
package cn.com.melvonex.ebook.socket.udp;

public interface UdpLoginInterface {

    /*
    *
    * Udp监听回调接口
    * */
    void udpMessageRecived();
}
