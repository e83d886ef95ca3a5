package cn.com.melvonex.ebook.widget.ptrlib;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Frame of the pull-to-refresh kit that PtrHandler and PtrUIHandler refer to. No screen uses
 * pull-to-refresh (the lists use SwipeRefreshLayout), so it holds its children as a plain frame
 * and never starts a refresh.
 */
public class PtrFrameLayout extends FrameLayout {

    public PtrFrameLayout(Context context) {
        super(context);
    }

    public PtrFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PtrFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
