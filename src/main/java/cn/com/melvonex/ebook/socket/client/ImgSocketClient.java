/*
 * Maintains one long-lived TCP connection that sends queued packets and turns a stream of framed
 * images back into bitmaps. reconn, throttled to once per 2 s, closes everything and starts a Conn
 * thread that tries to connect up to 20 times, 5 s apart. On success Conn starts three threads:
 * Send drains requestQueen, Rec reads and parses frames, and HeartBeat queues a keep-alive packet
 * every 8 s. Callers queue packets through send and can cancel ones still waiting. The volatile
 * state, socket and streams are shared by all threads, and Send and Rec both call reconn when they
 * see the connection drop.
 */
package cn.com.melvonex.ebook.socket.client;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import cn.com.melvonex.ebook.common.util.NetUtils;
import cn.com.melvonex.ebook.socket.Packet;
import cn.com.melvonex.ebook.socket.callback.ISocketResponseBitmap;
import cn.com.melvonex.ebook.socket.callback.ISocketStateLister;
import cn.com.melvonex.ebook.socket.util.ByteUtils;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.nio.ByteBuffer;
import java.util.Iterator;
import java.util.concurrent.LinkedBlockingQueue;

public class ImgSocketClient {
    private final String TAG = "oywf";

    private final int STATE_CLOSE = 0;
    private final int STATE_OPEN = 1;
    private final int STATE_CONNECT_START = 2;
    private final int STATE_CONNECT_SUCCESS = 3;
    private final int STATE_CONNECT_FAILED = 4;
    private final int STATE_CONNECT_WAIT = 5;

    /**
     * Volatile because every worker thread polls it as its loop condition while close changes it
     * from another thread.
     */
    private volatile int state = STATE_CONNECT_START;//默认状态
    private Context context;

    /**
     * Nulling these in close is how the worker threads notice that their connection is gone.
     */
    private volatile Socket socket = null;
    private volatile DataOutputStream outStream = null;
    private volatile InputStream inStream = null;

    private Thread send = null;
    private Thread conn = null;
    private Thread rec = null;
    private Thread heartBeat = null;

    private static ImgSocketClient imgSocketClientInstence = null;
    private static final int conncationTimes = 20;//重连次数
    /**
     * Counts attempts since open(IP, PORT); open() keeps it, so after 20 failures a later open()
     * makes Conn skip connecting and close again at once.
     */
    private int conncationCount = 0;
    private String IP;
    private int PORT;

    /**
     * Unbounded FIFO of packets waiting to be written; it is not cleared by close, so queued
     * packets go out after the next successful connect.
     */
    private LinkedBlockingQueue<Packet> requestQueen = new LinkedBlockingQueue<Packet>();
    /**
     * Monitor on which Send waits while the queue is empty and which send notifies.
     */
    private final Object lock = new Object();
    ISocketResponseBitmap iSocketResponseBitmap;
    private ISocketStateLister iSocketStateLister;

    private long lastConnTime = 0;

    /**
     * Writes queued packets in order while connected, then sleeps on lock. Because the emptiness
     * check and the notify in send both hold lock, a packet added between the drain and the wait
     * still wakes this thread.
     */
    private class Send implements Runnable {

        @Override
        public void run() {
            try {
                // close nulls outStream and interrupts this thread, so either the condition fails
                // or wait throws and ends the loop.
                while (state != STATE_CLOSE && state == STATE_CONNECT_SUCCESS && outStream != null) {
                    Packet item;
                    while ((item = requestQueen.poll()) != null) {
                        outStream.write(item.getPacketBytes());
                        outStream.flush();
                    }
                    synchronized (lock) {
                        if (requestQueen.isEmpty()) {
                            lock.wait();
                        }
                    }
                }

            } catch (SocketException e) {
                e.printStackTrace();
                synchronized (ImgSocketClient.this) {
                    if (state == STATE_CONNECT_SUCCESS) {
                        iSocketStateLister.socketDisconncation();
                        reconn();
                    }
                }
            } catch (Exception e) {
                Log.i(TAG, "Send ::Exception");
                e.printStackTrace();
            }
        }
    }

    /**
     * Buffers received bytes in byteUtils and cuts complete frames out of them, each a 16-byte
     * head followed by an image payload whose length the head carries.
     */
    private class Rec implements Runnable {


        private Bitmap bitmap;

        private ByteUtils byteUtils = new ByteUtils();

        /**
         * Length of a frame head; the payload starts right after it.
         */
        private static final int HeadLen = 16;
        private int headIndex = 0;

        @Override
        public void run() {
            try {
                if (state != STATE_CLOSE && state == STATE_CONNECT_SUCCESS
                        && inStream != null) {
                    // Returns when the peer closes the stream or a read fails, after which the
                    // client reconnects unless it was closed meanwhile.
                    InputStream input = inStream;
                    readData(input);
                    synchronized (ImgSocketClient.this) {
                        // Reconnect only if this stream is still the live one; otherwise the read
                        // ended because close or a reconnect had already replaced it.
                        if (state == STATE_CONNECT_SUCCESS && inStream == input) {
                            reconn();
                        }
                    }
                }
            } catch (Exception e) {
                Log.v(TAG, "Rec :Exception");
                e.printStackTrace();
            }
        }

