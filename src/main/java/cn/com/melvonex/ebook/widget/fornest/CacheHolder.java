package cn.com.melvonex.ebook.widget.fornest;

import android.util.SparseArray;
import android.view.View;

/**
 * View holder base for the rows of a NestListView: finds child views of the row once and keeps
 * them by id.
 */
public class CacheHolder {

    private View convertView;
    private final SparseArray<View> views = new SparseArray<>();

    public void setConvertView(View convertView) {
        this.convertView = convertView;
        views.clear();
    }

    public View getView(int id) {
        View view = views.get(id);
        if (view == null) {
            view = convertView.findViewById(id);
            views.put(id, view);
        }
        return view;
    }
}
