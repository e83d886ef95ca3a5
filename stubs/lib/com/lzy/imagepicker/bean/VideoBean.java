package com.lzy.imagepicker.bean;

import java.io.Serializable;

/**
 * Part of a small replacement of the image picker library com.lzy.imagepicker, written for this
 * app: one video of the device (a MediaStore row) or a fresh recording. size is in bytes,
 * duration in milliseconds.
 */
public class VideoBean implements Serializable {

    private int id;
    private String title;
    private String album;
    private String artist;
    private String displayName;
    private String mimeType;
    private String path;
    private long size;
    private long duration;

    public VideoBean() {
    }

    public VideoBean(int id, String title, String album, String artist, String displayName,
                     String mimeType, String path, long size, long duration) {
        this.id = id;
        this.title = title;
        this.album = album;
        this.artist = artist;
        this.displayName = displayName;
        this.mimeType = mimeType;
        this.path = path;
        this.size = size;
        this.duration = duration;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public long getDuration() {
        return duration;
    }
}
