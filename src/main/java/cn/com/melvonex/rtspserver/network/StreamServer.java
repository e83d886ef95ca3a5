/*
 * Accepts TCP clients on a port and sends them the raw bytes of pushed video frames. An accept
 * thread runs until close closes the server socket; each connection gets its own thread that reads
 * the request line and headers, takes an id and joins the shared client list only while
 * setH264Available(true) is in force. push writes each frame to every client in turn and drops any
 * client whose write fails. drop reports onStreamStopped at most once per client, whether called
 * from push or from close.
 */
package cn.com.melvonex.rtspserver.network;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import android.content.Context;

/**
 * A plain stand-in for the RTSP video server (a real RTSP/RTP server would outgrow all its
 * callers): it listens on the port, accepts clients, reads the client's request line and headers,
 * reports the connection and the stream start and stop to its callback, and writes the bytes of
 * each pushed frame to every connected client.
 */
public class StreamServer {

    public interface StreamServerCallback {
        void onStreamStarted(InetAddress host, String userAgent, String type, long id);

        void onStreamStopped(InetAddress host, String userAgent, String type, long id);

        void onControlRequest(String action, String params);

        void onNewConnection();
    }

    private final StreamServerCallback callback;
    private final ServerSocket serverSocket;
    /**
     * Copy-on-write lets push and close iterate while connection threads add and drop removes,
     * without locking.
     */
    private final List<Client> clients = new CopyOnWriteArrayList<Client>();
    /**
     * Volatile because it is set by the owner and read on the connection threads.
     */
    private volatile boolean h264Available;
    /**
     * Changed only inside a block synchronized on this server, so two connections never share an
     * id.
     */
    private long nextId;

    public StreamServer(Context context, int port) throws IOException {
        // The Context must implement StreamServerCallback, or the cast throws ClassCastException.
        this.callback = (StreamServerCallback) context;
        serverSocket = new ServerSocket(port);
        Thread acceptThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Closing the server socket makes accept throw; the exception is swallowed and the
                // loop then sees isClosed and ends.
                while (!serverSocket.isClosed()) {
                    try {
                        accept(serverSocket.accept());
                    } catch (IOException e) {
                        // closed
                    }
                }
            }
        }, "StreamServer");
        // A daemon thread does not keep the process alive.
        acceptThread.setDaemon(true);
        acceptThread.start();
    }

    private void accept(final Socket socket) {
        // Reported on the accept thread, before the client's request has been read.
        callback.onNewConnection();
        new Thread(new Runnable() {
            @Override
            public void run() {
                String userAgent = "";
                String type = "video/h264";
                try {
                    BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
                    String line = in.readLine();
                    // The second word of the request line becomes the type: "GET /live HTTP/1.1"
                    // gives "/live"; a one-word or missing line keeps video/h264.
                    if (line != null && line.split(" ").length > 1) {
                        type = line.split(" ")[1];
                    }
                    // Headers end at the first empty line or at end of stream.
                    while ((line = in.readLine()) != null && line.length() > 0) {
                        if (line.toLowerCase().startsWith("user-agent:")) {
                            // 11 is the length of "user-agent:"; the header name is matched
                            // case-insensitively.
                            userAgent = line.substring(11).trim();
                        }
                    }
                } catch (IOException e) {
                    try {
                        socket.close();
                    } catch (IOException ignored) {
                    }
                    return;
                }
                long id;
                synchronized (StreamServer.this) {
                    id = nextId++;
                }
                Client client = new Client(socket, userAgent, type, id);
                // While H.264 is off, the connection is closed without any start being reported.
                if (!h264Available) {
                    client.close();
                    return;
                }
                clients.add(client);
                callback.onStreamStarted(socket.getInetAddress(), userAgent, type, client.id);
            }
        }).start();
    }

    public void setWiFiAvailable(boolean available) {
        // this stand-in serves video only
    }

    public void setH264Available(boolean available) {
        h264Available = available;
    }

    public void setAudioAvailable(boolean available) {
        // this stand-in serves video only
    }

    public void setTorch(boolean on) {
        // this stand-in serves video only
    }

    /**
     * Thread.interrupted both checks and clears the flag. Writes run one client after another on
     * the caller's thread, so a slow client holds up the rest.
     */
    public void push(VideoFrame frame) throws InterruptedException {
        if (Thread.interrupted()) {
            throw new InterruptedException();
        }
        for (Client client : clients) {
            try {
                client.out.write(frame.getData());
                client.out.flush();
            } catch (IOException e) {
                drop(client);
            }
        }
    }

    private void drop(Client client) {
        // remove succeeds only once per client, so a push failure and close racing on the same
        // client report a single stop.
        if (clients.remove(client)) {
            client.close();
            callback.onStreamStopped(client.socket.getInetAddress(), client.userAgent, client.type, client.id);
        }
    }

    public void close() {
        try {
            serverSocket.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Iterates a snapshot of the list, so drop may remove entries during the loop.
        for (Client client : clients) {
            drop(client);
        }
    }

    private static class Client {
        final Socket socket;
        final OutputStream out;
        final String userAgent;
        final String type;
        final long id;

        Client(Socket socket, String userAgent, String type, long id) {
            this.socket = socket;
            this.userAgent = userAgent;
            this.type = type;
            this.id = id;
            // A local is used because the final field can be assigned only once; if
            // getOutputStream fails, out stays null.
            OutputStream o = null;
            try {
                o = socket.getOutputStream();
            } catch (IOException e) {
                e.printStackTrace();
            }
            this.out = o;
        }

        void close() {
            try {
                socket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
