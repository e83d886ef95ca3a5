package cn.com.melvonex.ebook.widget.statelayout;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Frame that shows one of three states: its content (the child given in the layout), an empty
 * view or an error view. The two state views are built here; the error view runs the action set
 * by setErrorAction when tapped. Changes fade through the ViewAnimProvider (FadeViewAnimProvider
 * by default).
 */
public class StateLayout extends FrameLayout {

    private View contentView;
    private TextView emptyView;
    private TextView errorView;
    private View currentView;
    private final ViewAnimProvider viewAnimProvider = new FadeViewAnimProvider();

    public StateLayout(Context context) {
        this(context, null);
    }

    public StateLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StateLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        emptyView = buildStateView(context, "暂无数据");
        errorView = buildStateView(context, "加载失败，点击重试");
    }

    private TextView buildStateView(Context context, String text) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextColor(Color.parseColor("#999999"));
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        view.setGravity(Gravity.CENTER);
        view.setVisibility(GONE);
        return view;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The first child from the layout is the content; the state views go on top of it.
        if (getChildCount() > 0) {
            contentView = getChildAt(0);
        }
        addView(emptyView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(errorView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        currentView = contentView;
    }

    public void setErrorAction(View.OnClickListener onErrorButtonClickListener) {
        errorView.setOnClickListener(onErrorButtonClickListener);
    }

    public void showContentView() {
        switchTo(contentView);
    }

    public void showEmptyView() {
        switchTo(emptyView);
    }

    public void showErrorView() {
        switchTo(errorView);
    }

    private void switchTo(final View target) {
        if (target == null || target == currentView) {
            if (target != null && target.getVisibility() != VISIBLE) {
                target.setVisibility(VISIBLE);
            }
            return;
        }
        final View previous = currentView;
        currentView = target;
        if (previous != null) {
            hide(previous);
        }
        target.setVisibility(VISIBLE);
        if (viewAnimProvider != null && isShown()) {
            Animation show = viewAnimProvider.showAnimation();
            if (show != null) {
                target.startAnimation(show);
            }
        }
    }

    private void hide(final View view) {
        // An animation on a view that is not on screen never ends, so that view is hidden at once.
        Animation hide = viewAnimProvider == null || !isShown() ? null : viewAnimProvider.hideAnimation();
        if (hide == null) {
            view.setVisibility(GONE);
            return;
        }
        hide.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Another switch may have brought this view back meanwhile.
                if (view != currentView) {
                    view.setVisibility(GONE);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        view.startAnimation(hide);
    }
}
