/*
 * Stacks two children that fill the layout: a matrix-scaled image view, and on top of it a view
 * that draws the dimmed mask and the border. Both read the shared clipRect, which onSizeChanged
 * derives from the layout size. setImageBitmap and every size change refit the picture to that
 * square. The image view adjusts one matrix on each pan or pinch and keeps the picture over the
 * square. clip() renders that view and cuts out clipRect.
 */
package cn.com.melvonex.ebook.module.personal.cropimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * Avatar crop area: the picture can be dragged and pinched under a fixed centred square, and
 * clip() returns the part of the picture inside the square. The outside is dimmed. The picture
 * always covers the square.
 */
public class ClipImageLayout extends FrameLayout {

    /** Space left and right of the square, in dp. */
    private static final int HORIZONTAL_PADDING_DP = 40;
    /**
     * Largest zoom relative to the fitting scale; for example, with minScale 0.5 a pinch can grow
     * the picture up to 2.0.
     */
    private static final float MAX_SCALE_FACTOR = 4f;

    private final ClipZoomImageView zoomImageView;
    private final ClipBorderView borderView;
    /**
     * The square in this layout's coordinates, shared by both children. It stays empty until the
     * first size change.
     */
    private final RectF clipRect = new RectF();

    public ClipImageLayout(Context context) {
        this(context, null);
    }

