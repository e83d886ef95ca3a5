package cn.com.melvonex.ebook.common.recycleviewbasehelper.entity;

/**
 *   多布局 entity 实现类接口，
 */
public interface MultiItemEntity {
    /**
     * Each entity reports its own view type, so one list can mix kinds of row.
     */
    int getItemType();
}
