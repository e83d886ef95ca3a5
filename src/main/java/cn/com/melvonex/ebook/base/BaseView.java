package cn.com.melvonex.ebook.base;

import android.app.Activity;
import android.content.Context;
import android.view.View;

/**
 * A page that is a plain view with its own controller, for pagers that hold views instead of
 * fragments. The subclass inflates its layout into view in initView. The page is built on the first
 * getView (initView, setListener, initDate, in that order), so the subclass's constructor has run
 * by then.
 */
public abstract class BaseView {

    protected View view;

    protected Context mContext;

    protected Activity mActivity;

    /** The page's id, given by the screen that makes it. */
    protected int id;

    /** The page's kind, given by the screen that makes it. */
    protected int type;

    public BaseView(Context mContext, Activity mActivity, int id, int type) {
        this.mContext = mContext;
        this.mActivity = mActivity;
        this.id = id;
        this.type = type;
    }

    /** Inflates the layout into view and finds the child views. */
    protected abstract void initView();

    protected abstract void setListener();

    protected abstract void initDate();

    /** The page is shown. */
    public void onResume() {
    }

    /** The page is left. */
    public void onPause() {
    }

    /**
     * The page's view, built on the first call.
     */
    public View getView() {
        if (view == null) {
            initView();
            setListener();
            initDate();
        }
        return view;
    }

    /**
     * Finds a child of the page's view (after initView has set it).
     */
    public View findViewById(int id) {
        return view.findViewById(id);
    }
}
