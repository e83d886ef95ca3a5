/*
 * The class resources of one day: the date string and that day's resource items, read through
 * getters only.
 */
package cn.com.melvonex.ebook.bean;

import java.io.Serializable;
import java.util.List;

/**
 * The class resources of one day.
 */
public class ResourceListItemBean implements Serializable {

    /**
     * date has no setter, so it is set only through reflection, such as Java deserialization, and
     * is null otherwise.
     */
    private String date;
    private List<ClassResourceItemBean> data;

    public String getDate() {
        return date;
    }

    public List<ClassResourceItemBean> getData() {
        return data;
    }
}
