package cn.com.melvonex.ebook.bean;

import java.io.Serializable;
import java.util.List;

/**
 * One page of the homework list: the tasks grouped by day.
 */
public class HomeworkBean implements Serializable {

    private List<HomeworkListBean> data;
    private int pageCount;
    private int recordCount;

    public List<HomeworkListBean> getData() {
        return data;
    }

    public int getPageCount() {
        return pageCount;
    }

    public int getRecordCount() {
        return recordCount;
    }
}
