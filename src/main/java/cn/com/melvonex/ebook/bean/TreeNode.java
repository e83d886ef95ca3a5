/*
 * A generic tree node that wraps one bean in beanData and links to its parent and children. It
 * also carries flags that tree views set and read. The class keeps no invariants of its own.
 * setParent, setChildrens and setLevel are independent of each other, so the caller must keep
 * parent links, child lists and levels consistent when building or changing the tree.
 */
package cn.com.melvonex.ebook.bean;

import java.util.ArrayList;

/**
 * Node of the study-analysis tree. fixed marks a root (book) node; show, spread and expanded are
 * the node's state in the tree views.
 */
public class TreeNode<T> {

    /**
     * parent is null until setParent is called, and that includes root nodes.
     */
    private TreeNode<T> parent;
    /**
     * level is not derived from the parent; a child gets whatever number the caller sets.
     */
    private int level;
    /**
     * childrens starts as null, not as an empty list, so code walking the tree must check for
     * null. setChildrens stores the given list itself and does not set each child's parent.
     */
    private ArrayList<TreeNode<T>> childrens;
    private T beanData;
    private boolean fixed;
    private boolean show;
    private boolean spread;
    private boolean expanded;

    public TreeNode<T> getParent() {
        return parent;
    }

    public void setParent(TreeNode<T> parent) {
        this.parent = parent;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public ArrayList<TreeNode<T>> getChildrens() {
        return childrens;
    }

    public void setChildrens(ArrayList<TreeNode<T>> childrens) {
        this.childrens = childrens;
    }

    public T getBeanData() {
        return beanData;
    }

    public void setBeanData(T beanData) {
        this.beanData = beanData;
    }

    public boolean isFixed() {
        return fixed;
    }

    public void setFixed(boolean fixed) {
        this.fixed = fixed;
    }

    public boolean isShow() {
        return show;
    }

    public void setShow(boolean show) {
        this.show = show;
    }

    public boolean isSpread() {
        return spread;
    }

    public void setSpread(boolean spread) {
        this.spread = spread;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }
}
