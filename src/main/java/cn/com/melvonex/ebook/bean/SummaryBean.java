/*
 * One question of the preview analysis summary, holding an index label and an int status. Both are
 * fixed by the constructor.
 */
package cn.com.melvonex.ebook.bean;

import java.io.Serializable;

/**
 * One question of the preview analysis summary.
 */
public class SummaryBean implements Serializable {

    private String index;
    private int status;

    public SummaryBean(String index, int status) {
        this.index = index;
        this.status = status;
    }

    public String getIndex() {
        return index;
    }

    public int getStatus() {
        return status;
    }
}
