package cn.com.melvonex.ebook.socket.util;

/**
 * The growable receive buffer of the socket readers: bytes are appended as they arrive and erased
 * from the front once a frame has been read. Bytes [0, getSize()) of getBuffer() are valid.
 */
public class ByteUtils {

    private byte[] buffer = new byte[1024 * 8];

    private int size = 0;

    /**
     * Appends the first len bytes of src, growing the buffer when needed.
     */
    public void append(byte[] src, int len) {
        if (size + len > buffer.length) {
            int capacity = buffer.length;
            while (capacity < size + len) {
                capacity *= 2;
            }
            byte[] bigger = new byte[capacity];
            System.arraycopy(buffer, 0, bigger, 0, size);
            buffer = bigger;
        }
        System.arraycopy(src, 0, buffer, size, len);
        size += len;
    }

    /**
     * Number of valid bytes.
     */
    public int getSize() {
        return size;
    }

    /**
     * The backing array; only [0, getSize()) holds data.
     */
    public byte[] getBuffer() {
        return buffer;
    }

    /**
     * Removes count bytes starting at start (clamped to the valid bytes) and moves the rest up.
     */
    public void erase(int start, int count) {
        if (start < 0 || start >= size || count <= 0) {
            return;
        }
        if (start + count > size) {
            count = size - start;
        }
        System.arraycopy(buffer, start + count, buffer, start, size - start - count);
        size -= count;
    }
}
