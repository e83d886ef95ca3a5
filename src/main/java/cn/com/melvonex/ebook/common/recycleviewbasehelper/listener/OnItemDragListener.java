/*
 * Callbacks for dragging a list item: its start at a position, each move from one holder and
 * position to another, and its end.
 */
package cn.com.melvonex.ebook.common.recycleviewbasehelper.listener;

import android.support.v7.widget.RecyclerView;

/**
 *  拖拽事件监听接口
 */
public interface OnItemDragListener {
    void onItemDragStart(RecyclerView.ViewHolder viewHolder, int pos);
    void onItemDragMoving(RecyclerView.ViewHolder source, int from, RecyclerView.ViewHolder target, int to);
    void onItemDragEnd(RecyclerView.ViewHolder viewHolder, int pos);
}
