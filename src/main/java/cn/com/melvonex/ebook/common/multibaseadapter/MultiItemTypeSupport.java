/*
 * Maps each list position and its item to a layout id and view type.
 */
package cn.com.melvonex.ebook.common.multibaseadapter;

public interface MultiItemTypeSupport<T> {

    int getLayoutId(int position, T item);

    int getViewTypeCount();

    int getItemViewType(int position, T item);
}
