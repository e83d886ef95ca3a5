/*
 * Lets the user draw freehand strokes and keeps them as data in a DrawingBoardBean. Each touch
 * gesture becomes a LineBean of timestamped PointBeans that carry their own color and width, and
 * onDraw rebuilds the picture from that data on every redraw. Clear, undo and redo delegate to the
 * bean, redraw and notify optional listeners. rePlay empties the board and has a background thread
 * queue every stored point on the handler with delays taken from the original timestamps. While
 * such messages are pending, touch input is ignored.
 */
package cn.com.melvonex.ebook.widget.drawview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import cn.com.melvonex.ebook.R;
import cn.com.melvonex.ebook.widget.drawview.bean.DrawingBoardBean;
import cn.com.melvonex.ebook.widget.drawview.bean.LineBean;
import cn.com.melvonex.ebook.widget.drawview.bean.PointBean;

public class DrawBoardView extends View {


    private DrawingBoardBean drawingBoardBean;
    private Paint linePaint;
    private int paintColor = getResources().getColor(R.color.draw_color_1);
    private int eraserColor = 0xFFFFFFFF;
    private float paintWidth = 10;
    private boolean isEraser = false;
    private Context context;
    /**
     * Each listener is optional and is null-checked before it is called.
     */
    public onDrawBeginListener mOnDrawBeginListener;
    public onDrawMoveListener  mOnDrawMoveListener;
    public onDrawEndListener   mOnDrawEndListener;
    public onDrawCancelListener mOnDrawCancelListener;
    public onDrawClearScreenListener mOnDrawClearScreenListener;
    public onDrawReDoListener mOnDrawReDoListener;


    /**
     * The no-argument Handler binds to the looper of the thread that builds the view, normally the
     * UI thread, so replayed points are added there. Message 0 opens a new line with the given
     * point, and message 1 appends to the current last line, so a line's 0 message has to be
     * handled before its 1 messages.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    LineBean lineBean = new LineBean();
                    lineBean.addPoint((PointBean) msg.obj);
                    drawingBoardBean.addNewLine(lineBean);
                    postInvalidate();
                    break;
                case 1:
                    drawingBoardBean.getLastLine().addPoint((PointBean) msg.obj);
                    postInvalidate();
                    break;
                default:
                    break;
            }
        }
    };

    public void setmOnDrawReDoListener(onDrawReDoListener mOnDrawReDoListener) {
        this.mOnDrawReDoListener = mOnDrawReDoListener;
    }

    public void setOnDrawBeginListener(@Nullable onDrawBeginListener l) {
        mOnDrawBeginListener = l;
    }

    public void setOnDrawMoveListener(@Nullable onDrawMoveListener l) {
        mOnDrawMoveListener = l;
    }

    public void setOnDrawEndListener(@Nullable onDrawEndListener l) {
        mOnDrawEndListener = l;
    }

    public void setOnDrawCancelListener(@Nullable onDrawCancelListener l) {
        mOnDrawCancelListener = l;
    }

    public void setOnDrawClearScreenListener(@Nullable onDrawClearScreenListener l) {
        mOnDrawClearScreenListener = l;
    }

    public DrawingBoardBean getDrawingBoardBean() {
        return drawingBoardBean;
    }

    /**
     * Replaces the whole board, for example with a restored drawing, and schedules a redraw.
     */
    public void setDrawingBoardBean(DrawingBoardBean drawingBoardBean) {
        this.drawingBoardBean = drawingBoardBean;
        postInvalidate();

    }

    public DrawBoardView(Context context) {
        super(context);
        initView(context);
    }

    public DrawBoardView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public DrawBoardView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;

        if (drawingBoardBean == null) {
            drawingBoardBean = new DrawingBoardBean();
        }

