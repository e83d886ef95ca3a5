/*
 * One day of the tutoring list: its date, its weekday number and the task rows of that day, read
 * through getters only.
 */
package cn.com.melvonex.ebook.bean;

import java.io.Serializable;
import java.util.List;

/**
 * The tutoring tasks of one day.
 */
public class ReviewListBean implements Serializable {

    private String date;
    /**
     * week is an int here, while ReviewListItemBean keeps its week as a String, so copying it into
     * a row needs a conversion.
     */
    private int week; //星期，1-7
    private List<ReviewListItemBean> data;

    public String getDate() {
        return date;
    }

    public int getWeek() {
        return week;
    }

    public List<ReviewListItemBean> getData() {
        return data;
    }
}
