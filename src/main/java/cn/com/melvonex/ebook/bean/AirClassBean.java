package cn.com.melvonex.ebook.bean;

import java.io.Serializable;

/**
 * Air-class start message (key 47005): the course shown in the banner, and the server and group to log in to.
 */
public class AirClassBean implements Serializable {

    private String startTime;
    private String endTime;
    private String courseName;
    private String teacherName;
    private String lessonName;
    private String hostUrl; //空中课堂服务器地址
    private String socketGroupId;

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getCourseName() {
        return courseName;
    }

    public String getTeacherName() {
        return teacherName;
    }

    public String getLessonName() {
        return lessonName;
    }

    public String getHostUrl() {
        return hostUrl;
    }

    public String getSocketGroupId() {
        return socketGroupId;
    }
}
