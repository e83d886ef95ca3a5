/*
 * A read-only record of one uploaded answer file: its full and thumbnail URLs, its kind, name,
 * size and play length.
 */
package cn.com.melvonex.ebook.bean;

import java.io.Serializable;

/**
 * One uploaded answer file as the server returns it.
 */
public class ImageBean implements Serializable {

    private String fileUrl;
    private String thumbUrl;
    private int fileType; //1图片，2音频，3视频，4手绘
    private String fileName;
    private long fileSize;
    private int playTime; //秒

    public String getFileUrl() {
        return fileUrl;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public int getFileType() {
        return fileType;
    }

    public String getFileName() {
        return fileName;
    }

    public long getFileSize() {
        return fileSize;
    }

    /**
     * playTime is in seconds while MediaBean.duration is in milliseconds, so copying across needs
     * a factor of 1000, e.g. 12 s becomes 12000 ms.
     */
    public int getPlayTime() {
        return playTime;
    }
}
