/*
 * A review resource as received from the server, plus the local state the pad adds to it. The
 * server fields describe the file and where to download it (src). After a download the pad records
 * hostName, hostFileName and isdown through their setters. Every field except id can be changed
 * later.
 */
package cn.com.melvonex.ebook.bean;

import java.io.Serializable;

/**
 * A review resource; hostName, hostFileName and isdown are filled on the pad, not by the server.
 */
public class ReviewResourceItemBean implements Serializable {

    /**
     * id has no setter, so it keeps the value set at construction or by deserialization.
     */
    private String id;
    private String fileName;
    private String suffix;
    private String fileSize;
    private String createdTime;
    private String lessonName;
    private String src; //下载地址
    /**
     * hostName, hostFileName and isdown stay null or false on an item that has not been
     * downloaded, because nothing sets them when the object is created.
     */
    private String hostName; //本地记录名
    private String hostFileName; //本地文件名
    private boolean isdown; //是否已下载

    public String getId() {
        return id;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getSuffix() {
        return suffix;
    }

    public void setSuffix(String suffix) {
        this.suffix = suffix;
    }

    public String getFileSize() {
        return fileSize;
    }

    public void setFileSize(String fileSize) {
        this.fileSize = fileSize;
    }

    public String getCreatedTime() {
        return createdTime;
    }

    public void setCreatedTime(String createdTime) {
        this.createdTime = createdTime;
    }

    public String getLessonName() {
        return lessonName;
    }

    public void setLessonName(String lessonName) {
        this.lessonName = lessonName;
    }

    public String getSrc() {
        return src;
    }

    public void setSrc(String src) {
        this.src = src;
    }

    public String getHostName() {
        return hostName;
    }

    public void setHostName(String hostName) {
        this.hostName = hostName;
    }

    public String getHostFileName() {
        return hostFileName;
    }

    public void setHostFileName(String hostFileName) {
        this.hostFileName = hostFileName;
    }

    /**
     * The getter is named getIsdown rather than isIsdown, so bean tools that look for the is
     * prefix on a boolean will not find it.
     */
    public boolean getIsdown() {
        return isdown;
    }

    public void setIsdown(boolean isdown) {
        this.isdown = isdown;
    }
}
