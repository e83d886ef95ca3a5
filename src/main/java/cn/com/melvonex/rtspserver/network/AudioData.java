/*
 * Holds one audio payload tagged as an AAC frame, as AudioSpecificConfig data or as a caller-given
 * format code. Each constructor clones the input array, so later caller changes do not reach the
 * stored data, but getData returns the stored array itself.
 */
package cn.com.melvonex.rtspserver.network;

/**
 * 音频数据
 */
public class AudioData {

    /**
     * isAAC and isConfig compare against these, so a format of -1 or -2 passed to the
     * three-argument constructor also counts as AAC or config.
     */
    private static final int FORMAT_AAC = -1;
    private static final int FORMAT_AUDIO_CONFIG = -2;
    private final byte[] data;
    private final int format;
    private final long timestamp;

    public AudioData(byte[] data, int format, long timestamp) {
        this.data = (data != null) ? data.clone() : null;
        this.format = format;
        this.timestamp = timestamp;
    }

    /**
     * 音频为 AAC 数据时使用
     */
    public AudioData(byte[] data, long timestamp) {
        this.data = (data != null) ? data.clone() : null;
        this.format = FORMAT_AAC;// AAC
        this.timestamp = timestamp;
    }

    /**
     * 音频为 AudioSpecificConfig 数据时使用
     */
    public AudioData(byte[] data) {
        this.data = (data != null) ? data.clone() : null;
        this.format = FORMAT_AUDIO_CONFIG;// AudioSpecificConfig
        // Config data carries no timing, so the timestamp is fixed at 0.
        this.timestamp = 0;
    }

    public byte[] getData() {
        return data;
    }

    public int getFormat() {
        return format;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public boolean isAAC() {
        return format == FORMAT_AAC;
    }

    public boolean isConfig() {
        return format == FORMAT_AUDIO_CONFIG;
    }
}
