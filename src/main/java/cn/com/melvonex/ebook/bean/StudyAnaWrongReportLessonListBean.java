/*
 * The wrong questions by subject: an update time string, an overall total and one entry per
 * subject.
 */
package cn.com.melvonex.ebook.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Wrong questions by subject.
 */
public class StudyAnaWrongReportLessonListBean implements Serializable {

    private String updateTime;
    /**
     * The class does not compute this total from lessonList; it holds whatever value was received.
     */
    private int total;
    private ArrayList<StudyAnaWrongReportLessonBean> lessonList;

    public String getUpdateTime() {
        return updateTime;
    }

    public int getTotal() {
        return total;
    }

    public ArrayList<StudyAnaWrongReportLessonBean> getLessonList() {
        return lessonList;
    }
}
