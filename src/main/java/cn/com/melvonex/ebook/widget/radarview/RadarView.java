/*
 * Draws a radar chart on the view's canvas from its own copy of a RadarData list. setDataList
 * replaces that copy and invalidates the view; onDraw fits the web inside the padded area, draws
 * the rings and spokes, then the value polygon filled and outlined, then two text lines at each
 * axis end. The fields webPaint, valuePaint, valueLinePaint, textPaint and path are shared by
 * every draw. The helpers x and y turn a radius and an angle into screen points, and formatPercent
 * builds the percentage label.
 */
package cn.com.melvonex.ebook.widget.radarview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Radar chart: one axis per RadarData, starting at the top and going clockwise, over a web of
 * concentric polygons for 20, 40 ... 100 percent. The values are joined into a filled polygon,
 * and each axis end shows its title and its percentage.
 */
public class RadarView extends View {

    /**
     * Ring k has radius radius * k / WEB_LEVELS, so with 5 rings each ring stands for 20 percent.
     */
    private static final int WEB_LEVELS = 5;
    /**
     * Values are clamped to 0..MAX_VALUE before scaling, so 150 is drawn on the outer ring while
     * its label still reads 150%.
     */
    private static final float MAX_VALUE = 100f;

    private final List<RadarData> dataList = new ArrayList<>();
    private final Paint webPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint valuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint valueLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * One Path is reused for every ring and for the value polygon; it is reset before each shape
     * so the shapes never join.
     */
    private final Path path = new Path();

    public RadarView(Context context) {
        this(context, null);
    }

    public RadarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RadarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        webPaint.setStyle(Paint.Style.STROKE);
        webPaint.setStrokeWidth(density);
        webPaint.setColor(0xFFDDDDDD);
        valuePaint.setStyle(Paint.Style.FILL);
        valuePaint.setColor(0x662FDFBD);
        valueLinePaint.setStyle(Paint.Style.STROKE);
        valueLinePaint.setStrokeWidth(2 * density);
        valueLinePaint.setColor(0xFF2FDFBD);
        // Scaled density makes the label size follow the user's font-size setting as well as the
        // screen density.
        textPaint.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setDataList(List<RadarData> dataList) {
        // The entries are copied into dataList, so later changes to the caller's list show only
        // after another setDataList; null clears the chart.
        this.dataList.clear();
        if (dataList != null) {
            this.dataList.addAll(dataList);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = dataList.size();
        if (count == 0) {
            return;
        }
        float w = getWidth() - getPaddingLeft() - getPaddingRight();
        float h = getHeight() - getPaddingTop() - getPaddingBottom();
        float cx = getPaddingLeft() + w / 2f;
        float cy = getPaddingTop() + h / 2f;
        float textHeight = textPaint.getFontSpacing();
        // Room is kept round the web for two lines of text at each axis end.
        float radius = Math.min(w, h) / 2f - textHeight * 2.5f;
        // A view too small for the labels draws nothing: with a text height of 20 px and a 90 px
        // square, the radius is 45 - 50 = -5.
        if (radius <= 0) {
            return;
        }
        // Angle between neighbouring axes: with 5 entries it is 2π/5, or 72 degrees.
        double step = 2 * Math.PI / count;

        for (int level = 1; level <= WEB_LEVELS; level++) {
            float r = radius * level / WEB_LEVELS;
            path.reset();
            for (int i = 0; i < count; i++) {
                float x = x(cx, r, step * i);
                float y = y(cy, r, step * i);
                // The first point starts the shape and close() joins the last point back to it.
                if (i == 0) {
                    path.moveTo(x, y);
                } else {
                    path.lineTo(x, y);
                }
            }
            path.close();
            canvas.drawPath(path, webPaint);
        }
        for (int i = 0; i < count; i++) {
            canvas.drawLine(cx, cy, x(cx, radius, step * i), y(cy, radius, step * i), webPaint);
        }

        path.reset();
        for (int i = 0; i < count; i++) {
            double value = Math.max(0, Math.min(MAX_VALUE, dataList.get(i).getPercentage()));
            float r = (float) (radius * value / MAX_VALUE);
            float x = x(cx, r, step * i);
            float y = y(cy, r, step * i);
            if (i == 0) {
                path.moveTo(x, y);
            } else {
                path.lineTo(x, y);
            }
        }
        path.close();
        // The translucent fill is drawn first so the outline lies on top of it.
        canvas.drawPath(path, valuePaint);
        canvas.drawPath(path, valueLinePaint);

        for (int i = 0; i < count; i++) {
            RadarData data = dataList.get(i);
            // Labels are placed one text height beyond the outer ring.
            float r = radius + textHeight;
            float x = x(cx, r, step * i);
            float y = y(cy, r, step * i);
            // Labels above the centre go up from the axis end, those below go down.
            float top = y < cy - 1 ? y - textHeight * 1.5f : y - textHeight / 2f;
            textPaint.setColor(data.getTitleColor());
            // A null title is drawn as an empty line; the title baseline is top + textHeight and
            // the percentage line's is top + 2 * textHeight.
            canvas.drawText(data.getTitle() == null ? "" : data.getTitle(), x, top + textHeight, textPaint);
            textPaint.setColor(data.getPerColor());
            canvas.drawText(formatPercent(data.getPercentage()), x, top + textHeight * 2, textPaint);
        }
    }

    /**
     * Whole numbers lose the decimals (80.0 gives "80%"), others keep one decimal (72.46 gives
     * "72.5%"); Locale.US keeps the decimal separator a dot.
     */
    private static String formatPercent(double value) {
        if (value == Math.rint(value)) {
            return (long) value + "%";
        }
        return String.format(Locale.US, "%.1f%%", value);
    }

    /** Axis angle 0 points up; angles grow clockwise. */
    private static float x(float cx, float r, double angle) {
        // x = cx + r·sin(angle): angle 0 gives cx, a quarter turn gives cx + r.
        return (float) (cx + r * Math.sin(angle));
    }

    /**
     * Cosine is subtracted because screen y grows downward: angle 0 gives cy - r, the top of the
     * web.
     */
    private static float y(float cy, float r, double angle) {
        return (float) (cy - r * Math.cos(angle));
    }
}
