/*
 * Groups one day's homework tasks: the date, a weekday number and the task rows, as found in
 * HomeworkBean.data.
 */
package cn.com.melvonex.ebook.bean;

import java.io.Serializable;
import java.util.List;

/**
 * The homework tasks of one day.
 */
public class HomeworkListBean implements Serializable {

    private String date;
    private int week; //星期，1-7
    /**
     * The task rows use HomeworkListItemBean, the same type that serves as day header in the flat
     * list.
     */
    private List<HomeworkListItemBean> data;

    public String getDate() {
        return date;
    }

    public int getWeek() {
        return week;
    }

    public List<HomeworkListItemBean> getData() {
        return data;
    }
}
