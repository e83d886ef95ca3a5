/*
 * Adds a pull-up "load more" footer to a ListView and takes every touch gesture away from its
 * rows. The view is its own scroll listener: onScroll records the position just past the last
 * visible row and the row count. When scrolling stops there, onScrollStateChanged shows the
 * spinning footer and calls the IsLoadingListener. Further requests are blocked until complateLoad
 * hides the footer. Glide image requests pause during a fling and resume otherwise.
 */
package cn.com.melvonex.ebook.widget.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import cn.com.melvonex.ebook.R;
import cn.com.melvonex.ebook.widget.progress.ProgressWheel;

import com.bumptech.glide.Glide;

/**
 * 自定义控件 上拉加载更多.<br>
 * 截获所有列表点击事件
 */
public class InterceptListViewLoadMore extends ListView implements AbsListView.OnScrollListener {
    private int                  lastItem;
    private int                  totalItemCount;
    private View                 footView;
    private IsLoadingListener    isLoadingListener;
    /**
     * Set when a load is requested and cleared only by complateLoad, so a second idle stop at the
     * bottom does not fire onLoad again.
     */
    private boolean              isLoading = false;
    private ProgressWheel pw_view;
    private Context context;

    public InterceptListViewLoadMore(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
        this.context = context;
    }

    public InterceptListViewLoadMore(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
        this.context = context;

    }

    public InterceptListViewLoadMore(Context context) {
        super(context);
        initView(context);
        this.context = context;

    }

    void initView(Context context) {
        footView = LayoutInflater.from(context).inflate(R.layout.app_common_listloadmore_foot, null);
        // The footer stays in the list for the view's whole life and only its inner foot_layout is
        // toggled, so totalItemCount always includes it as one extra row.
        this.addFooterView(footView);
        footView.findViewById(R.id.foot_layout).setVisibility(View.GONE);
        pw_view = (ProgressWheel) footView.findViewById(R.id.pw_view);
        this.setOnScrollListener(this);
    }

    public interface IsLoadingListener {
        public void onLoad();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        switch (scrollState) {
            case SCROLL_STATE_IDLE:
                Glide.with(context).resumeRequests();
                break;
            case SCROLL_STATE_TOUCH_SCROLL:
                Glide.with(context).resumeRequests();
                break;
            case SCROLL_STATE_FLING:
                Glide.with(context).pauseRequests();
                break;
        }

        // lastItem equals totalItemCount when the footer row is on screen: with 20 rows plus the
        // footer (21) and rows 15 to 20 visible, 15 + 6 = 21. The listener is called without a
        // null check, so it has to be set before the user can reach the bottom.
        if (lastItem == totalItemCount && scrollState == SCROLL_STATE_IDLE && !isLoading) {
            isLoading = true;
            footView.findViewById(R.id.foot_layout).setVisibility(View.VISIBLE);
            pw_view.spin();
            isLoadingListener.onLoad();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        lastItem = firstVisibleItem + visibleItemCount;
        this.totalItemCount = totalItemCount;
    }

    /**
     * 设置加载更多的监听器
     */
    public void setOnLoadingListener(IsLoadingListener isLoadingListener) {
        this.isLoadingListener = isLoadingListener;
    }

    /**
     * 加载完毕
     */
    public void complateLoad() {
        isLoading = false;
        pw_view.stopSpinning();
        footView.findViewById(R.id.foot_layout).setVisibility(View.GONE);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning true claims every gesture for the list itself, so the row views never receive
        // touch events.
        return true;
    }

}
