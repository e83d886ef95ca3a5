package pc;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

/**
 * A plain stand-in for the teacher's PC classroom program (the real one, which commands the
 * students' tablets, is not rebuilt). It lets the app's classroom code run:
 * <ul>
 * <li>listens on the JSON port and reads the app's frames (16-byte header, 0xFF 0x04 at bytes 0-1,
 * 0xFF 0x05 at bytes 14-15, payload length little-endian at bytes 4-7, then UTF-8 JSON), printing
 * each one;</li>
 * <li>answers 40001 (the pad's login) with 40009 {success:true} and each 10001 heartbeat with a
 * heartbeat, so that the app's "something arrived since the last heartbeat" rule holds;</li>
 * <li>sends a message typed on standard input as {@code KEY {json}} (or from code with
 * {@link #send(int, String)}) to the connected app, framed;</li>
 * <li>{@code demo} opens a port for the app's demonstration stream, sends 43001 {ip, port} and
 * counts the bytes that arrive; {@code wake HOST} sends a UDP datagram to the app's wake-up port
 * 24435.</li>
 * </ul>
 * Start: {@code java -cp <classes> pc.TeacherPc [jsonPort]} (default 9600).
 */
public class TeacherPc {

    public static final int UDP_WAKE_PORT = 24435;

    private final ServerSocket server;
    private final List<String> received = new ArrayList<String>();
    private final AtomicLong demoBytes = new AtomicLong();
    private volatile OutputStream out;
    private volatile Socket connection;
    private final Thread listener;

    private TeacherPc(int port) throws IOException {
        server = new ServerSocket(port);
        listener = daemon(new Runnable() {
            @Override
            public void run() {
                while (!server.isClosed()) {
                    try {
                        serve(server.accept());
                    } catch (IOException e) {
                        // closed
                    }
                }
            }
        });
    }

    public static TeacherPc start(int port) throws IOException {
        return new TeacherPc(port);
    }

    private static Thread daemon(Runnable runnable) {
        Thread thread = new Thread(runnable);
        thread.setDaemon(true);
        thread.start();
        return thread;
    }

    private void serve(final Socket socket) throws IOException {
        connection = socket;
        out = socket.getOutputStream();
        System.out.println("pad connected: " + socket.getRemoteSocketAddress());
        daemon(new Runnable() {
            @Override
            public void run() {
                try {
                    InputStream in = socket.getInputStream();
                    byte[] header = new byte[16];
                    while (readFully(in, header)) {
                        if ((header[0] & 0xFF) != 0xFF || header[1] != 0x04
                                || (header[14] & 0xFF) != 0xFF || header[15] != 0x05) {
                            System.out.println("bad frame header, closing");
                            break;
                        }
                        int length = (header[4] & 0xFF) | (header[5] & 0xFF) << 8
                                | (header[6] & 0xFF) << 16 | (header[7] & 0xFF) << 24;
                        byte[] payload = new byte[length];
                        if (!readFully(in, payload)) {
                            break;
                        }
                        onFrame(new String(payload, StandardCharsets.UTF_8));
                    }
                } catch (IOException e) {
                    // connection dropped
                }
                System.out.println("pad disconnected");
            }
        });
    }

    private static boolean readFully(InputStream in, byte[] buffer) throws IOException {
        int done = 0;
        while (done < buffer.length) {
            int n = in.read(buffer, done, buffer.length - done);
            if (n < 0) {
                return false;
            }
            done += n;
        }
        return true;
    }

    private void onFrame(String json) throws IOException {
        System.out.println("<- " + json);
        synchronized (received) {
            received.add(json);
            received.notifyAll();
        }
        int key = keyOf(json);
        if (key == 40001) {
            send(40009, "{\"success\":true,\"msg\":\"\",\"moduleKey\":40000,\"isGrouping\":false}");
        } else if (key == 10001) {
            send(10001, "{}");
        }
    }

    private static int keyOf(String json) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("\"key\"\\s*:\\s*\"?(\\d+)").matcher(json);
        return m.find() ? Integer.parseInt(m.group(1)) : 0;
    }

    /**
     * Sends {key, ...json's fields} to the connected pad, framed.
     */
    public synchronized void send(int key, String json) throws IOException {
        String body = json.trim();
        String inner = body.substring(1, body.length() - 1).trim();
        String message = "{\"key\":" + key + (inner.isEmpty() ? "" : "," + inner) + "}";
        byte[] payload = message.getBytes(StandardCharsets.UTF_8);
        byte[] frame = new byte[16 + payload.length];
        frame[0] = (byte) 0xFF;
        frame[1] = 0x04;
        frame[14] = (byte) 0xFF;
        frame[15] = 0x05;
        for (int i = 0; i < 4; i++) {
            frame[4 + i] = (byte) (payload.length >>> (8 * i));
        }
        System.arraycopy(payload, 0, frame, 16, payload.length);
        if (out == null) {
            throw new IOException("no pad connected");
        }
        out.write(frame);
        out.flush();
        System.out.println("-> " + message);
    }

    /**
     * Waits until the pad has sent a frame with this key and returns its JSON, or null.
     */
    public String waitFor(int key, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        synchronized (received) {
            while (true) {
                for (String json : received) {
                    if (keyOf(json) == key) {
                        return json;
                    }
                }
                long left = end - System.currentTimeMillis();
                if (left <= 0) {
                    return null;
                }
                received.wait(left);
            }
        }
    }

    /**
     * Opens a port for the pad's demonstration stream (raw H.264 bytes, counted) and returns it.
     */
    public int openDemonstration() throws IOException {
        final ServerSocket demo = new ServerSocket(0);
        daemon(new Runnable() {
            @Override
            public void run() {
                try (Socket socket = demo.accept()) {
                    InputStream in = socket.getInputStream();
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) > 0) {
                        demoBytes.addAndGet(n);
                    }
                } catch (IOException e) {
                    // stream ended
                } finally {
                    System.out.println("demonstration ended, bytes: " + demoBytes.get());
                }
            }
        });
        return demo.getLocalPort();
    }

    public long getDemonstrationBytes() {
        return demoBytes.get();
    }

    /**
     * Wakes the pad up: any datagram on its UDP port makes it log in again.
     */
    public static void wake(String host) throws IOException {
        try (DatagramSocket socket = new DatagramSocket()) {
            byte[] data = "wake".getBytes(StandardCharsets.UTF_8);
            socket.send(new DatagramPacket(data, data.length, InetAddress.getByName(host), UDP_WAKE_PORT));
        }
    }

    /** Stops listening and drops the pad's connection, as the program does when it exits. */
    public void stop() throws IOException, InterruptedException {
        server.close();
        listener.join();
        if (connection != null) {
            connection.close();
        }
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 9600;
        TeacherPc pc = start(port);
        System.out.println("teacher PC stand-in on port " + port + "; type KEY {json}, demo, or wake HOST");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null) {
            line = line.trim();
            try {
                if (line.equals("demo")) {
                    int demoPort = pc.openDemonstration();
                    pc.send(43001, "{\"ip\":\"127.0.0.1\",\"port\":" + demoPort + "}");
                } else if (line.startsWith("wake")) {
                    wake(line.length() > 4 ? line.substring(4).trim() : "127.0.0.1");
                } else if (!line.isEmpty()) {
                    int space = line.indexOf(' ');
                    int key = Integer.parseInt(space < 0 ? line : line.substring(0, space));
                    pc.send(key, space < 0 ? "{}" : line.substring(space + 1));
                }
            } catch (IOException | RuntimeException e) {
                System.out.println("error: " + e.getMessage());
            }
        }
    }
}
