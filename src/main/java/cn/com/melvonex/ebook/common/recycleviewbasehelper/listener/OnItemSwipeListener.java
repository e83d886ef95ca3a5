/*
 * Callbacks for swiping a list item: its start, each drawing step with the canvas, x and y offsets
 * and whether the touch is still active, the swiped result, and clearView for the holder at a
 * position.
 */
package cn.com.melvonex.ebook.common.recycleviewbasehelper.listener;

import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;

/**
 *
 *  滑动事件监听接口
 */
public interface OnItemSwipeListener {
    void onItemSwipeStart(RecyclerView.ViewHolder viewHolder, int pos);
    void clearView(RecyclerView.ViewHolder viewHolder, int pos);
    void onItemSwiped(RecyclerView.ViewHolder viewHolder, int pos);
    void onItemSwipeMoving(Canvas canvas, RecyclerView.ViewHolder viewHolder, float dX, float dY, boolean isCurrentlyActive);
}
