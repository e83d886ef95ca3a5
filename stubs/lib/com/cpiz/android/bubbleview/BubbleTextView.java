package com.cpiz.android.bubbleview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Part of a small replacement, written for this app, of the BubbleView library: a TextView drawn
 * on a rounded dark bubble, with an arrow under it when its arrow direction is Down (white text).
 */
public class BubbleTextView extends TextView implements BubbleStyle {

    private static final int FILL_COLOR = 0xCC000000;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private final float density;
    private final int basePaddingBottom;
    private ArrowDirection arrowDirection = ArrowDirection.None;

    public BubbleTextView(Context context) {
        this(context, null);
    }

    public BubbleTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public BubbleTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        density = context.getResources().getDisplayMetrics().density;
        paint.setColor(FILL_COLOR);
        setTextColor(Color.WHITE);
        int pad = (int) (8 * density);
        if (getPaddingLeft() == 0 && getPaddingTop() == 0 && getPaddingRight() == 0 && getPaddingBottom() == 0) {
            setPadding(pad, pad, pad, pad);
        }
        basePaddingBottom = getPaddingBottom();
    }

    private float arrowHeight() {
        return 6 * density;
    }

    @Override
    public void setArrowDirection(ArrowDirection arrowDirection) {
        this.arrowDirection = arrowDirection;
        int extra = arrowDirection == ArrowDirection.Down ? (int) arrowHeight() : 0;
        setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(), basePaddingBottom + extra);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth();
        float bottom = getHeight() - (arrowDirection == ArrowDirection.Down ? arrowHeight() : 0);
        float radius = 4 * density;
        path.reset();
        path.addRoundRect(new RectF(0, 0, w, bottom), radius, radius, Path.Direction.CW);
        if (arrowDirection == ArrowDirection.Down) {
            float half = arrowHeight();
            path.moveTo(w / 2 - half, bottom);
            path.lineTo(w / 2, getHeight());
            path.lineTo(w / 2 + half, bottom);
            path.close();
        }
        canvas.drawPath(path, paint);
        super.onDraw(canvas);
    }
}
