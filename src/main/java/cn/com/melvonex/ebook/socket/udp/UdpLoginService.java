/*
 * Runs a background listener on the UDP port from SocketConfig and invokes the registered callback
 * once per datagram, without reading its contents. The single instance holds the thread, the
 * socket and a run flag. startUdpService only creates a thread when none is alive. stopUdpService
 * clears the flag and closes the socket, which unblocks the pending receive so the loop exits.
 * releaseUDP drops the callback and the singleton but leaves any running thread to stopUdpService.
 */
package cn.com.melvonex.ebook.socket.udp;

import android.util.Log;

import cn.com.melvonex.ebook.common.util.DateUtils;
import cn.com.melvonex.ebook.common.util.FileUtils;
import cn.com.melvonex.ebook.config.SocketConfig;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketException;

public class UdpLoginService {

    private UdpLoginInterface udpLoginInterface;

    /**
     * Static and shared by every instance; each receive overwrites it, and nothing reads the
     * payload.
     */
    private static byte[] data = new byte[256];
    private static DatagramPacket udpPacket = new DatagramPacket(data, data.length);
    private Thread udpThread = null;
    private volatile boolean isReceive;
    private DatagramSocket socket;

    private static UdpLoginService udpInstance;

    private UdpLoginService() {

    }

    public static UdpLoginService getUdpInstance() {
        if (udpInstance == null) {
            udpInstance = new UdpLoginService();
        }
        return udpInstance;
    }

    public void setUdpLoginInterface(UdpLoginInterface udpLoginInterface) {
        this.udpLoginInterface = udpLoginInterface;
    }

    public void releaseUDP() {
        //释放UDP服务
        udpLoginInterface = null;
        // Clears only the references; the socket and thread stay as they are, so call
        // stopUdpService first to end the listener.
        udpInstance = null;
    }

    public void startUdpService() {
        //开启线程监听UDP服务
        if (udpThread == null || !udpThread.isAlive()) {
            udpThread = new Thread(new Runnable() {

                @Override
                public void run() {

                    isReceive = true;
                    try {
                        // Created unbound so that setReuseAddress can be applied before bind,
                        // which is required for it to take effect.
                        final DatagramSocket udpSocket = new DatagramSocket(null);
                        socket = udpSocket;
                        //设置地址复用
                        udpSocket.setReuseAddress(true);
                        udpSocket.bind(new InetSocketAddress(SocketConfig.udpServicePort));
                        // After stopUdpService closes the socket, receive throws and isClosed
                        // turns true, which ends this loop; any other receive error is logged and
                        // listening continues.
                        while (isReceive && !udpSocket.isClosed()) {
                            try {
                                FileUtils.writeFileToSD(DateUtils.getStringToday() + ": udpThread 阻塞");
                                udpSocket.receive(udpPacket);
                                if (udpLoginInterface != null) {
                                    udpLoginInterface.udpMessageRecived();
                                }
                            } catch (IOException ex) {
                                Log.e("UdpLoginService", ex.getMessage());
                                ex.printStackTrace();
                            }
                        }
                    } catch (SocketException e) {
                        Log.e("UdpLoginService", e.getMessage());
                        e.printStackTrace();
                    }
                }
            });
            udpThread.start();
        }
    }

    public void stopUdpService() {
        //停止UDP服务
        try {
            isReceive = false;
            if (socket != null) {
                socket.close();
            }
            if (udpThread != null && udpThread.isAlive()) {
                udpThread.interrupt();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            udpThread = null;
        }
    }

    public boolean isUdpServiceAlive(){
        return  udpThread != null && udpThread.getState() !=Thread.State.TERMINATED;
    }
}