        /**
         * Each read appends up to 4096 bytes, decodes over a copy of the whole buffer, and erases
         * the prefix used by complete frames, so a partial frame stays for the next read. With
         * 3000 bytes buffered and one frame ending at 2500, 500 bytes remain. A non-positive read
         * count or an IOException ends the loop.
         */
        public void readData(InputStream input) {
            while (true) {
                byte[] temp = new byte[4096];
                int len;
                try {
                    len = input.read(temp);
                    if (len > 0) {
                        byteUtils.append(temp, len);
                        byte[] bytes = new byte[byteUtils.getSize()];
                        System.arraycopy(byteUtils.getBuffer(), 0, bytes, 0, byteUtils.getSize());
                        headIndex = decodeBytes(bytes);
                        // Zero means no complete frame was handled, so nothing is erased.
                        if (headIndex <= bytes.length && headIndex != 0) {
                            byteUtils.erase(0, headIndex);
                        }
                    } else {
                        break;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    break;
                }
            }
        }

        /**
         * Walks head after head from the buffer start and returns the offset just past the last
         * fully handled frame, or 0 when none was. A head with a negative size is skipped by
         * searching on from after it. A payload not yet fully buffered stops the scan, so it stays
         * for the next call.
         */
        public int decodeBytes(byte[] bytes) {
            int headpos = 0;
            while (true) {
                int pos = getPosHead(bytes, bytes.length, headpos);
                if (pos > 0) {
                    int size = getFileSize(bytes, pos - HeadLen);
                    if (size < 0) {
                        headpos = pos;
                        continue;
                    }
                    // Example: the head ends at pos 16 in a 1000-byte buffer and size is 5000;
                    // 5000 > 984, so the frame waits for more data.
                    if (size > bytes.length - pos) {

                        break;
                    }
                    ByteBuffer dataBuffer = ByteBuffer.allocate(size);
                    dataBuffer.put(bytes, pos, size);
                    // decodeByteArray returns null for data it cannot decode, and that null
                    // reaches the callback unchanged; the callback runs on the Rec thread.
                    bitmap = BitmapFactory.decodeByteArray(dataBuffer.array(), 0, dataBuffer.array().length);
                    iSocketResponseBitmap.responseBitmap(bitmap);
                    headpos = pos + size;
                } else {
                    break;
                }
            }
            return headpos;
        }

        /**
         * Returns the index just past the first head at or after pos, or -1. A head is matched by
         * fixed byte values at its offsets 0, 1, 14 and 15, and the loop stops at len - 16 so the
         * check never reads past the buffer. Any match gives at least 16, hence callers test pos >
         * 0.
         */
        public int getPosHead(byte[] b, int len, int pos) {
            int p = -1;
            for (int i = pos; i <= len - HeadLen; i++) {
                if ((b[i] & 0xff) == 0xff && (b[i + 1] & 0xFF) == 4 && (b[i + 14] & 0xff) == 255 && (b[i + 15] & 0xff) == 5) {
                    p = i + HeadLen;
                    break;
                }
            }
            return p;
        }

        /**
         * Reads head bytes 4 to 7 as a little-endian length: hex 10 27 00 00 gives 16 + 39·256 =
         * 10000. When byte 7 is 0x80 or more the int product overflows, and the sum is always
         * negative.
         */
        public int getFileSize(byte[] b, int i) {
            return (b[i + 4] & 0xff) + (b[i + 5] & 0xff) * 256 + (b[i + 6] & 0xff) * 256 * 256 + (b[i + 7] & 0xff) * 256 * 256 * 256;
        }
    }

    /**
     * Each attempt has a 5 s connect timeout, followed after a failure by a 5 s pause. The loop
     * stops early when there is no network or when close interrupts the sleep. On success the
     * streams are set up before the worker threads start, since their loops exit at once on a null
     * stream.
     */
    private class Conn implements Runnable {

