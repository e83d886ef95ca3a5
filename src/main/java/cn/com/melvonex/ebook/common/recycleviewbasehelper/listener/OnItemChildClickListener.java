package cn.com.melvonex.ebook.common.recycleviewbasehelper.listener;

import android.view.View;

import cn.com.melvonex.ebook.common.recycleviewbasehelper.BaseQuickAdapter;

/**
 * Reports taps on the children a row registered with BaseViewHolder.addOnClickListener as
 * onSimpleItemChildClick (view is the child); other taps are ignored.
 */
public abstract class OnItemChildClickListener extends SimpleClickListener {

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
    }

    @Override
    public void onItemLongClick(BaseQuickAdapter adapter, View view, int position) {
    }

    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        onSimpleItemChildClick(adapter, view, position);
    }

    public abstract void onSimpleItemChildClick(BaseQuickAdapter adapter, View view, int position);
}
