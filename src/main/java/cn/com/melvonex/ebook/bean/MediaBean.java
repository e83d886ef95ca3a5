/*
 * One attachment to an answer, with its kind, local path or server URL, size, length, thumbnail
 * and the test and question ids it belongs to. Each constructor sets only type and path, plus at
 * most one extra value, and leaves the rest to setters. Identity rests on path and httpURL alone:
 * equals and hashCode both read just those two, so a list lookup or a hash set ignores every other
 * field.
 */
package cn.com.melvonex.ebook.bean;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * An answer attachment: a local file (path) or one already uploaded (httpURL). type is 1 photo,
 * 2 audio, 3 video, 4 drawing. Two beans are equal when they point at the same local path and
 * the same url, so a bean that went through an Intent still matches its list entry.
 */
public class MediaBean implements Serializable {

    private int type;
    private String path;
    private String name;
    private long size;
    private long duration; //毫秒
    private String httpURL;
    private String thumbUrl;
    private String testId;
    private String quesId;
    /**
     * duration and playTime are kept apart; setting one leaves the other unchanged, so nothing
     * keeps them in step.
     */
    private int playTime; //秒

    public MediaBean() {
    }

    /**
     * Leaves name, size, httpURL, thumbUrl and both ids null or 0 until they are set.
     */
    public MediaBean(int type, String path) {
        this.type = type;
        this.path = path;
    }

    public MediaBean(int type, String path, String name) {
        this.type = type;
        this.path = path;
        this.name = name;
    }

    public MediaBean(int type, String path, long duration) {
        this.type = type;
        this.path = path;
        this.duration = duration;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getPath() {
        return path;
    }

    /**
     * path feeds equals and hashCode, so changing it while the bean sits in a HashSet or as a
     * HashMap key leaves it filed under its old hash.
     */
    public void setPath(String path) {
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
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

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public String getHttpURL() {
        return httpURL;
    }

    /**
     * httpURL is the other identity field, so the same care applies: change it only while the bean
     * is outside any hashed collection.
     */
    public void setHttpURL(String httpURL) {
        this.httpURL = httpURL;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }

    public String getTestId() {
        return testId;
    }

    public void setTestId(String testId) {
        this.testId = testId;
    }

    public String getQuesId() {
        return quesId;
    }

    public void setQuesId(String quesId) {
        this.quesId = quesId;
    }

    public int getPlayTime() {
        return playTime;
    }

    public void setPlayTime(int playTime) {
        this.playTime = playTime;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof MediaBean)) return false;
        MediaBean other = (MediaBean) o;
        // TextUtils.equals counts two nulls as equal, so a bean with path "/a.jpg" and no URL
        // equals another with the same path and no URL, even if their types differ.
        return TextUtils.equals(path, other.path) && TextUtils.equals(httpURL, other.httpURL);
    }

    @Override
    public int hashCode() {
        // Hashes exactly the two fields equals compares, so equal beans hash alike; a null counts
        // as 0, so with only httpURL set the result is just httpURL.hashCode().
        return 31 * (path == null ? 0 : path.hashCode()) + (httpURL == null ? 0 : httpURL.hashCode());
    }
}
