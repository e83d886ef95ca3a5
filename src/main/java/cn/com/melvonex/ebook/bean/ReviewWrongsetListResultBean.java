/*
 * One page of wrong questions, with the record count across all pages and the page count, read
 * through getters only.
 */
package cn.com.melvonex.ebook.bean;

import java.io.Serializable;
import java.util.List;

/**
 * One page of wrong questions.
 */
public class ReviewWrongsetListResultBean implements Serializable {

    private List<ReviewWrongsetListItemBean> data;
    /**
     * recordCount counts all records, while data holds only the items of this page.
     */
    private int recordCount;
    private int pageCount;

    public List<ReviewWrongsetListItemBean> getData() {
        return data;
    }

    public int getRecordCount() {
        return recordCount;
    }

    public int getPageCount() {
        return pageCount;
    }
}
