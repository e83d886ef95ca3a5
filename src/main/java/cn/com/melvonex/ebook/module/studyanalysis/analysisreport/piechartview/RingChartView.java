/*
 * Draws a ring (donut) chart of RingBean counts, with a color legend in the top-left corner, and
 * lets the user tap a slice to highlight it. setRingBeans stores the data and sums the counts.
 * onDraw then sizes the ring, rebuilds the paints, draws the legend and finally the ring.
 * drawCircle writes each bean's start and sweep angles back into the bean, and onTouchEvent reads
 * those angles and the center saved by onDraw to find the tapped slice, so hit-testing only works
 * after at least one draw. A selected slice is redrawn thicker, with a leader line and its
 * percentage, count and name.
 */
package cn.com.melvonex.ebook.module.studyanalysis.analysisreport.piechartview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import cn.com.melvonex.ebook.common.util.DensityUtil;

import java.util.ArrayList;

public class RingChartView extends View {

    private Context context;
    private Paint mPaint;
    private Paint mTextPaint;
    private Paint mPercentPaint;
    private Paint mSamplePaint;
    private Paint mSampleTextPaint;
    private Paint mCountPaint;
    private int mStrokeWidth;
    private int radius;

    /**
     * Chart data; the beans also carry per-slice angles and the selection flag, which drawing and
     * touch handling both update.
     */
    private ArrayList<RingBean> ringBeans;
    // 画布宽高
    private int mWidth, mHeight;
    // 圆心位置
    private int centerX, centerY;
    // 动画当前值
    private float animatedValue;
    // 所有数据项的份数总和
    private int total = 0;
    private OnScanClickListener mListener;

    /**
     * Recomputes total on every call, because slice angles are count / total * 360. For counts 1,
     * 1 and 2, total is 4. This does not request a redraw by itself.
     */
    public void setRingBeans(ArrayList<RingBean> ringBeans) {
        this.ringBeans = ringBeans;
        total = 0;
        for (RingBean ringBean : ringBeans) {
            total += ringBean.getCount();
        }
    }

    /**
     * The listener receives the name of the slice that was tapped.
     */
    public void setmListener(OnScanClickListener mListener) {
        this.mListener = mListener;
    }

    /**
     * Ring stroke is 21dp and the preferred radius is 80dp, both converted to pixels.
     */
    public RingChartView(Context context) {
        super(context);
        this.context = context;
        mStrokeWidth = DensityUtil.dip2px(context, 21);
        radius = DensityUtil.dip2px(context, 80);
    }

