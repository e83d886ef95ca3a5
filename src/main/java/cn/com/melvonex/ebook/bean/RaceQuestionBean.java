package cn.com.melvonex.ebook.bean;

import java.io.Serializable;

/**
 * Race or random-pick result (keys 44004 / 44006): the picked student, and for currentType 2 the group (-1 = none).
 */
public class RaceQuestionBean implements Serializable {

    private String studentId;
    private String userName;
    private String userPhoto;
    private int currentType; //1个人，2小组
    private int currentGroupNum; //-1未分组

    public String getStudentId() {
        return studentId;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserPhoto() {
        return userPhoto;
    }

    public int getCurrentType() {
        return currentType;
    }

    public int getCurrentGroupNum() {
        return currentGroupNum;
    }
}
