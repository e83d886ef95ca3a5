/*
 * The wrong-question total of one subject, with an int lessonId and its name, read through getters
 * only.
 */
package cn.com.melvonex.ebook.bean;

import java.io.Serializable;

/**
 * Wrong-question count of one subject.
 */
public class StudyAnaWrongReportLessonBean implements Serializable {

    /**
     * lessonId is an int here and in ReviewWrongsetSummaryBean but a String in SubjectBean.
     */
    private int lessonId;
    private String name;
    private int total;

    public int getLessonId() {
        return lessonId;
    }

    public String getName() {
        return name;
    }

    public int getTotal() {
        return total;
    }
}
