package cn.com.melvonex.ebook.socket;

import java.nio.charset.Charset;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * One frame for the teacher PC's socket, as JsonSocketClient and ImgSocketClient read it:
 * a 16-byte header, then the payload.
 * <pre>
 * byte 0-1    0xFF 0x04   start mark
 * byte 2-3    0           (not read)
 * byte 4-7    payload length, little-endian
 * byte 8-13   0           (not read)
 * byte 14-15  0xFF 0x05   end mark of the header
 * byte 16-    payload (the UTF-8 JSON text)
 * </pre>
 */
public class Packet {

    public static final int HEAD_LEN = 16;

    private static final AtomicInteger ID = new AtomicInteger();

    /** Unique per packet in this process; ImgSocketClient.cancel finds queued packets by it. */
    private final int id = ID.incrementAndGet();

    private byte[] packetBytes = new byte[0];

    public int getId() {
        return id;
    }

    /**
     * Builds the frame around json.
     */
    public void stringPacketWithHeader(String json) {
        byte[] payload = json.getBytes(Charset.forName("UTF-8"));
        int len = payload.length;
        byte[] frame = new byte[HEAD_LEN + len];
        frame[0] = (byte) 0xFF;
        frame[1] = (byte) 0x04;
        frame[4] = (byte) (len & 0xFF);
        frame[5] = (byte) ((len >> 8) & 0xFF);
        frame[6] = (byte) ((len >> 16) & 0xFF);
        frame[7] = (byte) ((len >> 24) & 0xFF);
        frame[14] = (byte) 0xFF;
        frame[15] = (byte) 0x05;
        System.arraycopy(payload, 0, frame, HEAD_LEN, len);
        packetBytes = frame;
    }

    /**
     * The whole frame, header and payload (empty before stringPacketWithHeader).
     */
    public byte[] getPacketBytes() {
        return packetBytes;
    }
}
