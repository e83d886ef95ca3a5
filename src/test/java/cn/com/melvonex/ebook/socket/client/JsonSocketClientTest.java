package cn.com.melvonex.ebook.socket.client;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import cn.com.melvonex.ebook.AppApplication;
import cn.com.melvonex.ebook.AppTestSupport;
import cn.com.melvonex.ebook.socket.control.Controller;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

/**
 * The frame of the teacher PC's socket as the pad reads and writes it, over a local socket:
 * the PC's bytes arrive in reads that do not follow the frames (a frame cut in two, two frames in
 * one read, stray bytes before a start mark) and every frame must still come out whole, once,
 * in order.
 */
@RunWith(RobolectricTestRunner.class)
public class JsonSocketClientTest {

    @Test
    public void framesComeOutWholeWhateverTheReads() throws Exception {
        AppTestSupport.freshProcess();
        final List<String> shown = new ArrayList<>();
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                shown.add(intent.getStringExtra("playUrl"));
            }
        };
        LocalBroadcastManager.getInstance(AppApplication.appApplication)
                .registerReceiver(receiver, new IntentFilter(Controller.pcShareScreenStart));
        JsonSocketClient client = Controller.getInstance(AppApplication.appApplication).getJsonSocketClient();
        try (ServerSocket pc = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            client.setisOpenRenConn(true);
            client.open(pc.getInetAddress().getHostAddress(), pc.getLocalPort());
            try (Socket s = pc.accept()) {
                s.setSoTimeout(10000);
                // The pad's heartbeat is written in the frame the PC reads.
                byte[] heartbeat = frame("{\"key\":10001}");
                byte[] got = new byte[heartbeat.length];
                new DataInputStream(s.getInputStream()).readFully(got);
                assertArrayEquals(heartbeat, got);

                OutputStream out = s.getOutputStream();
                byte[] b = frame(share("b"));
                byte[] d = frame(share("d"));
                send(out, join("x\u00ff\u0004 stray".getBytes(StandardCharsets.ISO_8859_1), frame(share("a"))));
                waitFor(shown, 1);
                send(out, Arrays.copyOf(b, 10));                                    // cut inside the header
                send(out, join(Arrays.copyOfRange(b, 10, b.length), frame(share("c")))); // rest and one more
                waitFor(shown, 3);
                send(out, Arrays.copyOf(d, 20));                                    // cut inside the payload
                send(out, Arrays.copyOfRange(d, 20, d.length));
                waitFor(shown, 4);
                assertEquals(Arrays.asList("rtsp://pc/a", "rtsp://pc/b", "rtsp://pc/c", "rtsp://pc/d"), shown);
            }
        } finally {
            client.setisOpenRenConn(false);
            client.close();
            LocalBroadcastManager.getInstance(AppApplication.appApplication).unregisterReceiver(receiver);
        }
    }

    /** The PC's frame, byte by byte: start mark, length (little-endian), end mark, payload. */
    private static byte[] frame(String json) {
        byte[] payload = json.getBytes(StandardCharsets.UTF_8);
        byte[] head = new byte[16];
        head[0] = (byte) 0xFF;
        head[1] = 0x04;
        head[4] = (byte) payload.length;
        head[5] = (byte) (payload.length >> 8);
        head[14] = (byte) 0xFF;
        head[15] = 0x05;
        return join(head, payload);
    }

    /** The PC starts showing its screen (key 41001) at a play address. */
    private static String share(String name) {
        return "{\"key\":41001,\"playUrl\":\"rtsp://pc/" + name + "\"}";
    }

    private static byte[] join(byte[] a, byte[] b) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(a, 0, a.length);
        out.write(b, 0, b.length);
        return out.toByteArray();
    }

    /** Writes the bytes and gives the pad time to read them on their own. */
    private static void send(OutputStream out, byte[] bytes) throws Exception {
        out.write(bytes);
        out.flush();
        Thread.sleep(300);
    }

    private static void waitFor(final List<String> shown, final int count) throws Exception {
        AppTestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shown.size() >= count;
            }
        });
        assertEquals(count, shown.size());
    }
}
