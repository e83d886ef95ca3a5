package cn.com.melvonex.ebook.module.classresource.adapter;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;

/**
 * Grid of the class-resource list. The screen clears the list it shares with the adapter as soon
 * as a refresh answers, and notifies the adapter only when the answer holds items; a layout pass
 * in between finds fewer items than the RecyclerView was told of and the support library throws
 * IndexOutOfBoundsException ("Inconsistency detected"). That pass is skipped here; the next
 * notify lays the grid out again.
 */
public class WarpGridLayoutManager extends GridLayoutManager {

    public WarpGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            Log.w("WarpGridLayoutManager", "layout skipped: " + e.getMessage());
        }
    }
}