        @Override
        public void run() {
            try {
                while (state != STATE_CLOSE && conncationCount < conncationTimes) {
                    Socket s = null;
                    try {
                        Log.i(TAG, "socket开始连接服务器");
                        state = STATE_CONNECT_START;//连接中
                        iSocketStateLister.socketStart();

                        s = new Socket();
                        socket = s;
                        s.connect(new InetSocketAddress(IP, PORT), 5000);// 三次握手过程，线程将阻塞

                        state = STATE_CONNECT_SUCCESS;
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (s != null)
                            s.close();
                        // close nulls socket and reconn calls close, so a mismatch means this
                        // attempt was cancelled and the thread leaves quietly.
                        synchronized (ImgSocketClient.this) {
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
                            outStream = new DataOutputStream(s.getOutputStream());
                            inStream = s.getInputStream();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        // Started only after state is success, which all three worker loops
                        // require.
                        send = new Thread(new Send());
                        rec = new Thread(new Rec());
                        send.start();
                        rec.start();

                        heartBeat = new Thread(new HeartBeat());
                        heartBeat.start();
                        iSocketStateLister.socketConnectSuccess();
                        break;
                    } else {
                        state = STATE_CONNECT_WAIT;
                        iSocketStateLister.socketConnectWait();
                        conncationCount++;
                        // Without network the loop gives up without closing, so state stays at
                        // waiting until reconn or open is called.
                        if (!NetUtils.isNetworkAvailable(context)) {//无网络连接
                            iSocketStateLister.netError();
                            break;
                        }

                        try {
                            Thread.sleep(5000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                            break;
                        }
                    }
                }
                // Only a full run of failed attempts closes the client; an early break for no
                // network or an interrupt does not.
                if (conncationCount == conncationTimes) {//如果本次初始化socket失败，执行重连20次，20次都不成功，连接断开
                    close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Queues a keep-alive packet every 8 s while connected; it reaches the socket only through the
     * Send thread. close nulls outStream before interrupting, so after the caught interrupt the
     * loop condition fails.
     */
    private class HeartBeat implements Runnable {
        @Override
        public void run() {
            while (state != STATE_CLOSE && state == STATE_CONNECT_SUCCESS && outStream != null) {
                try {
                    Packet heartPacket = new Packet();
                    heartPacket.stringPacketWithHeader(
                            "{\"key\":\"002\"}"
                    );
                    send(heartPacket);
                    Thread.sleep(8 * 1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private ImgSocketClient(Context context, ISocketResponseBitmap iSocketResponseBitmap, ISocketStateLister iSocketStateLister) {
        this.context = context;
        this.iSocketResponseBitmap = iSocketResponseBitmap;
        this.iSocketStateLister = iSocketStateLister;
    }

    /**
     * Lazily creates the single instance; the context and callbacks come from the first call only,
     * and later arguments are ignored.
     */
    public static ImgSocketClient getImgSocketClientInstence(Context context, ISocketResponseBitmap iSocketResponseBitmap, ISocketStateLister iSocketStateLister) {
        if (imgSocketClientInstence == null) {
            imgSocketClientInstence = new ImgSocketClient(context, iSocketResponseBitmap, iSocketStateLister);
        }
        return imgSocketClientInstence;
    }

    /**
     * Reconnects to the last stored address without resetting the attempt count.
     */
    public void open() {
        reconn();
    }

    /**
     * Stores the address and resets the count of up to 20 attempts before reconnecting.
     */
    public void open(final String IP, int PORT) {
        this.IP = IP;
        this.PORT = PORT;
        this.conncationCount = 0;
        reconn();
    }

    /**
     * Also true when either worker thread has ended, even if state still says connected.
     */
    public boolean isNeedConn() {
        if (state != STATE_CONNECT_SUCCESS || send == null || !send.isAlive() || rec == null || !rec.isAlive()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Never blocks: it queues the packet and wakes Send, and the returned id is what cancel takes.
     */
    public int send(Packet in) {
        requestQueen.add(in);
        synchronized (lock) {
            lock.notifyAll();
        }
        return in.getId();
    }


    /**
     * Removes every still-queued packet with this id; a packet that Send has already polled is
     * written anyway.
     */
    public void cancel(int reqId) {
        Iterator<Packet> mIterator = requestQueen.iterator();


        while (mIterator.hasNext()) {
            Packet e = mIterator.next();
            if (e.getId() == reqId) {
                mIterator.remove();
            }
        }
    }


    /**
     * One real restart per 2000 ms at most; calls in between are ignored, which absorbs the
     * near-simultaneous requests from Send and Rec when a connection drops.
     */
    public synchronized void reconn() {
        if (System.currentTimeMillis() - lastConnTime >= 2000) {//执行有一定间隔性
            lastConnTime = System.currentTimeMillis();
            close();
            state = STATE_OPEN;

            conn = new Thread(new Conn());
            conn.start();
        }
    }


    /**
     * Runs only while state is not closed. Closing the socket first unblocks a thread stuck in
     * connect or read. The threads are then interrupted to end their sleeps and waits. No listener
     * event is raised here.
     */
    public synchronized void close() {
        try {

            if (state != STATE_CLOSE) {
                try {
                    if (socket != null)
                        socket.close();
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.i(TAG, "socket关闭失败");
                } finally {
                    socket = null;
                }

                try {
                    if (outStream != null)
                        outStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.i(TAG, "outStream关闭失败");
                } finally {
                    outStream = null;
                }

                try {
                    if (inStream != null)
                        inStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.i(TAG, "inStream关闭失败");
                } finally {
                    inStream = null;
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
                    if (send != null && send.isAlive()) {
                        send.interrupt();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    send = null;
                }

                try {
                    if (rec != null && rec.isAlive()) {
                        rec.interrupt();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    rec = null;
                }

                try {
                    if (heartBeat != null && heartBeat.isAlive()) {
                        heartBeat.interrupt();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    heartBeat = null;
                }

                state = STATE_CLOSE;

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
