/*
 * The wrong-question figures of one chapter or topic: its name and two int counts, read through
 * getters only.
 */
package cn.com.melvonex.ebook.bean;

import java.io.Serializable;

/**
 * Wrong-question count of one chapter or topic.
 */
public class StudyAnaWrongReportChapterBean implements Serializable {

    private String name;
    private int total;
    private int count;

    public String getName() {
        return name;
    }

    public int getTotal() {
        return total;
    }

    public int getCount() {
        return count;
    }
}
