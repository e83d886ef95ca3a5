package cn.com.melvonex.ebook.common.multibaseadapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * ListView/GridView adapter whose rows all use one layout; the subclass fills a row in convert.
 */
public abstract class CommonAdapter<T> extends BaseAdapter {

    protected Context mContext;

    protected List<T> mDatas;

    protected LayoutInflater mInflater;

    protected final int mLayoutId;

    /**
     * Shows datas itself: later changes to that list show after notifyDataSetChanged.
     */
    public CommonAdapter(Context context, List<T> datas, int layoutId) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mDatas = datas == null ? new ArrayList<T>() : datas;
        mLayoutId = layoutId;
    }

    /**
     * Starts empty; fill it with addAll or replaceAll.
     */
    public CommonAdapter(Context context, int layoutId) {
        this(context, new ArrayList<T>(), layoutId);
    }

    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public T getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = ViewHolder.get(mContext, convertView, parent, mLayoutId);
        convert(holder, getItem(position), position);
        return holder.getConvertView();
    }

    /**
     * Fills the row of item at position.
     */
    public abstract void convert(ViewHolder holder, T item, int position);

    /**
     * Appends the items to the shown list.
     */
    public void addAll(List<T> items) {
        mDatas.addAll(items);
        notifyDataSetChanged();
    }

    /**
     * Copies items into the shown list in place of its content (the list object stays the one
     * given first).
     */
    public void replaceAll(List<T> items) {
        List<T> copy = new ArrayList<>(items);
        mDatas.clear();
        mDatas.addAll(copy);
        notifyDataSetChanged();
    }

    /**
     * Shows the list items itself from now on, in place of the list shown so far (which is left
     * unchanged), so a screen can switch between two lists it keeps.
     */
    public void replaceAllDate(List<T> items) {
        mDatas = items == null ? new ArrayList<T>() : items;
        notifyDataSetChanged();
    }
}
