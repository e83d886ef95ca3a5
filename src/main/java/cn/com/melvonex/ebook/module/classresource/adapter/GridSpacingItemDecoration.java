/*
 * Adds bottom spacing under every grid cell except section headers. It finds headers by looking up
 * each adapter position in a list that must index items in the same order as the adapter.
 */
package cn.com.melvonex.ebook.module.classresource.adapter;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import cn.com.melvonex.ebook.bean.ClassResourceItemBean;

import java.util.ArrayList;

public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

    private ArrayList<ClassResourceItemBean> classResourceItemList;
    private int spacing;

    public GridSpacingItemDecoration(int spacing, ArrayList<ClassResourceItemBean> classResourceItemList) {
        this.spacing = spacing;
        this.classResourceItemList = classResourceItemList;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int pos = parent.getChildAdapterPosition(view);
        // Positions outside the list, such as -1 for a view no longer in the adapter, count as
        // cells and get the spacing. A header's rect is left as it was passed in.
        if (pos >= 0 && classResourceItemList.size() > pos && classResourceItemList.get(pos).isHeader()) {
            // section headers get no bottom spacing
        } else {
            outRect.set(0, 0, 0, spacing);
        }

    }
}
