package cn.com.melvonex.ebook.common.recycleviewbasehelper.entity;

import java.util.List;

/**
 *   可扩展的Adapter entity 实现类对接口
 */
public interface IExpandable<T> {

    /**
     * 当前是否展开
     */
    boolean isExpanded();

    /**
     * 设置展开状态
     */
    void setExpanded(boolean expanded);

    /**
     *   当前数据的层级
     */
    int getLevel();

    /**
     * 子集数据 包含自身不展开时的所有子集数据，
     */
    List<T> getSubItems();
}
