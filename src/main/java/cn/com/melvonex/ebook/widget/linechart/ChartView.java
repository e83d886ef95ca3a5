/*
 * Draws a two-series line chart on a score grid: for each x label it plots the item's average
 * score and its own score as dotted lines, with the y grid taken from yValue. setValue stores the
 * data and requests layout. onLayout then derives the axis origin and the point spacing from text
 * measurements, and onDraw paints the background, the axes and both series in that order. A touch
 * release hit-tests the own-score and average dots, records which is selected (1-based), reports
 * it through ClickListern and redraws with a highlight circle. A listener must be set before any
 * touch arrives.
 */
package cn.com.melvonex.ebook.widget.linechart;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import cn.com.melvonex.ebook.R;
import cn.com.melvonex.ebook.bean.StudyAnaItemBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 折线图
 *
 */
public class ChartView extends View {
    private Paint xyPaint;// 画坐标轴的画笔
    private int xylinecolor = 0xff34343a;// 默认#34343A
    private int xylinewidth = dpToPx(1);// 默认1dp
    private Paint xyTextPaint;// 画坐标轴文字的画笔
    /**
     * Kept at the y text size and never restyled, so the measurements in onLayout do not depend on
     * the size xyTextPaint was last given during drawing.
     */
    private Paint textPaint;// 测量坐标轴文字的画笔

    private int xtextcolor = 0xff777777;// 默认#777777
    private int xtextsize = spToPx(12);// 默认12sp

    private int ytextcolor = 0xff777777;// 默认#777777
    private int ytextsize = spToPx(12);// 默认12sp

    private Paint linePaint;// 画折线统计图的画笔
    private Paint linePaint1;// 画折线统计图的画笔
    private int linechartwidth = dpToPx(1);// 默认1dp
    private int linecolor = 0xff02bbb7;// 默认#02BBB7
    private int line1color = 0xffcc23d3;// 默认#CC23D3

    private int bgcolor = 0xffffffff;
    private int scorecolor = 0xff999999;

    private float xtextpaddingline = dpToPx(18);
    private float ytextpaddingline = dpToPx(24);

    /**
     * Recomputed in onLayout from the width and the number of x labels, so this default only
     * applies until the first layout.
     */
    private float interval = dpToPx(50);// x间隔,坐标原点的间隔
    /**
     * A character limit for x labels, not a pixel size; setValue derives it from the label count.
     */
    private int textSize;

    private boolean isScroll = false;
    private Rect xValueRect;

    private List<String> xValue = new ArrayList<String>();
    private List<Integer> yValue = new ArrayList<Integer>();
    private ArrayList<StudyAnaItemBean> studyAnaItemList = new ArrayList<StudyAnaItemBean>();
    private int height;
    private int width;
    /**
     * Pixel coordinates of the axis corner, set in onLayout; yOri also scales every point's
     * height.
     */
    private int yOri;// 坐标原点
    private int xOri;
    /**
     * X of the first data point, one interval right of the y axis.
     */
    private float xInit;
    /**
     * Both selection indices are 1-based (item index + 1), and -1 means nothing is selected; the
     * draw methods compare against i + 1.
     */
    private int selectIndex = -1;
    private int selectaveIndex = -1;
    private String str_point;
    private String str_select_point;
    private String str_fraction;
    private String str_denominator;
    /**
     * The next four values are parsed from string resources in initPaint: the two dot radii in dp,
     * and the numerator and denominator of the height split used in clickAction.
     */
    private int point;
    private int select_point;
    private int fraction;
    private int denominator;
    private Rect unifiedXTextHigh;

    private ClickListern clickListern;

    /**
     * Character budget that setValue divides among the x labels.
     */
    private final int TEXTSIZENUM = 50;

    public ChartView(Context context) {
        this(context, null);
    }

