/*
 * Pauses Glide requests while a list is flinging and resumes them when scrolling stops or follows
 * the finger. This avoids image loading during fast scrolls. Attach an instance to an AbsListView
 * as its scroll listener.
 */
package cn.com.melvonex.ebook.common.glideimageloader;

import android.content.Context;
import android.widget.AbsListView;

import com.bumptech.glide.Glide;

public class GlideLoaderScrollListener implements AbsListView.OnScrollListener {

    private Context context;

    public GlideLoaderScrollListener(Context context) {
        this.context = context;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        switch (scrollState) {
            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                // Both the idle and the touch-scroll states resume, so only a fling pauses
                // loading.
                Glide.with(context).resumeRequests();
                break;
            case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                Glide.with(context).resumeRequests();
                break;
            case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                Glide.with(context).pauseRequests();
                break;
        }
    }

    /**
     * No per-item work is needed; only state changes matter.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
