/*
 * The number of wrong questions in one subject, keyed by an int lessonId, read through getters
 * only.
 */
package cn.com.melvonex.ebook.bean;

import java.io.Serializable;

/**
 * Number of wrong questions of one subject.
 */
public class ReviewWrongsetSummaryBean implements Serializable {

    /**
     * lessonId is an int here but a String in SubjectBean, so matching the two needs a conversion.
     */
    private int lessonId;
    private String lessonName;
    private int num; //错题数

    public int getLessonId() {
        return lessonId;
    }

    public String getLessonName() {
        return lessonName;
    }

    public int getNum() {
        return num;
    }
}