    public ClipImageLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ClipImageLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        zoomImageView = new ClipZoomImageView(context);
        borderView = new ClipBorderView(context);
        addView(zoomImageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(borderView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setImageBitmap(Bitmap bitmap) {
        zoomImageView.setImageBitmap(bitmap);
        // The bitmap brings its own intrinsic size, so it must be refit here. Before the first
        // layout clipRect is empty, fitToClipRect returns without change, and onSizeChanged fits
        // the picture later.
        zoomImageView.fitToClipRect();
    }

    /**
     * The picture inside the square, at the size it has on screen.
     */
    public Bitmap clip() {
        // Draws the image view with its matrix into a bitmap of the view's size, then cuts out the
        // square, so the result has on-screen resolution, not source resolution.
        int width = zoomImageView.getWidth();
        int height = zoomImageView.getHeight();
        Bitmap all = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        zoomImageView.draw(new Canvas(all));
        Bitmap clipped = Bitmap.createBitmap(all, (int) clipRect.left, (int) clipRect.top,
                (int) clipRect.width(), (int) clipRect.height());
        // createBitmap can return the source bitmap itself when the region covers all of it;
        // recycling it in that case would destroy the result.
        if (clipped != all) {
            all.recycle();
        }
        return clipped;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // For example, a 1080x1920 view at density 3 gives a padding of 120 px, a side of min(840,
        // 1680) = 840, a left edge of 120 and a top edge of 540.
        float padding = HORIZONTAL_PADDING_DP * getResources().getDisplayMetrics().density;
        float side = Math.min(w - 2 * padding, h - 2 * padding);
        // A view too small for the padding falls back to a square as wide as its shorter side.
        if (side <= 0) {
            side = Math.min(w, h);
        }
        float left = (w - side) / 2f;
        float top = (h - side) / 2f;
        // Edges are truncated to whole pixels, the same values that clip() casts to int.
        clipRect.set((int) left, (int) top, (int) (left + side), (int) (top + side));
        // The square may have moved, so the picture is refit to it and the mask is redrawn.
        zoomImageView.fitToClipRect();
        borderView.invalidate();
    }

    /**
     * Dims everything but the square and outlines it.
     */
    private class ClipBorderView extends View {
        private final Paint dimPaint = new Paint();
        private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Path path = new Path();

        ClipBorderView(Context context) {
            super(context);
            // Black with alpha 0xAA, so the picture stays partly visible outside the square.
            dimPaint.setColor(0xAA000000);
            borderPaint.setColor(Color.WHITE);
            borderPaint.setStyle(Paint.Style.STROKE);
            borderPaint.setStrokeWidth(getResources().getDisplayMetrics().density);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            path.reset();
            // With EVEN_ODD fill, the whole-view rectangle and the square together fill only the
            // area between them, so the square is left undimmed.
            path.setFillType(Path.FillType.EVEN_ODD);
            path.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
            path.addRect(clipRect, Path.Direction.CW);
            canvas.drawPath(path, dimPaint);
            canvas.drawRect(clipRect, borderPaint);
        }
    }

    /**
     * Picture that is moved by one finger and scaled by two, kept so that it covers the square.
     */
    private class ClipZoomImageView extends ImageView {
        /**
         * One matrix holds the picture's uniform scale and its offset. Each gesture
         * post-multiplies it, and the result is applied through setImageMatrix.
         */
        private final Matrix matrix = new Matrix();
        private final float[] values = new float[9];
        private final ScaleGestureDetector scaleDetector;
        /**
         * Scale at which the picture just covers the square, set by fitToClipRect; a pinch never
         * goes below it.
         */
        private float minScale = 1f;
        private float lastX, lastY;
        /**
         * Finger count of the previous event, reset to 0 when a gesture ends. A change of count
         * resets the drag anchor.
         */
        private int lastPointerCount;

        ClipZoomImageView(Context context) {
            super(context);
            setScaleType(ScaleType.MATRIX);
            scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                @Override
                public boolean onScale(ScaleGestureDetector detector) {
                    // The target scale is clamped to the range [minScale, 4 * minScale] and turned
                    // back into a factor. For example, with minScale 0.3, scale 1.0 and a pinch of
                    // 1.5, the target is capped at 1.2 and a factor of 1.2 is applied.
                    float scale = currentScale();
                    float factor = detector.getScaleFactor();
                    float target = Math.max(minScale, Math.min(scale * factor, minScale * MAX_SCALE_FACTOR));
                    factor = target / scale;
                    matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                    // Scaling about the fingers' focus point can pull an edge inside the square,
                    // so the picture is shifted back before it is shown.
                    keepCovering();
                    setImageMatrix(matrix);
                    return true;
                }
            });
        }

        /**
         * Scales the picture so it just covers the square, centred on it.
         */
        void fitToClipRect() {
            if (getDrawable() == null || clipRect.isEmpty()) {
                return;
            }
            int dw = getDrawable().getIntrinsicWidth();
            int dh = getDrawable().getIntrinsicHeight();
            if (dw <= 0 || dh <= 0) {
                return;
            }
            // The larger ratio makes the picture's shorter side fill the square. For example, a
            // 2000x1000 picture and an 800 px square give max(0.4, 0.8) = 0.8, so the picture
            // becomes 1600x800 and overhangs the square by 400 px on each side.
            minScale = Math.max(clipRect.width() / dw, clipRect.height() / dh);
            matrix.reset();
            matrix.postScale(minScale, minScale);
            matrix.postTranslate(clipRect.centerX() - dw * minScale / 2f, clipRect.centerY() - dh * minScale / 2f);
            setImageMatrix(matrix);
        }

        private float currentScale() {
            matrix.getValues(values);
            // MSCALE_X equals the zoom because the matrix only ever holds uniform scale and
            // translation.
            return values[Matrix.MSCALE_X];
        }

        /**
         * Moves the picture back so no part of the square is left uncovered.
         */
        private void keepCovering() {
            if (getDrawable() == null) {
                return;
            }
            // Maps the picture's bounds through the matrix into view coordinates so they can be
            // compared with the square.
            RectF rect = new RectF(0, 0, getDrawable().getIntrinsicWidth(), getDrawable().getIntrinsicHeight());
            matrix.mapRect(rect);
            float dx = 0, dy = 0;
            // On each axis a gap on the left or top is closed first, otherwise a gap on the right
            // or bottom. Because the scale never drops below minScale, the picture is at least as
            // large as the square.
            if (rect.left > clipRect.left) {
                dx = clipRect.left - rect.left;
            } else if (rect.right < clipRect.right) {
                dx = clipRect.right - rect.right;
            }
            if (rect.top > clipRect.top) {
                dy = clipRect.top - rect.top;
            } else if (rect.bottom < clipRect.bottom) {
                dy = clipRect.bottom - rect.bottom;
            }
            // Only changes the matrix; the callers apply it with setImageMatrix.
            matrix.postTranslate(dx, dy);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (getDrawable() == null) {
                // With no picture the touch is not consumed.
                return false;
            }
            // Every event goes to the pinch detector first, and the pan below runs on the same
            // event, so a pinch both scales the picture and moves it with the fingers' centre.
            scaleDetector.onTouchEvent(event);
            // The drag follows the centre of all fingers, restarting whenever their number changes.
            int count = event.getPointerCount();
            float x = 0, y = 0;
            for (int i = 0; i < count; i++) {
                x += event.getX(i);
                y += event.getY(i);
            }
            x /= count;
            y /= count;
            if (count != lastPointerCount) {
                lastX = x;
                lastY = y;
                lastPointerCount = count;
            }
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_MOVE:
                    // If the anchor were not reset, lifting one of two fingers would make the
                    // picture jump by the distance between the old centre and the remaining
                    // finger.
                    matrix.postTranslate(x - lastX, y - lastY);
                    keepCovering();
                    setImageMatrix(matrix);
                    lastX = x;
                    lastY = y;
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // Resetting to 0 makes the next gesture's first event re-anchor at its own
                    // fingers.
                    lastPointerCount = 0;
                    break;
            }
            // Consumes every event, ACTION_DOWN included, so the rest of the gesture keeps coming
            // to this view.
            return true;
        }
    }
}
