/*
 * Draws up to two polylines over a labelled grid, and reports taps on their points to a listener.
 * Callers pass data through setValue, which stores the lists and asks for layout. onLayout then
 * works out the axis origin (xOri, yOri), the column spacing and the first column's x from the
 * view size and the label sizes. onDraw paints the background, the grid and the labels, then both
 * lines inside an offscreen layer. Drawing and hit-testing map each value to y with the same
 * formula, so tap targets sit on the dots that are shown.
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
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import cn.com.melvonex.ebook.R;
import cn.com.melvonex.ebook.common.util.UIUtils;

import java.util.ArrayList;
import java.util.List;

public class LineChartView extends View {
    /**
     * All dimension defaults below are turned into pixels by field initializers; these run after
     * the super constructor, so getContext() is already available to dpToPx and spToPx.
     */
    private int xylinecolor = 0x2034343A;//x轴y轴颜色
    private int xylinewidth = dpToPx(1);//x轴y轴宽度
    private int linechartwidth = dpToPx(1);//折线大小
    private int xtextcolor = 0xff777777;//x轴字体颜色
    private int xtextsize = spToPx(12);//x轴字体大小
    private int ytextcolor = 0xff777777;//y字体颜色
    private int ytextsize = spToPx(12);//y字体大小
    private int linecolor = 0xff02BBB7;//线的颜色
    private int line1color = 0xffCC23D3;//线的颜色
    /**
     * This is only a starting value; onLayout replaces it with 90% of the view width divided by
     * (number of x values + 1).
     */
    private float interval = dpToPx(50);//间隔 也可以是总宽度除以总个数
    private int bgcolor = 0xffffffff;//背景颜色
    private int scorecolor = 0xff999999;//分数 提示 颜色
    private boolean isScroll = false;//默认不能滑动
    private float xtextpaddingline = dpToPx(18);//x数字距离直线的padding
    private float ytextpaddingline = dpToPx(24);//y数字距离直线的padding

    private Rect xValueRect;//x轴数据 最大的矩形
    private List<String> xValue = new ArrayList<>();//x坐标数据
    private List<Integer> yValue = new ArrayList<>();//y坐标数据
    private int YMax;

    /**
     * Values are in the same units as YMax. The list is indexed by column, so it needs at least as
     * many entries as xValue has. It is drawn in linecolor and highlighted through selectaveIndex.
     */
    private List<Float> line1 = new ArrayList<>();//请百分比,假如X坐标为3,7分=21分
    /**
     * Drawn in line1color and highlighted through selectIndex. When empty, only the first line is
     * drawn and hit-tested.
     */
    private List<Float> line2 = new ArrayList<>();
    private int width;//能用的宽度总和
    private int point;
    private int select_point;
    private int fraction;
    private int denominator;
    private int height;//能用的高度总和

    //x轴不用第一个点
    private float xInit;//初始坐标x

    /**
     * Holds a 1-based column of the second line (line2), or -1 for no selection; drawing compares
     * it against i + 1.
     */
    private int selectIndex = -1;//选中的标志位
    /**
     * Same as selectIndex, but for the first line (line1). clickAction sets one of the two and
     * resets the other to -1.
     */
    private int selectaveIndex = -1;//选中的标志位
    /**
     * Pixel x of the vertical axis; everything left of it is cleared after the lines are drawn.
     */
    private int xOri;
    /**
     * Pixel y of the horizontal axis. A value of 0 (or YMax when not positive) maps here, and the
     * opposite end maps to 10% of yOri.
     */
    private int yOri;
    private Paint xyPaint;
    private Paint xyTextPaint;
    private Paint textPaint;
    private Paint linePaint;
    private Paint linePaint1;
    /**
     * Character budget that setValue shares among the x labels.
     */
    private final int TEXTSIZENUM = 50;
    /**
     * Largest number of characters an x label may show before it is cut and given "...".
     */
    private int textSize;
    private Rect unifiedXTextHigh;//统一X文字高度
    /**
     * When false, the y scale is flipped, so YMax maps to the axis and 0 maps to the top.
     */
    private boolean isYPositive = true;
    private String str_point, str_select_point, str_fraction, str_denominator;

    public LineChartView(Context context) {
        this(context, null);
    }

    public LineChartView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LineChartView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The strings are loaded before initPaint, because initPaint parses two of them as
        // integers.
        str_point = getResources().getString(R.string.ana_linechart_point);
        str_select_point = getResources().getString(R.string.ana_linechart_select_point);
        str_fraction = getResources().getString(R.string.ana_linechart_fraction);
        str_denominator = getResources().getString(R.string.ana_linechart_denominator);
        // Attribute values are read first, so the paints created next pick up any overridden
        // colours and sizes.
        init(context, attrs, defStyleAttr);
        initPaint();
    }

    private void initPaint() {
        xyPaint = new Paint();
        xyPaint.setAntiAlias(true);
        xyPaint.setStrokeWidth(xylinewidth);
        xyPaint.setStrokeCap(Paint.Cap.ROUND);
        xyPaint.setColor(xylinecolor);

        xyTextPaint = new Paint();
        xyTextPaint.setAntiAlias(true);
        // Its size and colour are switched between the y-label and x-label settings inside unified
        // and drawXY.
        xyTextPaint.setTextSize(ytextsize);
        xyTextPaint.setStrokeCap(Paint.Cap.ROUND);
        xyTextPaint.setColor(ytextcolor);
        xyTextPaint.setStyle(Paint.Style.STROKE);

        // In the shown code this paint is only used to measure label sizes in onLayout.
        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(ytextsize);
        textPaint.setStrokeCap(Paint.Cap.ROUND);
        textPaint.setColor(ytextcolor);
        textPaint.setStyle(Paint.Style.STROKE);

        linePaint = new Paint();
        linePaint.setAntiAlias(true);
        linePaint.setStrokeWidth(linechartwidth);
        linePaint.setStrokeCap(Paint.Cap.ROUND);
        linePaint.setColor(linecolor);
        linePaint.setStyle(Paint.Style.STROKE);

        linePaint1 = new Paint();
        linePaint1.setAntiAlias(true);
        linePaint1.setStrokeWidth(linechartwidth);
        linePaint1.setStrokeCap(Paint.Cap.ROUND);
        linePaint1.setColor(line1color);
        linePaint1.setStyle(Paint.Style.STROKE);


        //没有赋值 就用默认值
        point = Integer.parseInt(str_point);
        select_point = Integer.parseInt(str_select_point);
        // onLayout does not use these; clickAction uses them to set the band height that picks
        // between a top and a bottom popup.
        fraction = 7;
        denominator = 20;
    }

    /**
     * 初始化数据
     *
     * @param context
     * @param attrs
     * @param defStyleAttr
     */
    private void init(Context context, AttributeSet attrs, int defStyleAttr) {
        // getIndex yields positions within the chartView styleable array, so the case labels 0 to
        // 12 are those positions, not resource ids.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.chartView, defStyleAttr, 0);
        int indexCount = ta.getIndexCount();
        for (int i = 0; i < indexCount; i++) {
            int attr = ta.getIndex(i);
            switch (attr) {
                case 0://背景颜色
                    bgcolor = ta.getColor(attr, bgcolor);
                    break;
                case 1://是否能滑动
                    isScroll = ta.getBoolean(attr, isScroll);
                    break;
                case 2://默认线颜色
                    // This colour is the one used for the second data line (line2).
                    line1color = ta.getColor(attr, line1color);
                    break;
                case 3://折线宽度
                    // getDimension returns pixels. The fallback is passed through COMPLEX_UNIT_PX,
                    // which leaves the pixel default as it is.
                    linechartwidth = (int) ta.getDimension(attr, TypedValue
                            .applyDimension(TypedValue.COMPLEX_UNIT_PX, linechartwidth, getResources().getDisplayMetrics()));
                    break;
                case 4://默认线颜色
                    // This colour is the one used for the first data line (line1).
                    linecolor = ta.getColor(attr, linecolor);
                    break;
                case 5://x轴字体颜色
                    xtextcolor = ta.getColor(attr, xtextcolor);
                    break;
                case 6://x字体和线的距离
                    xtextpaddingline = (int) ta.getDimension(attr, TypedValue
                            .applyDimension(TypedValue.COMPLEX_UNIT_PX, xtextpaddingline, getResources().getDisplayMetrics()));
                    break;
                case 7://x字体大小
                    xtextsize = (int) ta.getDimension(attr, TypedValue
                            .applyDimension(TypedValue.COMPLEX_UNIT_PX, xtextsize, getResources().getDisplayMetrics()));
                    break;
                case 8://x轴y轴默认颜色1
                    xylinecolor = ta.getColor(attr, xylinecolor);
                    break;
                case 9://x轴y轴宽度
                    xylinewidth = (int) ta.getDimension(attr, TypedValue
                            .applyDimension(TypedValue.COMPLEX_UNIT_PX, xylinewidth, getResources().getDisplayMetrics()));
                    break;
                case 10://y轴字体颜色
                    ytextcolor = ta.getColor(attr, ytextcolor);
                    break;
                case 11://y字体和线的距离
                    ytextpaddingline = (int) ta.getDimension(attr, TypedValue
                            .applyDimension(TypedValue.COMPLEX_UNIT_PX, ytextpaddingline, getResources().getDisplayMetrics()));
                    break;
                case 12://y字体大小
                    ytextsize = (int) ta.getDimension(attr, TypedValue
                            .applyDimension(TypedValue.COMPLEX_UNIT_PX, ytextsize, getResources().getDisplayMetrics()));
                    break;
                default:
                    break;
            }
        }
        // The TypedArray must be recycled once all attributes are read.
        ta.recycle();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // These values are recomputed on layout, which setValue asks for. For example, width 1000
        // with 4 x values gives interval 900 / 5 = 180, and the first point sits 180 px right of
        // xOri.
        width = getWidth();
        height = getHeight();
        //平均间隔
        interval = (float) width * 0.9f / (xValue.size() + 1);
        //最大的一个y坐标位置
        float textYWdith = getTextBounds("0000", textPaint).width();
        // The label column is as wide as the widest y label, but never narrower than "0000", so
        // short labels still leave a fixed margin.
        for (int i = 0; i < yValue.size(); i++) {
            float temp = getTextBounds(yValue.get(i) + "", textPaint).width();
            if (temp > textYWdith) {
                textYWdith = temp;
            }
        }
        // A 2 dp margin keeps labels off the view's edge on both axes.
        int t = dpToPx(2);//矫正数据
        //x原点和y原点计算
        xOri = (int) (t + textYWdith + ytextpaddingline + xylinewidth);

        float xhigh = 0;
        xValueRect = getTextBounds("0000", textPaint);
        xhigh = xValueRect.height();
        // The tallest x label sets how much room sits below the axis. This pass also keeps the
        // widest label's bounds in xValueRect.
        for (int i = 0; i < xValue.size(); i++) {
            Rect rect = getTextBounds(xValue.get(i) + "", textPaint);
            if (rect.height() > xhigh) {
                xhigh = rect.height();
            }
            if (rect.width() > xValueRect.width()) {
                xValueRect = rect;
            }
        }
        // For example, height 800, margin 3, tallest label 30, padding 50 and axis width 3 give
        // yOri = 714.
        yOri = (int) (height - t - xhigh - xtextpaddingline - xylinewidth);
        // Column 0 sits one interval to the right of the y axis, so no point lands on the axis
        // itself.
        xInit = interval + xOri;
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // With no x values nothing is painted, not even the background.
        if (xValue.size() > 0) {
            // This must run before drawXY, which reads unifiedXTextHigh to place the x labels.
            unified();
            canvas.drawColor(bgcolor);
            drawXY(canvas);
            drawBrokenLineAndPoint(canvas);
        }
    }

    /**
     * 统一
     */
    private void unified() {
        xyTextPaint.setColor(xtextcolor);
        xyTextPaint.setTextSize(xtextsize);
        // One fixed CJK sample sets a single text height, so every x label sits on the same
        // baseline whatever its own glyphs are.
        unifiedXTextHigh = getTextBounds("统一高度", xyTextPaint);
    }

    /**
     * 绘制折线和点
     *
     * @param canvas
     */
    private void drawBrokenLineAndPoint(Canvas canvas) {
        // The lines go into an offscreen layer, so the CLEAR below erases only line pixels left of
        // xOri; the axis labels drawn earlier on the canvas stay.
        int layerId = canvas.saveLayer(0, 0, width, height, null, Canvas.ALL_SAVE_FLAG);
        if (line1.size() > 0) {
            drawBrokenLine(canvas);
            drawBrokenPoint(canvas);
        }
        if (line2.size() > 0) {
            drawBrokenLine1(canvas);
            drawBrokenPoint1(canvas);
        }
        //清除x轴左边的图片
        linePaint.setStyle(Paint.Style.FILL);
        linePaint.setColor(bgcolor);
        // CLEAR zeroes the destination whatever the paint colour is. The xfermode is then removed
        // so later uses of linePaint draw normally.
        linePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        RectF r3 = new RectF(0, 0, xOri, height);
        canvas.drawRect(r3, linePaint);
        linePaint.setXfermode(null);
        // Drops the layer and composites it onto the canvas.
        canvas.restoreToCount(layerId);
    }

    /**
     * 绘制折线点
     *
     * @param canvas
     */
    private void drawBrokenPoint(Canvas canvas) {
        // The radii are converted each frame; point and select_point come from string resources as
        // dp.
        float real_point = dpToPx(point);
        float select_radius = dpToPx(select_point);
        for (int i = 0; i < xValue.size(); i++) {
            float x = (xInit + interval * i);
            float scorey;
            if (isYPositive) {
                // For example, yOri 500, YMax 100 and a value of 50 give 500 - 50 * 450 / 100 =
                // 275. In the flipped branch, a value of 20 gives 500 - 80 * 4.5 = 140.
                scorey = yOri - line1.get(i) * (yOri * 0.9f) / YMax;
            } else {
                scorey = yOri - (YMax - line1.get(i)) * (yOri * 0.9f) / YMax;
            }
            // The halo is drawn first with the larger radius, so the normal dot is painted on top
            // of it.
            if (i == selectaveIndex - 1) {
                linePaint.setStyle(Paint.Style.FILL);
                linePaint.setColor(0xFFFFC768);
                canvas.drawCircle(x, (scorey), select_radius, linePaint);
            }
            // The style and colour are set again on every pass because the halo step changed them.
            linePaint.setStyle(Paint.Style.FILL);
            linePaint.setColor(linecolor);
            canvas.drawCircle(x, (scorey), real_point, linePaint);
        }
    }
    /**
     * Same as drawBrokenPoint, but for line2, with linePaint1 and selectIndex.
     */
    private void drawBrokenPoint1(Canvas canvas) {
        float real_point = dpToPx(point);
        float select_radius = dpToPx(select_point);
        for (int i = 0; i < xValue.size(); i++) {
            float x = (xInit + interval * i);
            float scorey;
            if (isYPositive) {
                scorey = yOri - line2.get(i) * (yOri * 0.9f) / YMax;
            }else {
                scorey = yOri - (YMax - line2.get(i)) * (yOri * 0.9f) / YMax;
            }
            if (i == selectIndex - 1) {
                linePaint1.setStyle(Paint.Style.FILL);
                linePaint1.setColor(0xFFD0F3F2);
                canvas.drawCircle(x, scorey, select_radius, linePaint1);
            }
            linePaint1.setStyle(Paint.Style.FILL);
            linePaint1.setColor(line1color);
            canvas.drawCircle(x, scorey, real_point, linePaint1);
        }
    }
    /**
     * 绘制折线
     *
     * @param canvas
     */
    private void drawBrokenLine(Canvas canvas) {
        // The style and colour are set again here because drawBrokenLineAndPoint leaves linePaint
        // in FILL with bgcolor after its clearing pass.
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setColor(linecolor);
        Path path = new Path();
        float x = xInit + (interval) * 0;
        float scorey;
        if (isYPositive) {
            scorey = yOri - line1.get(0) * (yOri * 0.9f) / YMax;
        }else {
            scorey = yOri - (YMax - line1.get(0)) * (yOri * 0.9f) / YMax;
        }
        // The path starts at column 0 and joins each later column in order, so a single value
        // gives a path with no segment.
        path.moveTo(x, (scorey));
        for (int i = 1; i < xValue.size(); i++) {
            x = xInit + (interval) * i;
            if (isYPositive) {
                scorey = yOri - line1.get(i) * (yOri * 0.9f) / YMax;
            }else {
                scorey = yOri - (YMax - line1.get(i)) * (yOri * 0.9f) / YMax;
            }
            path.lineTo(x, (scorey));
        }
        canvas.drawPath(path, linePaint);
    }
    /**
     * 绘制折线
     *
     * @param canvas
     */
    private void drawBrokenLine1(Canvas canvas) {
        // Same as drawBrokenLine, but for line2, so it reads line2 and uses linePaint1 and
        // line1color.
        linePaint1.setStyle(Paint.Style.STROKE);
        linePaint1.setColor(line1color);
        Path path = new Path();
        float x = xInit + (interval) * 0;
        float scorey;
        if (isYPositive) {
            scorey = yOri - line2.get(0) * (yOri * 0.9f) / YMax;
        }else {
            scorey = yOri - (YMax - line2.get(0)) * (yOri * 0.9f) / YMax;
        }
        path.moveTo(x, scorey);
        for (int i = 1; i < xValue.size(); i++) {
            x = xInit + (interval) * i;
            if (isYPositive) {
                scorey = yOri - line2.get(i) * (yOri * 0.9f) / YMax;
            }else {
                scorey = yOri - (YMax - line2.get(i)) * (yOri * 0.9f) / YMax;
            }
            path.lineTo(x, (scorey));
        }
        canvas.drawPath(path, linePaint1);
    }

    /**
     * 绘制坐标点
     *
     * @param canvas
     */
    private void drawXY(Canvas canvas) {
        //        竖线y  x轴到y轴的距离 同时加上xy轴的宽度的一半
        canvas.drawLine(xOri - xylinewidth / 2, 0 + yOri * 0.1f, xOri - xylinewidth / 2, yOri, xyPaint);
        //每个y佔的数值 y最大为yValue[yValue.length-1]
        float yFen = yOri * 0.9f / (yValue.size() - 1);
        //分数 提示
        String text = "";
        Rect rect = getTextBounds(text, xyTextPaint);
        xyTextPaint.setColor(scorecolor);
        canvas.drawText(text, 0, text.length(), xOri - xylinewidth - ytextpaddingline - rect.width() + 55, yOri - 5 * yFen - 30, xyTextPaint);
        // The paint goes back to the y-label style, since unified left it set to the x-label
        // colour and size.
        xyTextPaint.setColor(ytextcolor);
        xyTextPaint.setTextSize(ytextsize);

        //横线 上面的大
        for (int i = 0; i < yValue.size(); i++) {
            //    从y轴的x+1 * yFen 到x轴长度  减去一半xy宽度
            canvas.drawLine(xOri, yOri - i * yFen + xylinewidth / 2, xOri + width * 0.9f, yOri - i * yFen + xylinewidth / 2, xyPaint);
            // Each label is right-aligned to the gap before the axis. Half its height is added to
            // the baseline so the text is centred on its grid line.
            String text1 = yValue.get(i) + "";
            Rect rect1 = getTextBounds(text1, xyTextPaint);
            canvas.drawText(text1, 0, text1.length(), xOri - xylinewidth - ytextpaddingline - rect1.width(), yOri - i * yFen + rect1.height() / 2, xyTextPaint);
        }
        //x横线 前面是文本
        canvas.drawLine(xOri, yOri + xylinewidth / 2, width * 0.9f, yOri + xylinewidth / 2, xyPaint);
        //x竖线
        xyPaint.setStyle(Paint.Style.STROKE);
        // The switch to the x-label style comes after all y labels, because the same paint is used
        // for both.
        xyTextPaint.setColor(xtextcolor);
        xyTextPaint.setTextSize(xtextsize);
        for (int i = 0; i < xValue.size(); i++) {
            float x = xInit + interval * i;
            // Only columns at or to the right of the y axis get a vertical grid line and a label.
            if (x >= xOri) {
                /** 绘制x点坐标*/
                canvas.drawLine(x, yOri, x, (int) (0 + 0.1f * yOri), xyPaint);
                String text2;//x点的值
                if (xValue.get(i) == null) {
                    text2 = "";
                } else {
                    text2=xValue.get(i);
                }
                //超出长度的文字用省略号代替
                if (text2.length() > textSize) {
                    text2 = text2.substring(0, textSize) + "...";
                }
                Rect rect2 = getTextBounds(text2, xyTextPaint);
                // The label is centred on its column. Its baseline is placed the padding plus the
                // shared height below the axis.
                canvas.drawText(text2, 0, text2.length(), x - rect2.width() / 2, yOri + xylinewidth + xtextpaddingline + unifiedXTextHigh.height(), xyTextPaint);
            }
        }
        //x竖线 后面是绘制网格和文本
        canvas.drawLine(xOri + width * 0.9f, 0 + yOri * 0.1f, xOri + width * 0.9f, yOri, xyPaint);
    }
    /**
     * 可能会弹出框的处理
     *
     * @param event
     * @return
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                clickAction(event);
                break;
            default:
                break;
        }
        // Returning true for every action keeps the gesture stream coming to this view, so the
        // ACTION_UP needed for selection is delivered.
        return true;
    }

    /**
     * 点击事件
     *
     * @param event
     */
    private void clickAction(MotionEvent event) {
        int radius = dpToPx(15);
        // Integer division comes first. For example, height 1000, denominator 20 and fraction 7
        // give 50 * 7 = 350 px, and points above that y get a top popup.
        float minheigh = (height / denominator) * fraction;
        //点击位置 xy
        float onClickX = event.getX(), onClickY = event.getY();
        // The view's position in its parent is added to the point offset, so the listener gets
        // coordinates in the parent.
        float left = getLeft(),top = getTop();
        Log.i("oywf",getLeft() + " " + UIUtils.dip2px(getContext(), 48f) + " " + getTop() + " " + UIUtils.dip2px(getContext(), 148f));
        //选中点的x坐标
        for (int i = 0; i < xValue.size(); i++) {
            float x = xInit + i * interval;
            float scorey;
                // In each column line2 is tested before line1, so where the two dots overlap the
                // tap selects line2.
                if (line2.size() > 0) {
                    if (isYPositive) {
                        scorey = yOri - line2.get(i) * (yOri * 0.9f) / YMax;
                    }else {
                        scorey = yOri - (YMax - line2.get(i)) * (yOri * 0.9f) / YMax;
                    }
                    // The hit box is a square of 15 dp on each side of the dot's centre.
                    // setClickListern must have been called before a tap lands on a dot, because
                    // the listener is used without a check.
                    if (onClickX >= x - radius && onClickX <= x + radius && onClickY >= scorey - radius && onClickY <= scorey + radius) {
                        clickListern.removeView();
                        //最高分的小于 折线的y轴 绘制弹出框 否则正常绘制
                        if (scorey < minheigh) {
                            clickListern.addTopView((int) (left + x), (int) (top + scorey), i);
                        } else {
                            clickListern.addButtonView((int) (left +x), (int) (top + scorey), i);
                        }
                        // The index is stored 1-based to match how drawBrokenPoint1 compares. The
                        // other line's selection is cleared and the view redrawn.
                        selectIndex = i + 1;
                        selectaveIndex = -1;
                        invalidate();
                        // Returns at the first hit, so only one point is selected per tap.
                        return;
                    }
                }
            if (line1.size() > 0) {
                if (isYPositive) {
                    scorey = yOri - line1.get(i) * (yOri * 0.9f) / YMax;
                }else {
                    scorey = yOri - (YMax - line1.get(i)) * (yOri * 0.9f) / YMax;
                }
                if (onClickX >= x - radius && onClickX <= x + radius && onClickY >= scorey - radius && onClickY <= scorey + radius) {
                    clickListern.removeView();
                    //最高分的小于 折线的y轴 绘制弹出框 否则正常绘制
                    if (scorey < minheigh) {
                        clickListern.addTopView((int) (left + x), (int) (top + scorey), i);
                    } else {
                        clickListern.addButtonView((int) (left + x), (int) (top + scorey), i);
                    }
                    // Marks the line1 dot for drawBrokenPoint and clears any line2 selection.
                    selectaveIndex = i + 1;
                    selectIndex = -1;
                    invalidate();
                    return;
                }
            }
        }
    }
    /**
     * Returns the 1-based selected column of line2, or -1.
     */
    public int getSelectIndex() {
        return selectIndex;
    }

    /**
     * Expects a 1-based column (or -1 for none) and redraws so the line2 halo moves.
     */
    public void setSelectIndex(int selectIndex) {
        this.selectIndex = selectIndex;
        invalidate();
    }

    /**
     * 设置数据
     *
     * @param line1  线1数据
     * @param line2  线个2数据
     * @param xValue x坐标值
     * @param yValue y坐标值
     */
    public void setValue(List<Float> line1, List<Float> line2, List<String> xValue, List<Integer> yValue, int YMax, boolean ispositive) {
        // The lists are stored by reference, so later changes by the caller show up on the next
        // layout and draw.
        this.line1 = line1;
        this.line2 = line2;
        this.xValue = xValue;
        this.yValue = yValue;
        this.YMax = YMax;
        this.isYPositive=ispositive;
        //x轴文字最多显示的字符数: 50/数据个数, 最大20
        textSize = xValue.isEmpty() ? 20 : (TEXTSIZENUM / xValue.size() <= 20 ? TEXTSIZENUM / xValue.size() : 20);
        // A new layout is needed because the spacing and axis origin depend on the number and size
        // of the labels.
        requestLayout();
        invalidate();
    }

    /**
     * 只有一条线
     * @param line1
     * @param xValue
     * @param yValue
     * @param YMax
     * @param ispositive
     */
    public void setValue(List<Float> line1,  List<String> xValue, List<Integer> yValue, int YMax, boolean ispositive) {
        // A second line from an earlier two-line call is dropped.
        this.line1 = line1;
        this.line2 = new ArrayList<>();
        this.xValue = xValue;
        this.yValue = yValue;
        this.YMax = YMax;
        this.isYPositive=ispositive;
        //x轴文字最多显示的字符数: 50/数据个数, 最大20
        textSize = xValue.isEmpty() ? 20 : (TEXTSIZENUM / xValue.size() <= 20 ? TEXTSIZENUM / xValue.size() : 20);
        requestLayout();
        invalidate();
    }
    /**
     * 获得文本的宽高
     *
     * @param text
     * @param paint
     * @return
     */
    private Rect getTextBounds(String text, Paint paint) {
        Rect rect = new Rect();
        // Returns tight glyph bounds, which can differ from advance width or line height.
        paint.getTextBounds(text, 0, text.length(), rect);
        return rect;
    }

    /**
     * dp装px
     *
     * @param dp
     * @return
     */
    private int dpToPx(int dp) {
        float f = getContext().getResources().getDisplayMetrics().density;
        // Rounds half away from zero. For example, density 2.75 and 1 dp give 3.25, which becomes
        // 3 px.
        return (int) (dp * f + (dp >= 0 ? 0.5f : -0.5f));
    }

    /**
     * sp装px
     *
     * @param sp
     * @return
     */
    private int spToPx(int sp) {
        float f = getContext().getResources().getDisplayMetrics().scaledDensity;
        // Same rounding as dpToPx, but scaled by the user's font-size setting.
        return (int) (sp * f + (sp >= 0 ? 0.5f : -0.5f));
    }

    /**
     * Callback for taps on points. removeView comes first, then exactly one of the add methods
     * with parent coordinates and the 0-based column.
     */
    public interface ClickListern {
        void removeView();
        void addTopView(int x, int y, int index);
        void addButtonView(int x, int y, int index);
    }

    private ClickListern clickListern;

    /**
     * Replaces any earlier listener; clickAction calls it only when a tap hits a dot.
     */
    public void setClickListern(ClickListern clickListern) {
        this.clickListern = clickListern;
    }
}
