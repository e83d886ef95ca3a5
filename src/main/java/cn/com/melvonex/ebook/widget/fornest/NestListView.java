package cn.com.melvonex.ebook.widget.fornest;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical list for use inside a row of another list (the options of a wrong question). It holds
 * its rows as plain children, so it takes their full height and does not scroll itself. The rows
 * come from a BindViewGroupListener, which is given the outer row's position, the inner position
 * and a view to reuse (or null).
 */
public class NestListView extends LinearLayout {

    private BindViewGroupListener bindViewGroupListener;
    /** When true, the rows built last time are handed back to the listener for reuse. */
    private boolean reuse = true;
    private final List<View> nestViews = new ArrayList<>();

    public NestListView(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public NestListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public NestListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
    }

    public void setBindViewGroupListener(BindViewGroupListener bindViewGroupListener) {
        this.bindViewGroupListener = bindViewGroupListener;
    }

    public void setReuse(boolean reuse) {
        this.reuse = reuse;
    }

    /**
     * Removes every child (including any added by the caller, such as a header) and adds count
     * rows built by the listener for the outer row positionInList.
     */
    public void createNestListView(int positionInList, int count) {
        removeAllViews();
        List<View> old = new ArrayList<>(nestViews);
        nestViews.clear();
        if (bindViewGroupListener == null) {
            return;
        }
        for (int i = 0; i < count; i++) {
            View convertView = reuse && i < old.size() ? old.get(i) : null;
            View view = bindViewGroupListener.getNestView(positionInList, i, convertView);
            if (view != null) {
                nestViews.add(view);
                addView(view);
            }
        }
    }

    public interface BindViewGroupListener {
        View getNestView(int positionInList, int positionInNestList, View convertView);
    }
}
