package cn.com.melvonex.ebook.common.recycleviewbasehelper.entity;

import java.io.Serializable;

/**
 * Row of a sectioned list: either a header (isHeader with its header text) or an item, which the
 * subclass holds.
 */
public abstract class SectionEntity implements Serializable {
    public boolean isHeader;
    public String header;

    public SectionEntity(boolean isHeader, String header) {
        this.isHeader = isHeader;
        this.header = header;
    }
}
