/*
 * Draws a finger path on a SurfaceView and can replay the recorded touch points. Touches append
 * points to a synchronized list and extend mPath, which draw() paints in red on white during each
 * move. start() runs this object on a new thread whose run() redraws the points one by one in
 * blue, 50 ms apart, from the last finger-down position. stop() and surfaceDestroyed interrupt
 * that thread and wait for it.
 */
package cn.com.melvonex.ebook.widget.drawview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DrawLine extends SurfaceView implements  SurfaceHolder.Callback , Runnable {

    private SurfaceHolder holder;
    private Thread mThread;
    private Path mPath; // 路径
    private Paint paint;
    private float currentX , currentY ;
    private Point currentPoint;
    /**
     * Replay position. It is never reset, so a later start() continues after the points already
     * replayed.
     */
    private int index;
    /**
     * Appended by the touch thread and read by the replay thread. This class only appends, so an
     * index checked against size() stays valid for get().
     */
    public List<Point> point = Collections.synchronizedList(new ArrayList<Point>());

    public DrawLine(Context context) {
        super(context);
        init();
    }

    public DrawLine(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DrawLine(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }
    // 初始化
    private void init(){
        holder = getHolder();
        holder.addCallback(this);
// 设置路径
        mPath = new Path();
// 设置画笔的样式
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(5);
        paint.setColor(Color.BLUE);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event){
        int action = event.getAction();
        float stopX = event.getX();
        float stopY = event.getY();
        //记录点
        // 将屏幕上触摸到的屏幕点赋值给point
        Point pointx = new Point((int) stopX, (int) stopY);
        switch (action) {
            case MotionEvent.ACTION_DOWN://当手指按下的时候
                // Each ACTION_DOWN starts a fresh on-screen path, while the point list keeps
                // earlier strokes.
                mPath.reset();//重置mPath路径

                currentX = event.getX();
                currentY = event.getY();
                currentPoint = new Point((int)currentX, (int)currentY);
                //将当前点的位置作为画笔的初始点
                mPath.moveTo(currentX, currentY);
                point.add(pointx); // 并把pointx添加到数组里
                break;
            case MotionEvent.ACTION_UP://当手指抬起的时候
                point.add(pointx);
                break;
            case MotionEvent.ACTION_MOVE: // 当手指移动的时候
                point.add(pointx);
                float sX = event.getX();
                float sY= event.getY();
                System.out.println(sX + "---" +sY);
                mPath.lineTo(sX, sY);
                Point point2 = new Point((int)sX, (int)sY);
                // The surface is cleared to white and the whole path repainted on every move, so
                // only the current stroke shows.
                draw(); // 执行画图方法
                break;
        }
        invalidate();
        return true;
    }

    public Path getPath(){
        return mPath;
    }

    public List<Point> getPoints(){
        return point;
    }

    public Point getCurrentPoint(){
        return currentPoint;
    }

    public void clear(){
        // Only the live path is reset; the recorded points and replay index are kept.
        mPath.reset();
        invalidate();
    }

    public void start(){
        mThread = new Thread(this);
        mThread.start();
    }

    /**
     * The interrupt ends the replay loop; join blocks the caller until the replay thread has
     * finished.
     */
    public void stop(){
        if(mThread != null){
            mThread.interrupt();
            try {
                mThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
    // 画笔的绘图方法
    private void draw(){
        Canvas canvas = holder.lockCanvas();//开始画图，锁定画布
        Paint pa = new Paint();
        pa.setAntiAlias(true);
        pa.setColor(Color.RED);
        pa.setStyle(Paint.Style.STROKE);
        pa.setStrokeWidth(5);
        canvas.drawColor(Color.WHITE);//清屏
        canvas.drawPath(mPath, pa);// 绘制画布
        System.out.println("画" + index);
        getHolder().unlockCanvasAndPost(canvas);//解除画布锁定
    }
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {
        // Gives the surface a white background whenever its size or format changes, before any
        // stroke is drawn.
        Canvas canvas = holder.lockCanvas(); // 在surfaceView上绑定 主要是画布颜色
        canvas.drawColor(Color.WHITE);
        holder.unlockCanvasAndPost(canvas);

    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        // Ending the replay here keeps run() from locking a canvas after the surface is gone.
        if(mThread != null){
            mThread.interrupt();
            try {
                mThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }


    @Override
    public void run() {
        Path path = new Path();
        // The replay path opens at the last finger-down position and joins every recorded point,
        // so separate strokes come out as one connected line.
        path.moveTo(currentX, currentY);
        while(index < point.size()){
            Point p = point.get(index);
            Canvas canvas = holder.lockCanvas(); // 锁定画布
            canvas.drawColor(Color.WHITE);
            path.lineTo(p.x, p.y); // lineTo方法是画出连续的线条
            canvas.drawPath(path, paint);
            index++;
            holder.unlockCanvasAndPost(canvas);
            // An interrupt that arrives mid-draw leaves the flag set, so the next sleep throws at
            // once and the loop still ends within one step.
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                e.printStackTrace();
                Thread.currentThread().interrupt();
                break;
            }
        }
    }

}
