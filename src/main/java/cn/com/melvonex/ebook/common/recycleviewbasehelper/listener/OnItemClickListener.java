package cn.com.melvonex.ebook.common.recycleviewbasehelper.listener;

import android.view.View;

import cn.com.melvonex.ebook.common.recycleviewbasehelper.BaseQuickAdapter;

/**
 * Reports taps on rows as onSimpleItemClick; override onItemLongClick for long presses.
 */
public abstract class OnItemClickListener extends SimpleClickListener {

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        onSimpleItemClick(adapter, view, position);
    }

    @Override
    public void onItemLongClick(BaseQuickAdapter adapter, View view, int position) {
    }

    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
    }

    public abstract void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position);
}
