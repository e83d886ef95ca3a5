/*
 * Groups one day's preview tasks: the date, a weekday number and the task rows, as found in
 * PreviewBean.data.
 */
package cn.com.melvonex.ebook.bean;

import java.io.Serializable;
import java.util.List;

/**
 * The preview tasks of one day.
 */
public class PreviewListBean implements Serializable {

    private String date;
    private int week; //星期，1-7
    /**
     * The task rows use PreviewListItemBean, the same type that serves as day header in the flat
     * list.
     */
    private List<PreviewListItemBean> data;

    public String getDate() {
        return date;
    }

    public int getWeek() {
        return week;
    }

    public List<PreviewListItemBean> getData() {
        return data;
    }
}
