package com.lzy.imagepicker.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Part of a small replacement of the image picker library com.lzy.imagepicker, written for this
 * app: shows an image under a centred crop frame of the focus size (scaled down to fit the view
 * when larger) with the outside dimmed. The image is scaled to cover the frame and centred; the
 * frame does not move. getCropBitmap returns what lies inside the frame.
 */
public class CropImageView extends ImageView {

    /** Shape of the crop frame. */
    public enum Style {
        RECTANGLE
    }

    private final Paint maskPaint = new Paint();
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Bitmap bitmap;
    private int focusWidth = 280;
    private int focusHeight = 280;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        maskPaint.setColor(0xAF000000);
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    /** Sets the frame size, in pixels. */
    public void setFocusSize(int width, int height) {
        focusWidth = Math.max(1, width);
        focusHeight = Math.max(1, height);
        updateMatrix();
        invalidate();
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        bitmap = bm;
        super.setImageBitmap(bm);
        updateMatrix();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateMatrix();
    }

    /** The frame in view pixels: the focus size, scaled down to fit inside the view. */
    private RectF focusRect() {
        float w = getWidth(), h = getHeight();
        float scale = Math.min(1f, Math.min(w / focusWidth, h / focusHeight));
        float fw = focusWidth * scale, fh = focusHeight * scale;
        return new RectF((w - fw) / 2, (h - fh) / 2, (w + fw) / 2, (h + fh) / 2);
    }

    private void updateMatrix() {
        if (bitmap == null || getWidth() == 0 || getHeight() == 0) return;
        RectF f = focusRect();
        float s = Math.max(f.width() / bitmap.getWidth(), f.height() / bitmap.getHeight());
        Matrix m = new Matrix();
        m.setScale(s, s);
        m.postTranslate(f.centerX() - bitmap.getWidth() * s / 2, f.centerY() - bitmap.getHeight() * s / 2);
        setImageMatrix(m);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        RectF f = focusRect();
        int w = getWidth(), h = getHeight();
        canvas.drawRect(0, 0, w, f.top, maskPaint);
        canvas.drawRect(0, f.bottom, w, h, maskPaint);
        canvas.drawRect(0, f.top, f.left, f.bottom, maskPaint);
        canvas.drawRect(f.right, f.top, w, f.bottom, maskPaint);
        canvas.drawRect(f, borderPaint);
    }

    /**
     * The part of the image inside the frame (the centred region with the frame's proportions),
     * scaled to outWidth x outHeight; null without an image.
     */
    public Bitmap getCropBitmap(int outWidth, int outHeight) {
        if (bitmap == null) return null;
        float bw = bitmap.getWidth(), bh = bitmap.getHeight();
        float s = Math.max((float) focusWidth / bw, (float) focusHeight / bh);
        int srcW = Math.max(1, Math.min((int) bw, Math.round(focusWidth / s)));
        int srcH = Math.max(1, Math.min((int) bh, Math.round(focusHeight / s)));
        int srcX = ((int) bw - srcW) / 2;
        int srcY = ((int) bh - srcH) / 2;
        Bitmap out = Bitmap.createBitmap(Math.max(1, outWidth), Math.max(1, outHeight), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(out);
        c.drawBitmap(bitmap, new Rect(srcX, srcY, srcX + srcW, srcY + srcH),
                new Rect(0, 0, out.getWidth(), out.getHeight()), new Paint(Paint.FILTER_BITMAP_FLAG));
        return out;
    }
}