    public ChartView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ChartView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The strings must be read before initPaint, which parses them into ints; a resource that
        // is not an integer makes Integer.parseInt throw NumberFormatException.
        str_point = getResources().getString(R.string.ana_linechart_point);
        str_select_point = getResources().getString(R.string.ana_linechart_select_point);
        str_fraction = getResources().getString(R.string.ana_linechart_fraction);
        str_denominator = getResources().getString(R.string.ana_linechart_denominator);
        // Attributes are read before the paints are built, so the paints pick up any widths, sizes
        // and colours overridden in the layout.
        init(context, attrs, defStyle);
        initPaint();
    }

    /**
     * 初始化画笔
     */
    private void initPaint() {
        xyPaint = new Paint();
        // 设置抗锯齿
        xyPaint.setAntiAlias(true);
        xyPaint.setStrokeWidth(xylinewidth);// 画线宽度
        // 画线尾部样式
        xyPaint.setStrokeCap(Paint.Cap.ROUND);
        // 画笔颜色
        xyPaint.setColor(xylinecolor);

        xyTextPaint = new Paint();
        // 设置抗锯齿
        xyTextPaint.setAntiAlias(true);
        xyTextPaint.setTextSize(ytextsize);
        // 画线尾部样式
        xyTextPaint.setStrokeCap(Paint.Cap.ROUND);
        // 画笔颜色
        xyTextPaint.setColor(ytextcolor);
        xyTextPaint.setStyle(Paint.Style.STROKE);

        textPaint = new Paint();
        // 设置抗锯齿
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(ytextsize);
        // 画线尾部样式
        textPaint.setStrokeCap(Paint.Cap.ROUND);
        // 画笔颜色
        textPaint.setColor(ytextcolor);
        textPaint.setStyle(Paint.Style.STROKE);

        linePaint = new Paint();
        // 设置抗锯齿
        linePaint.setAntiAlias(true);
        linePaint.setStrokeWidth(linechartwidth);// 画线宽度
        // 画线尾部样式
        linePaint.setStrokeCap(Paint.Cap.ROUND);
        // 画笔颜色
        linePaint.setColor(linecolor);
        linePaint.setStyle(Paint.Style.STROKE);

        linePaint1 = new Paint();
        // 设置抗锯齿
        linePaint1.setAntiAlias(true);
        linePaint1.setStrokeWidth(linechartwidth);// 画线宽度
        // 画线尾部样式
        linePaint1.setStrokeCap(Paint.Cap.ROUND);
        // 画笔颜色
        linePaint1.setColor(line1color);
        linePaint1.setStyle(Paint.Style.STROKE);

        point = Integer.parseInt(str_point);
        select_point = Integer.parseInt(str_select_point);
        fraction = Integer.parseInt(str_fraction);
        denominator = Integer.parseInt(str_denominator);
    }

    /**
     * 读取布局中设置的属性
     *
     * @param context
     * @param attrs
     * @param defStyle
     */
    private void init(Context context, AttributeSet attrs, int defStyle) {
        // The case labels are positions in the R.styleable.chartView array, not attribute ids;
        // each attribute falls back to the field's current value when unset.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.chartView, defStyle, 0);
        int n = a.getIndexCount();
        for (int i = 0; i < n; i++) {
            int attr = a.getIndex(i);
            switch (attr) {
                case 4:
                    linecolor = a.getColor(attr, linecolor);
                    break;
                case 2:
                    line1color = a.getColor(attr, line1color);
                    break;
                case 3:
                    // Dimensions come back in pixels and are cast to int, so fractional pixels are
                    // truncated.
                    linechartwidth = (int) a.getDimension(attr,
                            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, linechartwidth, getResources().getDisplayMetrics()));
                    break;
                case 0:
                    bgcolor = a.getColor(attr, bgcolor);
                    break;
                case 8:
                    xylinecolor = a.getColor(attr, xylinecolor);
                    break;
                case 9:
                    xylinewidth = (int) a.getDimension(attr,
                            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, xylinewidth, getResources().getDisplayMetrics()));
                    break;
                case 5:
                    xtextcolor = a.getColor(attr, xtextcolor);
                    break;
                case 7:
                    xtextsize = (int) a.getDimension(attr,
                            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, xtextsize, getResources().getDisplayMetrics()));
                    break;
                case 6:
                    xtextpaddingline = (int) a.getDimension(attr,
                            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, xtextpaddingline, getResources().getDisplayMetrics()));
                    break;
                case 10:
                    ytextcolor = a.getColor(attr, ytextcolor);
                    break;
                case 12:
                    ytextsize = (int) a.getDimension(attr,
                            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, ytextsize, getResources().getDisplayMetrics()));
                    break;
                case 11:
                    ytextpaddingline = (int) a.getDimension(attr,
                            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, ytextpaddingline, getResources().getDisplayMetrics()));
                    break;
                case 1:
                    isScroll = a.getBoolean(attr, isScroll);
                    break;
            }
        }
        a.recycle();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        width = getWidth();
        height = getHeight();
        // Divides 90% of the width into one more slot than there are labels. For example, width
        // 1000 and 4 labels give 180 px, so the points sit at xOri + 180, 360, 540 and 720.
        interval = width * 0.9f / (xValue.size() + 1);
        Rect textRect = getTextBounds("0000", textPaint);
        float ytexthigh = textRect.width();
        int padding = dpToPx(2);
        // Finds the widest y label; the y labels are drawn right-aligned against the axis, so the
        // axis has to clear the widest of them.
        for (int i = 0; i < yValue.size(); i++) {
            float temp = getTextBounds(yValue.get(i) + "", textPaint).width();
            if (temp > ytexthigh) {
                ytexthigh = temp;
            }
        }
        // The y axis sits right of the widest y label, which is never narrower than "0000", plus
        // padding, the y label padding and the axis width.
        xOri = (int) (padding + ytexthigh + ytextpaddingline + xylinewidth);
        xValueRect = getTextBounds("0000", textPaint);
        float xtexthigh = xValueRect.height();
        // Tracks the tallest x label to reserve room under the axis; xValueRect ends up as the
        // bounds of the widest label.
        for (int i = 0; i < xValue.size(); i++) {
            Rect rect = getTextBounds(xValue.get(i) + "", textPaint);
            if (rect.height() > xtexthigh) {
                xtexthigh = rect.height();
            }
            if (rect.width() > xValueRect.width()) {
                xValueRect = rect;
            }
        }
        // Places the x axis above the tallest x label, its padding and the axis width, measured up
        // from the bottom edge.
        yOri = (int) (height - padding - xtexthigh - xtextpaddingline - xylinewidth);

        xInit = interval + xOri;
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Nothing is drawn without x labels, which also keeps the series methods from reading
        // element 0 of an empty list.
        if (xValue.size() > 0) {
            // Sets xyTextPaint to the x text style before the shared height is measured; drawXY
            // later switches the same paint between the score, y and x styles, so this order
            // matters.
            unified();
            canvas.drawColor(bgcolor);
            // 画坐标轴
            drawXY(canvas);
            drawBrokenLineAndPoint(canvas);
        }
    }

    private void unified() {
        xyTextPaint.setColor(xtextcolor);
        xyTextPaint.setTextSize(xtextsize);
        // Measures fixed sample text so that every x label shares one baseline, whatever the
        // glyphs of each label.
        unifiedXTextHigh = getTextBounds("统一高度", xyTextPaint);
    }

    private void drawBrokenLineAndPoint(Canvas canvas) {
        // The series are drawn into an offscreen layer so the CLEAR below erases only line pixels
        // left of the y axis, not the background and axes already on the canvas.
        int sc = canvas.saveLayer(0, 0, width, height, null, Canvas.ALL_SAVE_FLAG);

        drawBrokenLine(canvas);
        drawBrokenPoint(canvas);
        drawBrokenLine1(canvas);
        drawBrokenPoint1(canvas);
        // 清除y轴左侧区域的折线
        linePaint.setStyle(Paint.Style.FILL);
        linePaint.setColor(bgcolor);
        // This leaves linePaint with FILL style, the background colour and no xfermode;
        // drawBrokenLine and drawBrokenPoint restore style and colour before their next use.
        linePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        RectF rectF = new RectF(0, 0, xOri, height);
        canvas.drawRect(rectF, linePaint);
        linePaint.setXfermode(null);
        canvas.restoreToCount(sc);
    }

    private void drawBrokenPoint(Canvas canvas) {
        float point_radius = dpToPx(point);
        float select_point_radius = dpToPx(select_point);
        for (int i = 0; i < xValue.size(); i++) {
            float x = xInit + (interval * i);
            // Maps a score linearly, with the last yValue at the top grid line (yOri * 0.1). For
            // example, yOri 500, a score of 60 and a last y value of 100 give 500 - 500 * 0.9 * 60
            // / 100 = 230.
            float y = (float) (yOri - yOri * 0.9f * studyAnaItemList.get(i).getAverageScore() / yValue.get(yValue.size() - 1));
            // The highlight circle is drawn first, so the normal point is painted on top of it.
            if (i == (selectaveIndex - 1)) {
                linePaint.setStyle(Paint.Style.FILL);
                linePaint.setColor(0xffffc768);
                canvas.drawCircle(x, y, select_point_radius, linePaint);
            }
            linePaint.setStyle(Paint.Style.FILL);
            linePaint.setColor(linecolor);
            canvas.drawCircle(x, y, point_radius, linePaint);
        }
    }

    private void drawBrokenPoint1(Canvas canvas) {
        float point_radius = dpToPx(point);
        float select_point_radius = dpToPx(select_point);
        for (int i = 0; i < xValue.size(); i++) {
            float x = xInit + (interval * i);
            // The own-score series uses the same mapping as the average series, so both share one
            // scale.
            float y = (float) (yOri - yOri * 0.9f * studyAnaItemList.get(i).getMyScore() / yValue.get(yValue.size() - 1));
            if (i == (selectIndex - 1)) {
                linePaint1.setStyle(Paint.Style.FILL);
                linePaint1.setColor(0xffd0f3f2);
                canvas.drawCircle(x, y, select_point_radius, linePaint1);
            }
            linePaint1.setStyle(Paint.Style.FILL);
            linePaint1.setColor(line1color);
            canvas.drawCircle(x, y, point_radius, linePaint1);
        }
    }

    private void drawBrokenLine(Canvas canvas) {
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setColor(linecolor);
        Path path = new Path();
        float x = xInit + (interval * 0);
        // The path starts at item 0 and then joins each later item in x order; studyAnaItemList
        // needs at least as many items as xValue.
        float y = (float) (yOri - yOri * 0.9f * studyAnaItemList.get(0).getAverageScore() / yValue.get(yValue.size() - 1));
        path.moveTo(x, y);
        for (int i = 1; i < xValue.size(); i++) {
            x = xInit + (interval * i);
            y = (float) (yOri - yOri * 0.9f * studyAnaItemList.get(i).getAverageScore() / yValue.get(yValue.size() - 1));
            path.lineTo(x, y);
        }
        canvas.drawPath(path, linePaint);
    }

    private void drawBrokenLine1(Canvas canvas) {
        linePaint1.setStyle(Paint.Style.STROKE);
        linePaint1.setColor(line1color);
        Path path = new Path();
        float x = xInit + (interval * 0);
        float y = (float) (yOri - yOri * 0.9f * studyAnaItemList.get(0).getMyScore() / yValue.get(yValue.size() - 1));
        path.moveTo(x, y);
        for (int i = 1; i < xValue.size(); i++) {
            x = xInit + (interval * i);
            y = (float) (yOri - yOri * 0.9f * studyAnaItemList.get(i).getMyScore() / yValue.get(yValue.size() - 1));
            path.lineTo(x, y);
        }
        canvas.drawPath(path, linePaint1);
    }

    private void drawXY(Canvas canvas) {
        // The vertical axis runs from the top grid line at 10% of yOri down to the x axis, shifted
        // by half the stroke so it sits left of xOri.
        canvas.drawLine(xOri - xylinewidth / 2, 0 + yOri * 0.1f, xOri - xylinewidth / 2, yOri, xyPaint);
        // Evenly spaces the y labels so the last one lands at yOri * 0.1, the top used by the
        // point mapping; a single y value makes this a division by zero in float.
        float remainder = yOri * 0.9f / (yValue.size() - 1);
        String scorename = "分数";
        Rect rect = getTextBounds(scorename, xyTextPaint);
        xyTextPaint.setColor(scorecolor);
        // The "分数" caption is placed five grid steps above the axis, with fixed pixel offsets.
        canvas.drawText(scorename, 0, scorename.length(), xOri - xylinewidth - ytextpaddingline - rect.width() + 55, yOri - 5 * remainder - 30, xyTextPaint);
        xyTextPaint.setColor(ytextcolor);
        xyTextPaint.setTextSize(ytextsize);
        for (int i = 0; i < yValue.size(); i++) {
            // Horizontal grid line and right-aligned label for each y value, bottom to top; the
            // label is shifted down half its height so it centres on the line.
            canvas.drawLine(xOri, yOri - i * remainder + xylinewidth / 2, xOri + width * 0.9f, yOri - i * remainder + xylinewidth / 2, xyPaint);
            String text = yValue.get(i) + "";
            rect = getTextBounds(text, xyTextPaint);
            canvas.drawText(text, 0, text.length(), xOri - xylinewidth - ytextpaddingline - rect.width(), yOri - i * remainder + rect.height() / 2, xyTextPaint);
        }
        canvas.drawLine(xOri, yOri + xylinewidth / 2, width * 0.9f, yOri + xylinewidth / 2, xyPaint);

        xyPaint.setStyle(Paint.Style.STROKE);
        xyTextPaint.setColor(xtextcolor);
        xyTextPaint.setTextSize(xtextsize);
        for (int i = 0; i < xValue.size(); i++) {
            float x = xInit + (interval * i);
            if (x >= xOri) {
                // Vertical grid line at each data column, running from the x axis up to the top
                // grid line.
                canvas.drawLine(x, yOri, x, (int) (yOri * 0.1f), xyPaint);
                String text = ((xValue.get(i) == null) ? "" : xValue.get(i));
                // 超长的x轴文字截断
                if (text.length() > textSize) {
                    text = text.substring(0, textSize) + "...";
                }
                Rect tempRect = getTextBounds(text, xyTextPaint);
                // The label is centred on its column, and its baseline sits below the axis by the
                // shared sample-text height.
                canvas.drawText(text, 0, text.length(), x - tempRect.width() / 2, yOri + xylinewidth + xtextpaddingline + unifiedXTextHigh.height(), xyTextPaint);
            }
            // Right border of the plot area, 90% of the width past the y axis.
            canvas.drawLine(xOri + width * 0.9f, 0 + yOri * 0.1f, xOri + width * 0.9f, yOri, xyPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A press removes whatever view the listener has shown; this dereferences
                // clickListern, so a touch before setClickListern throws NullPointerException.
                clickListern.removeView();
                break;
            case MotionEvent.ACTION_UP:
                clickAction(event);
                break;
        }
        // Consuming every event, ACTION_DOWN included, is what makes the view receive the matching
        // ACTION_UP.
        return true;
    }


    private void clickAction(MotionEvent event) {
        int addwidth = dpToPx(15);
        // This is integer division before the multiply. For example, a height of 500 with
        // denominator 3 and fraction 1 gives 166, and a hit point above y 166 goes to addTopView
        // while the others go to addButtonView.
        float minheigh = height / denominator * fraction;
        float eventx = event.getX();
        float eventy = event.getY();
        for (int i = 0; i < xValue.size(); i++) {
            float x = xInit + (interval * i);
            float y = (float) (yOri - yOri * 0.9f * studyAnaItemList.get(i).getMyScore() / yValue.get(yValue.size() - 1));
            // The own-score dot is tested first, in a square 15 dp either side of it, so it wins
            // when it overlaps the average dot.
            if (eventx >= x - addwidth && eventx <= x + addwidth) {
                if (eventy >= y - addwidth && eventy <= y + addwidth) {
                    if (y < minheigh) {
                        clickListern.addTopView((int) x, (int) y, i);
                    } else {
                        clickListern.addButtonView((int) x, (int) y, i);
                    }
                    // Selecting one series clears the other, so at most one highlight circle is
                    // drawn.
                    selectIndex = i + 1;
                    selectaveIndex = -1;
                    invalidate();
                    break;
                }
                // The average dot is tested only when the touch is already within the column's x
                // range and the own-score dot was missed.
                y = (float) (yOri - yOri * 0.9f * studyAnaItemList.get(i).getAverageScore() / yValue.get(yValue.size() - 1));
                if (eventx >= x - addwidth && eventx <= x + addwidth) {
                    if (eventy >= y - addwidth && eventy <= y + addwidth) {
                        if (y < minheigh) {
                            clickListern.addTopView((int) x, (int) y, i);
                        } else {
                            clickListern.addButtonView((int) x, (int) y, i);
                        }
                        selectaveIndex = i + 1;
                        selectIndex = -1;
                        invalidate();
                        break;
                    }
                }
            }
        }
    }

    public int getSelectIndex() {
        return selectIndex;
    }

    /**
     * Expects the 1-based convention; -1 clears the highlight.
     */
    public void setSelectIndex(int selectIndex) {
        this.selectIndex = selectIndex;
        invalidate();
    }

    public ArrayList<StudyAnaItemBean> getStudyAnaItemList() {
        return studyAnaItemList;
    }

    /**
     * Replaces the list without redrawing or relaying out, so the change shows on the next draw.
     */
    public void setStudyAnaItemList(ArrayList<StudyAnaItemBean> studyAnaItemList) {
        this.studyAnaItemList = studyAnaItemList;
    }

    public void setValue(ArrayList<StudyAnaItemBean> studyAnaItemList, List<String> xValue, List<Integer> yValue) {
        this.studyAnaItemList = studyAnaItemList;
        this.xValue = xValue;
        this.yValue = yValue;
        // Caps the per-label character limit at 20. For example, 2 labels give 50 / 2 = 25, which
        // is capped to 20, and 5 labels give 10. An empty xValue throws ArithmeticException here.
        textSize = TEXTSIZENUM / xValue.size() <= 20 ? TEXTSIZENUM / xValue.size() : 20;
        // The spacing and the origins depend on the values, so they are laid out again.
        requestLayout();
        invalidate();
    }


    /**
     * Returns a new Rect on each call with the tight bounds of the text in the given paint.
     */
    private Rect getTextBounds(String text, Paint paint) {
        Rect rect = new Rect();
        paint.getTextBounds(text, 0, text.length(), rect);
        return rect;
    }

    private int dpToPx(int dp) {
        float fontScale = getContext().getResources().getDisplayMetrics().density;
        // Rounds half away from zero. For example, at density 2.75, 1 dp gives 2.75 + 0.5 = 3.25,
        // which truncates to 3.
        return (int) (dp * fontScale + (dp >= 0 ? 0.5f : -0.5f));
    }

    private int spToPx(int sp) {
        // Uses scaledDensity, so the result follows the user's font scale as well as screen
        // density.
        float fontScale = getContext().getResources().getDisplayMetrics().scaledDensity;
        return (int) (sp * fontScale + (sp >= 0 ? 0.5f : -0.5f));
    }

    /**
     * Receives the tapped point's pixel position and its 0-based item index, and is told to remove
     * its view on every press.
     */
    public interface ClickListern {
        public void addTopView(int x, int y, int index);

        public void addButtonView(int x, int y, int index);

        public void removeView();
    }

    public void setClickListern(ClickListern listern) {
        clickListern = listern;
    }

}
