package cn.com.melvonex.ebook.bean;

import java.io.Serializable;
import java.util.List;

/**
 * One page of the preview list: the tasks grouped by day.
 */
public class PreviewBean implements Serializable {

    private List<PreviewListBean> data;
    private int pageCount;
    private int recordCount;

    public List<PreviewListBean> getData() {
        return data;
    }

    public int getPageCount() {
        return pageCount;
    }

    public int getRecordCount() {
        return recordCount;
    }
}
