package cn.com.melvonex.ebook.bean;

import java.io.Serializable;
import java.util.List;

/**
 * One page of the tutoring list: the tasks grouped by day.
 */
public class ReviewBean implements Serializable {

    private List<ReviewListBean> data;
    private int pageCount;
    private int recordCount;

    public List<ReviewListBean> getData() {
        return data;
    }

    public int getPageCount() {
        return pageCount;
    }

    public int getRecordCount() {
        return recordCount;
    }
}
