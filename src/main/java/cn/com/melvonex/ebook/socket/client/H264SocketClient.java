/*
 * Keeps one process-wide TCP connection to a host and port, used only for writing raw bytes. open
 * stores the address and calls reconn, which closes any earlier connection and starts a Conn
 * thread that makes a single connect attempt with a 5 s timeout and reports the outcome to the
 * listener. send then writes on the caller's thread through the output stream that Conn created,
 * and marks the connection failed when that stream is missing or a write throws. reconn and close
 * are synchronized on the instance, while state, socket and streams are also touched by the Conn
 * thread.
 */
package cn.com.melvonex.ebook.socket.client;

import cn.com.melvonex.ebook.AppApplication;
import cn.com.melvonex.ebook.common.util.NetUtils;
import cn.com.melvonex.ebook.socket.callback.ISocketStateLister;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

public class H264SocketClient {
    private final int STATE_CLOSE = 0;
    private final int STATE_OPEN = 1;
    private final int STATE_CONNECT_START = 2;
    private final int STATE_CONNECT_SUCCESS = 3;
    private final int STATE_CONNECT_FAILED = 4;

    /**
     * Starts as connecting, so isNeedConn returns true until a Conn thread reaches success.
     */
    private int state = STATE_CONNECT_START;

    private Socket socket = null;
    private DataOutputStream outStream = null;
    private InputStream inStream = null;

    private ISocketStateLister iSocketStateLister;
    private static H264SocketClient h264SocketClientInstance = null;
    private Thread conn = null;
    private String IP;
    private int PORT;
    private long lastConnTime = 0;

    private H264SocketClient(ISocketStateLister iSocketStateLister) {

        this.iSocketStateLister = iSocketStateLister;
    }

    /**
     * Lazily creates the single instance; only the first call's listener is kept, and later calls
     * ignore their argument.
     */
    public static H264SocketClient getH264SocketClientInstance(ISocketStateLister iSocketStateLister) {
        if (h264SocketClientInstance == null) {
            h264SocketClientInstance = new H264SocketClient(iSocketStateLister);
        }
        return h264SocketClientInstance;
    }

    public void open(final String IP, int PORT) {
        this.IP = IP;
        this.PORT = PORT;
        reconn();
    }

    /**
     * Also true while a connect is still running, so callers polling this may call reconn
     * repeatedly; the 2 s throttle in reconn absorbs that.
     */
    public boolean isNeedConn() {
        if (state != STATE_CONNECT_SUCCESS) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Blocks the calling thread until the bytes are written; with no stream or on a write error it
     * reports socketDisconncation but starts no reconnect itself.
     */
    public void send(final byte[] in) {

        try {
            if (outStream != null) {
                    outStream.write(in);
                    outStream.flush();

            } else {
                state = STATE_CONNECT_FAILED;
                iSocketStateLister.socketDisconncation();
            }

        } catch (IOException e) {
            e.printStackTrace();
            state = STATE_CONNECT_FAILED;
            iSocketStateLister.socketDisconncation();
        }
    }

    /**
     * One real restart per 2000 ms at most: a call at t=0 restarts, one at t=1500 is ignored, and
     * one at t=2100 restarts again.
     */
    public synchronized void reconn() {
        if (System.currentTimeMillis() - lastConnTime >= 2000) {
            lastConnTime = System.currentTimeMillis();
            close();
            state = STATE_OPEN;

            conn = new Thread(new Conn());
            conn.start();
        }
    }
    /**
     * Does nothing once closed, so socketClosed fires once per connection. Closing the socket also
     * aborts a connect still blocked in Conn, which then finds its socket replaced and exits
     * quietly.
     */
    public synchronized void close() {
        try {
            if (state != STATE_CLOSE) {
                try {
                    if (socket != null)
                        socket.close();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    socket = null;
                }

                try {
                    if (conn != null && conn.isAlive()) {
                        conn.interrupt();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    conn = null;
                }

                try {
                    if (outStream != null)
                        outStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    outStream = null;
                }
                try {
                    if (inStream != null)
                        inStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    inStream = null;
                }
                state = STATE_CLOSE;
                iSocketStateLister.socketClosed();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private class Conn implements Runnable {

        @Override
        public void run() {

            Socket s = null;
            try {
                state = STATE_CONNECT_START;
                iSocketStateLister.socketStart();

                s = new Socket();
                // Published before connecting so close can abort the blocking connect.
                socket = s;
                s.connect(new InetSocketAddress(IP, PORT), 5000);// 三次握手过程，线程将阻塞

                state = STATE_CONNECT_SUCCESS;
            } catch (Exception e) {
                e.printStackTrace();
                try {
                    if (s != null)
                        s.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
                // A mismatch means close or reconn ran meanwhile; this stale attempt leaves
                // without touching state or the listener.
                synchronized (H264SocketClient.this) {
                    if (socket != s) {
                        return;
                    }
                    socket = null;
                }
                state = STATE_CONNECT_FAILED;
                iSocketStateLister.socketConnectFailed();
            }

            if (state == STATE_CONNECT_SUCCESS) {
                try {
                    // Streams exist only after a successful connect, which is how send tells
                    // connected from not.
                    outStream = new DataOutputStream(s.getOutputStream());
                    inStream = s.getInputStream();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                iSocketStateLister.socketConnectSuccess();

            } else {

                // netError is added only when the device has no network, so an unreachable server
                // alone reports just socketConnectFailed.
                state = STATE_CONNECT_FAILED;
                /**
                 * 判断是否联网
                 */
                if (!NetUtils.isNetworkAvailable(AppApplication.appApplication.getApplicationContext())) {
                    iSocketStateLister.netError();
                }
            }
        }
    }

}
