/*
 * Draws three concentric arcs, each a quarter circle in its own colour, turning at different
 * speeds. start() makes each drawn frame advance a shared counter and ask for the next frame;
 * stop() and detaching end that loop.
 */
package cn.com.melvonex.ebook.widget.progress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Loading mark of the wait dialog: three nested arcs that turn at different speeds between
 * start() and stop().
 */
public class WhorlView extends View {

    private static final int[] COLORS = {0xFF2FDFBD, 0xFFFFA247, 0xFFF23F3F};
    /** Degrees each arc turns per frame; the inner arcs turn faster. */
    private static final float[] SPEEDS = {4f, 6f, 8f};
    /**
     * Each arc covers a quarter of its circle.
     */
    private static final float SWEEP = 90f;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    /**
     * 3 dp in pixels; it also sets the spacing of the arcs.
     */
    private float strokeWidth;
    /**
     * Advances by 1 per drawn frame while running, so the speed of the arcs follows the frame
     * rate.
     */
    private float angle;
    private boolean running;

    public WhorlView(Context context) {
        this(context, null);
    }

    public WhorlView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WhorlView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        strokeWidth = 3 * getResources().getDisplayMetrics().density;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void start() {
        running = true;
        invalidate();
    }

    public void stop() {
        running = false;
        // Resetting the angle makes every start begin from the same arc positions.
        angle = 0;
        invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Ends the frame loop but keeps the angle, so start() continues from where the arcs were.
        running = false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Side of the largest square inside the padding; the arcs fit in it.
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom());
        if (size <= 0) {
            return;
        }
        // Centre of the padded area.
        float cx = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        // The arcs sit one and a half strokes apart, from the outside in.
        float gap = strokeWidth * 2.5f;
        for (int i = 0; i < COLORS.length; i++) {
            // Outer radius is inset by half a stroke, then each arc moves in by the gap; with size
            // 90 and a 6 px stroke the gap is 15 and the radii are 42, 27 and 12.
            float r = size / 2f - strokeWidth / 2f - i * gap;
            if (r <= 0) {
                // Inner radii are only smaller, so once one does not fit the rest are skipped.
                break;
            }
            oval.set(cx - r, cy - r, cx + r, cy + r);
            paint.setColor(COLORS[i]);
            // At angle 10 the arcs start at 40°, 60° and 80°, wrapped into 0..360.
            canvas.drawArc(oval, (angle * SPEEDS[i]) % 360f, SWEEP, false, paint);
        }
        if (running) {
            // Each frame drawn while running advances the angle and asks for the next frame.
            angle += 1f;
            postInvalidateOnAnimation();
        }
    }
}