        linePaint = new Paint();
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(paintWidth);
        linePaint.setColor(paintColor);
        linePaint.setAntiAlias(true);
        //设置笔触的形态
        linePaint.setStrokeCap(Paint.Cap.ROUND);


    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Nothing is drawn when there is no board or its line list is null or empty.
        if (drawingBoardBean == null || drawingBoardBean.getLines() == null || drawingBoardBean.getLines().size() == 0) {
            return;
        }
        for (LineBean lineBean : drawingBoardBean.getLines()) {
            // A fresh Path per line keeps separate strokes from being joined.
            Path path = new Path();
            int pointIndex = 0;
            if (lineBean == null) {
                continue;
            }
            if (lineBean.getAllPoints() == null) {
                continue;
            }
            // Color and width are set at every point, but the path is drawn once after the loop,
            // so the whole line uses the last point's values: points colored red, red, blue give
            // an all-blue line.
            if (lineBean.getAllPoints().size() > 1) {
                linePaint.setStyle(Paint.Style.STROKE);
                for (PointBean pointBean : lineBean.getAllPoints()) {
                    Point newPoint = pointBean.getPoint();
                    linePaint.setColor(pointBean.getLineColor());
                    linePaint.setStrokeWidth(pointBean.getLineWidth());

                    if (pointIndex == 0) {
                        path.moveTo(newPoint.x, newPoint.y);
                    } else {
                        path.lineTo(newPoint.x, newPoint.y);
                    }
                    pointIndex++;
                }
                canvas.drawPath(path, linePaint);
            } else if (lineBean.getAllPoints().size() == 1) {
                // A one-point line, such as a tap without movement, is drawn as a dot with FILL;
                // the style is set back to STROKE before the next multi-point line.
                linePaint.setStyle(Paint.Style.FILL);
                if (lineBean.getAllPoints().get(0) != null && lineBean.getAllPoints().get(0).getPoint() != null) {
                    Point point = lineBean.getAllPoints().get(0).getPoint();
                    linePaint.setColor(lineBean.getAllPoints().get(0).getLineColor());
                    linePaint.setStrokeWidth(lineBean.getAllPoints().get(0).getLineWidth());
                    canvas.drawPoint(point.x, point.y, linePaint);
                }
            }
        }

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // 回放进行中时不响应触摸
        if (handler.hasMessages(0) || handler.hasMessages(1)) {

            // The event is still consumed, so the gesture does not pass to views underneath.
            return true;
        }

        Point p = new Point((int) event.getX(), (int) event.getY());
        // The board's stored size is refreshed to the current view size on every touch event, next
        // to the coordinates it records.
        drawingBoardBean.setOriWidth(getWidth());
        drawingBoardBean.setOriheight(getHeight());


        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:

                // Each gesture opens a new line. Its first point takes the current color and
                // width, plus the millisecond time that rePlay uses for spacing.
                PointBean pointBean = new PointBean(p, System.currentTimeMillis());
                pointBean.setLineColor(paintColor);
                pointBean.setLineWidth(paintWidth);
                LineBean lineBean = new LineBean();
                lineBean.addPoint(pointBean);
                drawingBoardBean.addNewLine(lineBean);
                if (mOnDrawBeginListener != null) {
                    mOnDrawBeginListener.onDrawBegin(event.getX(), event.getY());
                }
                break;
            case MotionEvent.ACTION_MOVE:
                final LineBean mLastLine = drawingBoardBean.getLastLine();
                if (mLastLine != null) {
                    PointBean pointBean2 = new PointBean(p, System.currentTimeMillis());
                    pointBean2.setLineColor(paintColor);
                    pointBean2.setLineWidth(paintWidth);
                    // contains and indexOf rely on PointBean's equals. When an equal point is
                    // already in the line, that entry is removed and the new one appended, so the
                    // point moves to the end instead of appearing twice.
                    if (mLastLine.getAllPoints().contains(pointBean2)) {
                        mLastLine.getAllPoints().remove(mLastLine.getAllPoints().indexOf(pointBean2));
                        mLastLine.getAllPoints().add(pointBean2);
                    } else {
                        mLastLine.addPoint(pointBean2);
                    }
                    postInvalidate();
                    if (mOnDrawMoveListener != null) {
                        mOnDrawMoveListener.onDrawMove(event.getX(), event.getY());
                    }
                }

                break;
            case MotionEvent.ACTION_UP:
                // The finger-up position is added exactly like a move point, and the end listener
                // fires afterwards.
                final LineBean mLastLine2 = drawingBoardBean.getLastLine();
                if (mLastLine2 != null) {
                    PointBean pointBean2 = new PointBean(p, System.currentTimeMillis());
                    pointBean2.setLineColor(paintColor);
                    pointBean2.setLineWidth(paintWidth);
                    if (mLastLine2.getAllPoints().contains(pointBean2)) {
                        mLastLine2.getAllPoints().remove(mLastLine2.getAllPoints().indexOf(pointBean2));
                        mLastLine2.getAllPoints().add(pointBean2);
                    } else {
                        mLastLine2.addPoint(pointBean2);
                    }
                    postInvalidate();
                    if (mOnDrawEndListener != null) {
                        mOnDrawEndListener.onDrawEnd(event.getX(), event.getY());
                    }
                }

