/*
 * Holds one frame's bytes, set once in the constructor and returned by getData.
 */
package cn.com.melvonex.rtspserver.network;

/**
 * 视频帧：一帧 H.264 数据
 */
public class VideoFrame {

    private final byte[] data;

    public VideoFrame(byte[] data) {
        this.data = data;
    }

    public byte[] getData() {
        return data;
    }
}
