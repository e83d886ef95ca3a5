package cn.com.melvonex.ebook.widget.progress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * Indeterminate loading wheel: a faint rim with a bar that runs round it. It spins from the
 * start, so a screen only has to show or hide it; spin() and stopSpinning() turn the bar on
 * and off.
 */
public class ProgressWheel extends View {

    /** One turn of the bar takes this long. */
    private static final long TURN_MILLIS = 1000;
    private static final float BAR_SWEEP = 100f;

    private final Paint rimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private boolean spinning = true;
    private long startTime = SystemClock.uptimeMillis();

    public ProgressWheel(Context context) {
        this(context, null);
    }

    public ProgressWheel(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProgressWheel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float width = 3 * getResources().getDisplayMetrics().density;
        rimPaint.setStyle(Paint.Style.STROKE);
        rimPaint.setStrokeWidth(width);
        rimPaint.setColor(0x332FDFBD);
        barPaint.setStyle(Paint.Style.STROKE);
        barPaint.setStrokeWidth(width);
        barPaint.setStrokeCap(Paint.Cap.ROUND);
        barPaint.setColor(0xFF2FDFBD);
    }

    public void spin() {
        if (!spinning) {
            spinning = true;
            startTime = SystemClock.uptimeMillis();
        }
        invalidate();
    }

    public void stopSpinning() {
        spinning = false;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float stroke = barPaint.getStrokeWidth();
        float w = getWidth() - getPaddingLeft() - getPaddingRight();
        float h = getHeight() - getPaddingTop() - getPaddingBottom();
        float r = Math.min(w, h) / 2f - stroke / 2f;
        if (r <= 0) {
            return;
        }
        float cx = getPaddingLeft() + w / 2f;
        float cy = getPaddingTop() + h / 2f;
        oval.set(cx - r, cy - r, cx + r, cy + r);
        canvas.drawArc(oval, 0, 360, false, rimPaint);
        if (spinning) {
            long elapsed = SystemClock.uptimeMillis() - startTime;
            float start = (elapsed % TURN_MILLIS) * 360f / TURN_MILLIS - 90f;
            canvas.drawArc(oval, start, BAR_SWEEP, false, barPaint);
            // Only redraws while shown; a hidden wheel is not drawn and so stops asking.
            postInvalidateOnAnimation();
        }
    }
}