                break;
            default:
                break;
        }
        // Consuming ACTION_DOWN is what makes this view receive the later MOVE and UP events of
        // the same gesture.
        return true;
    }


    public void clean() {
        // Replay messages already queued are dropped first so they do not add points to the
        // emptied board.
        handler.removeCallbacksAndMessages(null);
        drawingBoardBean.clearScreen();
        if (mOnDrawClearScreenListener != null) {
            mOnDrawClearScreenListener.onClearScreen();
        }
        postInvalidate();
    }

    public void cancel() {
        if (drawingBoardBean.canUndo()) {
            // Dropping queued replay messages before undoing halts a replay in progress.
            handler.removeCallbacksAndMessages(null);
            drawingBoardBean.undo();
            postInvalidate();
            if (mOnDrawCancelListener != null) {
                mOnDrawCancelListener.onDrawCancel();
            }
        } else {
            Toast.makeText(context, "无内容可撤消！", Toast.LENGTH_SHORT).show();
        }
    }

    public void redo() {
        if (getDrawingBoardBean().canRedo()) {
            drawingBoardBean.redo();
            postInvalidate();
            if (mOnDrawReDoListener != null) {
                mOnDrawReDoListener.onRedo();
            }
        } else {
            Toast.makeText(context, "无内容可恢复！", Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Color and width are copied into each new point, so changing them affects only points drawn
     * afterwards.
     */
    public void setPaintColor(int color) {
        this.paintColor = color;
    }

    public void setPaintWidth(float paintWidth) {
        this.paintWidth = paintWidth;
    }

    public void setEraser(boolean eraser) {
        isEraser = eraser;
    }

    public void rePlay() {
        // The lines and undone lines are handed to a new bean before clean() clears the board, and
        // the replay thread reads only that bean.
        final DrawingBoardBean newDrawBoardBean = new DrawingBoardBean();
        newDrawBoardBean.setOriheight(drawingBoardBean.getOriheight());
        newDrawBoardBean.setOriWidth(drawingBoardBean.getOriWidth());
        newDrawBoardBean.setLines(drawingBoardBean.getLines());
        newDrawBoardBean.setCanceledLines(drawingBoardBean.getCanceledLines());
        clean();


        if (newDrawBoardBean.getLines() != null && newDrawBoardBean.getLines().size() > 0) {
            // 按原始时间间隔的一半依次回放各点
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Every delay is measured from the first point of the first line, which must
                    // hold at least one point. A point recorded 600 ms after it is queued 300 ms
                    // ahead. Points go out in line order, and each line's first point uses message
                    // 0 to open a new line.
                    long mCurrentTime = newDrawBoardBean.getLines().get(0).getAllPoints().get(0).getTime();
                    for (LineBean lineBean : newDrawBoardBean.getLines()) {
                        int index = 0;
                        for (PointBean pointBean : lineBean.getAllPoints()) {
                            long timeSpace = pointBean.getTime() - mCurrentTime;
                            Message msg = new Message();
                            if (index == 0) {
                                msg.what = 0;
                                msg.obj = pointBean;
                            } else {
                                msg.what = 1;
                                msg.obj = pointBean;
                            }
                            timeSpace = timeSpace/2;
                            handler.sendMessageDelayed(msg, timeSpace);
                            index++;
                        }
                    }
                }
            }).start();

        }

    }



    public interface onDrawReDoListener {
        void onRedo();
    }

    public interface onDrawBeginListener {
        void onDrawBegin(float x, float y);
    }

    public interface onDrawMoveListener {
        void onDrawMove(float x, float y);
    }

    public interface onDrawEndListener {
        void onDrawEnd(float x, float y);
    }

    public interface onDrawCancelListener {
        void onDrawCancel();
    }

    public interface onDrawClearScreenListener {
        void onClearScreen();
    }

    /**
     * Renders the view, background and strokes, into a new ARGB_4444 bitmap of its current size.
     * The view must already be laid out, since Bitmap.createBitmap rejects a width or height of
     * zero.
     */
    public Bitmap saveView2Bitmap(){

        // 创建一个与该View相同大小的缓存区
        Bitmap screenshot = Bitmap.createBitmap(
                getWidth(),
                getHeight(),
                Bitmap.Config.ARGB_4444);
        // 创建一个canvas对象
        Canvas c = new Canvas(screenshot);
        // 将该view的显示内容绘制到canvas上。
        draw(c);
        return screenshot;
    }
}
