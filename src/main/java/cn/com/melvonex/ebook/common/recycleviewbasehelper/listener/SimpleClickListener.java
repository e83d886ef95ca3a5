package cn.com.melvonex.ebook.common.recycleviewbasehelper.listener;

import android.graphics.Rect;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import cn.com.melvonex.ebook.common.recycleviewbasehelper.BaseQuickAdapter;
import cn.com.melvonex.ebook.common.recycleviewbasehelper.BaseViewHolder;

import java.util.Set;

/**
 * Item touch listener of a RecyclerView with a BaseQuickAdapter (recyclerView.addOnItemTouchListener):
 * turns taps and long presses on rows into item calls, or child calls when they hit a child that
 * the row registered with BaseViewHolder.addOnClickListener. The load-more footer is ignored.
 * Positions are adapter positions, equal to indexes in the adapter's list.
 */
public abstract class SimpleClickListener implements RecyclerView.OnItemTouchListener {

    private GestureDetectorCompat mGestureDetector;

    private RecyclerView recyclerView;

    public abstract void onItemClick(BaseQuickAdapter adapter, View view, int position);

    public abstract void onItemLongClick(BaseQuickAdapter adapter, View view, int position);

    public abstract void onItemChildClick(BaseQuickAdapter adapter, View view, int position);

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        if (recyclerView != rv) {
            recyclerView = rv;
            mGestureDetector = new GestureDetectorCompat(rv.getContext(), new ItemGestureListener());
        }
        mGestureDetector.onTouchEvent(e);
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
        mGestureDetector.onTouchEvent(e);
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }

    private class ItemGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            View row = recyclerView.findChildViewUnder(e.getX(), e.getY());
            int position = positionOf(row);
            if (position == RecyclerView.NO_POSITION) {
                return false;
            }
            BaseQuickAdapter adapter = (BaseQuickAdapter) recyclerView.getAdapter();
            RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(row);
            if (holder instanceof BaseViewHolder) {
                Set<Integer> ids = ((BaseViewHolder) holder).getChildClickViewIds();
                for (Integer id : ids) {
                    View child = row.findViewById(id);
                    if (child != null && child.isShown() && hits(child, e)) {
                        onItemChildClick(adapter, child, position);
                        return true;
                    }
                }
            }
            onItemClick(adapter, row, position);
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            View row = recyclerView.findChildViewUnder(e.getX(), e.getY());
            int position = positionOf(row);
            if (position != RecyclerView.NO_POSITION) {
                onItemLongClick((BaseQuickAdapter) recyclerView.getAdapter(), row, position);
            }
        }
    }

    /**
     * The adapter position of row, or NO_POSITION for no row, the footer or a non-BaseQuickAdapter.
     */
    private int positionOf(View row) {
        if (row == null || !(recyclerView.getAdapter() instanceof BaseQuickAdapter)) {
            return RecyclerView.NO_POSITION;
        }
        RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(row);
        int position = holder.getAdapterPosition();
        if (position == RecyclerView.NO_POSITION
                || recyclerView.getAdapter().getItemViewType(position) == BaseQuickAdapter.LOADING_VIEW) {
            return RecyclerView.NO_POSITION;
        }
        return position;
    }

    /**
     * Whether the touch (in the RecyclerView's coordinates) lies on view.
     */
    private boolean hits(View view, MotionEvent e) {
        Rect rect = new Rect();
        view.getDrawingRect(rect);
        recyclerView.offsetDescendantRectToMyCoords(view, rect);
        return rect.contains((int) e.getX(), (int) e.getY());
    }
}