    public RingChartView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        mStrokeWidth = DensityUtil.dip2px(context, 21);
        radius = DensityUtil.dip2px(context, 80);
    }

    /**
     * Keeps the raw spec sizes, which onDraw uses to limit the radius.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        mHeight = MeasureSpec.getSize(heightMeasureSpec);
        mWidth = MeasureSpec.getSize(widthMeasureSpec);
    }

    /**
     * Nothing is drawn until the beans are set and non-empty. The legend goes first, then the ring
     * on top of it.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (ringBeans == null || ringBeans.size() == 0) return;
        // The center is also kept in fields, because onTouchEvent and drawLineAndText measure from
        // it.
        centerX = (getRight() - getLeft()) / 2;
        centerY = (getBottom() - getTop()) / 2;
        int mCircleWidth = mHeight > mWidth ? mWidth : mHeight;
        // Shrinks the radius only when 80dp does not fit within half the shorter side. The new
        // value is stored, so it is used on later draws too. For example, with a 300px side and no
        // padding, the radius becomes 300 / 3.5 = 85px.
        if (radius > mCircleWidth / 2) {
            radius = (int) ((mCircleWidth - getPaddingTop() - getPaddingBottom()) / 3.5);
        }
        // Paints are rebuilt on every draw, which also resets mPaint after drawLine narrowed its
        // stroke.
        initPaint();
        drawSampleList(canvas);
        drawCircle(canvas);
    }

    private void initPaint() {
        mPaint = new Paint();
        mPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(mStrokeWidth);

        mPercentPaint = new Paint();
        mPercentPaint.setAntiAlias(true);
        mPercentPaint.setTextSize(DensityUtil.dip2px(context, 26));

        mCountPaint = new Paint();
        mCountPaint.setColor(Color.parseColor("#80000000"));
        mCountPaint.setAntiAlias(true);//防止边缘的锯齿
        mCountPaint.setTextSize(DensityUtil.dip2px(context, 18));

        mTextPaint = new Paint();
        mTextPaint.setColor(Color.parseColor("#cc000000"));
        mTextPaint.setAntiAlias(true);//防止边缘的锯齿
        mTextPaint.setTextSize(DensityUtil.dip2px(context, 16));

        mSamplePaint = new Paint();
        mSamplePaint.setAntiAlias(true);//防止边缘的锯齿
        mSamplePaint.setStyle(Paint.Style.STROKE);

        mSampleTextPaint = new Paint();
        mSampleTextPaint.setColor(Color.parseColor("#80000000"));
        mSampleTextPaint.setAntiAlias(true);//防止边缘的锯齿
        mSampleTextPaint.setTextSize(DensityUtil.dip2px(context, 14));
    }

    /**
     * Angles start at 3 o'clock and grow clockwise, because Canvas has y pointing down.
     */
    private void drawCircle(Canvas canvas) {
        int centerX = (getRight() - getLeft()) / 2;
        int centerY = (getBottom() - getTop()) / 2;
        RectF rect = new RectF(centerX - radius, centerY - radius, centerX + radius, centerY + radius);
        // 画底层灰色圈
        mPaint.setColor(Color.GRAY);
        // A full gray circle sits underneath, so any part not covered by a slice shows gray.
        canvas.drawArc(rect, 0, 360, false, mPaint);
        float start = 0;
        float angle = 0;
        // Slices are laid end to end. For counts 1, 1 and 2 (total 4), the sweeps are 90, 90 and
        // 180 and the starts are 0, 90 and 180. These stored angles are what onTouchEvent
        // hit-tests against.
        for (int i = 0; i < ringBeans.size(); i++) {
            angle = ringBeans.get(i).getCount() * 1.0f / total * 360;
            mPaint.setColor(ringBeans.get(i).getColor());
            canvas.drawArc(rect, start, angle, false, mPaint);
            ringBeans.get(i).setStartAngle(start);
            ringBeans.get(i).setScanAngle(angle);
            start += angle;
        }
        // Selected slices are redrawn over the normal ring, using a stroke 5/3 as wide on a
        // rectangle grown by 2/5 of the stroke on each side. With a 63px stroke, that is a 105px
        // stroke and 25px of growth, using integer division.
        for (RingBean ringBean : ringBeans) {
            if (ringBean.isSelect()) {
                mPaint.setStrokeWidth(mStrokeWidth * 5 / 3);
                mPaint.setColor(ringBean.getColor());
                RectF rect2 = new RectF(centerX - radius - mStrokeWidth * 2 / 5, centerY - radius - mStrokeWidth * 2 / 5,
                        centerX + radius + mStrokeWidth * 2 / 5, centerY + radius + mStrokeWidth * 2 / 5);
                canvas.drawArc(rect2, ringBean.getStartAngle(), ringBean.getScanAngle(), false, mPaint);
                drawLineAndText(canvas, ringBean);
            }
        }
    }

    /**
     * Moves the origin to the ring center, so drawLine works in center-relative coordinates. The
     * translation is not undone afterwards.
     */
    private void drawLineAndText(Canvas canvas, RingBean ringBean) {
        canvas.translate(centerX, centerY);
        drawLine(canvas, ringBean);
    }

    /**
     * 画折线及百分比、份数和名称文本
     * <p>
     * 折线起点位于扇区中线上,根据所在区域调整到圆环外侧或内侧
     */
    private void drawLine(Canvas canvas, RingBean ringBean) {
        mPaint.setColor(ringBean.getColor());
        mPaint.setStrokeWidth(2);
        //一号点坐标
        float brokeLineStartX = (float) (radius * Math.cos((ringBean.getStartAngle() * 2 + ringBean.getScanAngle()) / 2 * Math.PI / 180));
        float brokeLineStartY = (float) (radius * Math.sin((ringBean.getStartAngle() * 2 + ringBean.getScanAngle()) / 2 * Math.PI / 180));
        // In the right half, the point is pushed out to the outer edge of the thickened arc. In
        // the left half, it is pulled inside the ring. Rescaling keeps the signs of x and y, so at
        // most one branch applies. A coordinate that is exactly zero matches no branch.
        if (brokeLineStartX > 0 && brokeLineStartY < 0) {
            //右上区域
            brokeLineStartX = (float) ((radius + mStrokeWidth * 5 / 3 / 2) * Math.cos((ringBean.getStartAngle() * 2 + ringBean.getScanAngle()) / 2 * Math.PI / 180));
            brokeLineStartY = (float) ((radius + mStrokeWidth * 5 / 3 / 2) * Math.sin((ringBean.getStartAngle() * 2 + ringBean.getScanAngle()) / 2 * Math.PI / 180));
        }

        if (brokeLineStartX > 0 && brokeLineStartY > 0) {
            //右下区域
            brokeLineStartX = (float) ((radius + mStrokeWidth * 5 / 3 / 2) * Math.cos((ringBean.getStartAngle() * 2 + ringBean.getScanAngle()) / 2 * Math.PI / 180));
            brokeLineStartY = (float) ((radius + mStrokeWidth * 5 / 3 / 2) * Math.sin((ringBean.getStartAngle() * 2 + ringBean.getScanAngle()) / 2 * Math.PI / 180));

        }

        if (brokeLineStartX < 0 && brokeLineStartY < 0) {
            //左上区域
            brokeLineStartX = (float) ((radius - mStrokeWidth * 2 / 5) * Math.cos((ringBean.getStartAngle() * 2 + ringBean.getScanAngle()) / 2 * Math.PI / 180));
            brokeLineStartY = (float) ((radius - mStrokeWidth * 2 / 5) * Math.sin((ringBean.getStartAngle() * 2 + ringBean.getScanAngle()) / 2 * Math.PI / 180));
        }

        if (brokeLineStartX < 0 && brokeLineStartY > 0) {
            //左下区域
            brokeLineStartX = (float) ((radius - mStrokeWidth * 2 / 5) * Math.cos((ringBean.getStartAngle() * 2 + ringBean.getScanAngle()) / 2 * Math.PI / 180));
            brokeLineStartY = (float) ((radius - mStrokeWidth * 2 / 5) * Math.sin((ringBean.getStartAngle() * 2 + ringBean.getScanAngle()) / 2 * Math.PI / 180));
        }

        //二号点坐标
        float brokeLineEndX;
        // The end point lies right of the center, at radius + 80px minus the padding on the start
        // point's side. The line stays horizontal.
        if (brokeLineStartX > 0)
            brokeLineEndX = radius - getPaddingRight() + 80;
        else
            brokeLineEndX = radius - getPaddingLeft() + 80;

        float brokeLineEndY = brokeLineStartY;//与一号点Y坐标相同

        canvas.drawLine(brokeLineStartX, brokeLineStartY, brokeLineEndX, brokeLineEndY, mPaint);

        Rect rect = new Rect();
        //百分比
        mPercentPaint.setColor(ringBean.getColor());
        // A sweep of 360 degrees equals 100 percent, so dividing by 3.6 gives the percentage. For
        // example, 120 degrees gives 33.333…
        String percent = (ringBean.getScanAngle() / 3.6) + "";
        // Keeps at most four characters, so 33.333… becomes "33.3". 100.0 becomes "100.", and the
        // next line drops the dangling dot to give "100".
        percent = percent.substring(0, percent.length() > 4 ? 4 : percent.length());
        if (percent.endsWith(".")) percent = percent.substring(0, percent.length() - 1);
        percent = percent + "%";
        mPercentPaint.getTextBounds(percent, 0, percent.length(), rect);
        int wPercent = rect.width();
        int hPercent = rect.height();
        // The percentage starts 8dp past the line's end, with the baseline lowered by half the
        // text height so the text sits roughly centered on the line.
        canvas.drawText(percent, 0, percent.length(), brokeLineEndX + DensityUtil.dip2px(context, 8), brokeLineEndY + hPercent / 2, mPercentPaint);

        //份数
        String count = ringBean.getCount() + "份";
        mCountPaint.getTextBounds(count, 0, count.length(), rect);
        int hCount = rect.height();
        // The count follows the percentage, 20dp from the line's end plus the percentage width.
        canvas.drawText(count, 0, count.length(), brokeLineEndX + DensityUtil.dip2px(context, 20) + wPercent, brokeLineEndY + hCount / 2, mCountPaint);
        //名称文本
        mTextPaint.getTextBounds(ringBean.getName(), 0, ringBean.getName().length(), rect);
        int hText = rect.height();
        // The name goes under the percentage, lined up with its left edge.
        canvas.drawText(ringBean.getName(), 0, ringBean.getName().length(), brokeLineEndX + DensityUtil.dip2px(context, 8), brokeLineEndY + hPercent + hText, mTextPaint);
    }

    /**
     * 描绘样例列表
     *
     * @param canvas
     */
    private void drawSampleList(Canvas canvas) {
        // Each row has a 14dp × 7dp outlined color swatch at x = 44dp and the name at x = 66dp.
        // Rows are 27dp apart (7 + 20), and the first row's top is at 22dp.
        Rect trect = new Rect();
        // Row i has its top at 27dp·i + 22dp. For example, row 1 starts at 49dp.
        for (int i = 0; i < ringBeans.size(); i++) {
            //顶点坐标
            Rect rect = new Rect(DensityUtil.dip2px(context, 44), DensityUtil.dip2px(context, 7) * i
                    + DensityUtil.dip2px(context, 20) * i + DensityUtil.dip2px(context, 22), DensityUtil.dip2px(context, 44)
                    + DensityUtil.dip2px(context, 14), DensityUtil.dip2px(context, 7) * (i + 1)
                    + DensityUtil.dip2px(context, 20) * i + DensityUtil.dip2px(context, 22));

            mSamplePaint.setColor(ringBeans.get(i).getColor());
            canvas.drawRect(rect, mSamplePaint);
            mSampleTextPaint.getTextBounds(ringBeans.get(i).getName(), 0, ringBeans.get(i).getName().length(), trect);
            int h = trect.height();
            // The name's baseline is the swatch top plus half the text height.
            canvas.drawText(ringBeans.get(i).getName(), 0, ringBeans.get(i).getName().length(), DensityUtil.dip2px(context, 44)
                            + DensityUtil.dip2px(context, 14) + DensityUtil.dip2px(context, 8),
                    DensityUtil.dip2px(context, 7) * i + DensityUtil.dip2px(context, 20) * i + DensityUtil.dip2px(context, 22) + h / 2,
                    mSampleTextPaint);
        }
    }

    /**
     * Only ACTION_DOWN is handled, and it is always consumed. Every other action goes to View.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean result;
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            double rSquare;
            int angle = 0;
            float eventX = event.getX();
            float eventY = event.getY();
            // This is the squared distance from the center saved in onDraw. It is compared against
            // radius² + 10000, which allows taps somewhat outside the ring's middle line.
            rSquare = Math.pow((eventX - centerX), 2) + Math.pow((eventY - centerY), 2);
            if (rSquare <= Math.pow(radius, 2) + 10000) {
                // Each quadrant turns atan into a clockwise angle from 3 o'clock, matching
                // drawCircle. For example, a tap straight below the center gives 90. Angles are
                // truncated to whole degrees.
                if (eventX >= getMeasuredWidth() / 2 && eventY >= getMeasuredHeight() / 2) {
                    //点在右下区域
                    angle = (int) (Math.atan((eventY - getMeasuredHeight() / 2) * 1.0f / (eventX - getMeasuredWidth() / 2)) * 180 / Math.PI);
                }
                if (eventX <= getMeasuredWidth() / 2 && eventY >= getMeasuredHeight() / 2) {
                    //点在左下区域
                    angle = (int) (Math.atan(((getMeasuredWidth() / 2 - eventX)) / (eventY - getMeasuredHeight() / 2)) * 180 / Math.PI + 90);
                }
                if (eventX <= getMeasuredWidth() / 2 && eventY <= getMeasuredHeight() / 2) {
                    //点在左上区域
                    angle = (int) (Math.atan(((getMeasuredHeight() / 2 - eventY)) / (getMeasuredWidth() / 2 - eventX)) * 180 / Math.PI + 180);
                }
                if (eventX >= getMeasuredWidth() / 2 && eventY <= getMeasuredHeight() / 2) {
                    //点在右上区域
                    angle = (int) (Math.atan(((eventX - getMeasuredWidth() / 2)) / (getMeasuredHeight() / 2 - eventY)) * 180 / Math.PI + 270);
                }
            }
            // A tap too far from the center leaves the angle at 0. Because the start comparison is
            // strict, that matches no slice, and every slice is deselected.
            if (ringBeans != null) {
                for (RingBean ringBean : ringBeans) {
                    // The tapped slice's selection is toggled and every other slice is cleared, so
                    // at most one slice is selected at a time.
                    if (ringBean.getStartAngle() < angle && angle < (ringBean.getStartAngle() + ringBean.getScanAngle())) {
                        if (mListener != null)
                            mListener.onScanClick(ringBean.getName());
                        if (ringBean.isSelect())
                            ringBean.setSelect(false);
                        else
                            ringBean.setSelect(true);
                        // Redraw happens only when a slice was hit.
                        invalidate();
                    } else
                        ringBean.setSelect(false);
                }
            }
            result = true;
        } else
            result = super.onTouchEvent(event);
        return result;
    }

    /**
     * This is called with the tapped slice's name each time a tap lands inside a slice.
     */
    public interface OnScanClickListener {
        void onScanClick(String text);
    }

    /**
     * Animates from 0 to 360 over 2000ms with ease-in-out, storing each frame's value in
     * animatedValue and requesting a redraw.
     */
    private void initAnimator() {
        ValueAnimator anim = ValueAnimator.ofFloat(0f, 360f);
        anim.setDuration(2000);
        anim.setInterpolator(new AccelerateDecelerateInterpolator());
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                animatedValue = (float) valueAnimator.getAnimatedValue();
                invalidate();
            }
        });
        anim.start();
    }
}
