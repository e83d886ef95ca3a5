/*
 * A lesson id and display name, the item type of HomeworkSubjectListBean.result.
 */
package cn.com.melvonex.ebook.bean;

import java.io.Serializable;

/**
 * A subject of the class.
 */
public class HomeworkSubjectBean implements Serializable {

    /**
     * lessonId is a String, so two ids must be compared with equals, not ==.
     */
    private String lessonId;
    private String lessonName;

    public String getLessonId() {
        return lessonId;
    }

    public void setLessonId(String lessonId) {
        this.lessonId = lessonId;
    }

    public String getLessonName() {
        return lessonName;
    }

    public void setLessonName(String lessonName) {
        this.lessonName = lessonName;
    }
}
