/*
 * One page of review resources with the page count for paging; read through getters only.
 */
package cn.com.melvonex.ebook.bean;

import java.io.Serializable;
import java.util.List;

/**
 * One page of review resources.
 */
public class ReviewResourceBean implements Serializable {

    private List<ReviewResourceItemBean> data;
    private int pageCount;

    public List<ReviewResourceItemBean> getData() {
        return data;
    }

    public int getPageCount() {
        return pageCount;
    }
}
