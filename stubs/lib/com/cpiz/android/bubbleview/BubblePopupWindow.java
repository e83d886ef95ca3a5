package com.cpiz.android.bubbleview;

import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * Part of a small replacement, written for this app, of the BubbleView library: a PopupWindow that
 * shows the given content next to an anchor view, with the bubble's arrow pointing at it.
 */
public class BubblePopupWindow extends PopupWindow {

    private final BubbleStyle bubbleView;

    /** contentView is shown in the popup; bubbleView (inside it) carries the arrow. */
    public BubblePopupWindow(View contentView, BubbleStyle bubbleView) {
        super(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        this.bubbleView = bubbleView;
        // A background is needed for touches outside the popup to be seen.
        setBackgroundDrawable(new ColorDrawable(0));
    }

    /** Whether touching the popup's content dismisses it. */
    public void setCancelOnTouch(final boolean cancel) {
        getContentView().setOnTouchListener(!cancel ? null : new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) dismiss();
                return true;
            }
        });
    }

    /** Whether touching outside the popup dismisses it. */
    public void setCancelOnTouchOutside(boolean cancel) {
        setOutsideTouchable(cancel);
        setFocusable(cancel);
    }

    /**
     * Shows the popup by the anchor, margin pixels away from it, centred on it. Down (the only
     * direction used) puts the bubble above the anchor with its arrow pointing down at it.
     */
    public void showArrowTo(View anchor, BubbleStyle.ArrowDirection direction, int margin) {
        bubbleView.setArrowDirection(direction);
        View content = getContentView();
        content.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int[] location = new int[2];
        anchor.getLocationInWindow(location);
        int x = location[0] + anchor.getWidth() / 2 - content.getMeasuredWidth() / 2;
        int y = direction == BubbleStyle.ArrowDirection.Down
                ? location[1] - content.getMeasuredHeight() - margin
                : location[1] + anchor.getHeight() + margin;
        showAtLocation(anchor, Gravity.NO_GRAVITY, x, y);
    }
}
