/*
 * Draws a loading ring: a full faint circle with a quarter arc that turns once a second while the
 * animator runs. startAnim() starts the animator, and hiding or detaching the view stops it.
 */
package cn.com.melvonex.ebook.widget.progress;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * Ring shown while a picture loads: a grey circle with a coloured arc that turns once
 * startAnim() is called, until the view is hidden or detached.
 */
public class ProgressCircularRing extends View {

    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private ValueAnimator animator;
    private float startAngle;

    public ProgressCircularRing(Context context) {
        this(context, null);
    }

    public ProgressCircularRing(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProgressCircularRing(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // 4 dp in pixels, shared by both paints.
        float width = 4 * getResources().getDisplayMetrics().density;
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(width);
        ringPaint.setColor(0x55FFFFFF);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(width);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
        arcPaint.setColor(0xFF2FDFBD);
    }

    public void startAnim() {
        stopAnim();
        // Goes from 0 to 360 degrees in one second, linear and repeated without end, so the arc
        // turns at a steady speed. stopAnim() first keeps repeated calls from running two
        // animators.
        animator = ValueAnimator.ofFloat(0f, 360f);
        animator.setDuration(1000);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Stores the angle for onDraw() and asks for a redraw on each frame.
                startAngle = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    /**
     * Cancels and drops the animator; it is safe to call when none is running.
     */
    private void stopAnim() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // The loader hides the ring when the picture arrives; the animation ends with it.
        if (visibility != VISIBLE && changedView == this) {
            // Only this view's own visibility counts; hiding a parent does not stop the animation
            // here.
            stopAnim();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the animator when the view leaves the window.
        stopAnim();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float stroke = arcPaint.getStrokeWidth();
        float w = getWidth() - getPaddingLeft() - getPaddingRight();
        float h = getHeight() - getPaddingTop() - getPaddingBottom();
        // Insets the radius by half the stroke so the stroke stays inside the view; a 48 px box
        // with an 8 px stroke gives r = 20.
        float r = Math.min(w, h) / 2f - stroke / 2f;
        if (r <= 0) {
            return;
        }
        float cx = getPaddingLeft() + w / 2f;
        float cy = getPaddingTop() + h / 2f;
        oval.set(cx - r, cy - r, cx + r, cy + r);
        canvas.drawArc(oval, 0, 360, false, ringPaint);
        // The 90° arc starts 90° before startAngle because canvas angle 0 points right; at
        // startAngle 0 it runs from the top to the right.
        canvas.drawArc(oval, startAngle - 90f, 90f, false, arcPaint);
    }
}
