package cn.com.melvonex.ebook.bean;

import java.io.Serializable;
import java.util.List;

/**
 * One page of class resources, grouped by day.
 */
public class ResourceListBean implements Serializable {

    private int pageCount;
    private List<ResourceListItemBean> data;

    public int getPageCount() {
        return pageCount;
    }

    public List<ResourceListItemBean> getData() {
        return data;
    }
}
