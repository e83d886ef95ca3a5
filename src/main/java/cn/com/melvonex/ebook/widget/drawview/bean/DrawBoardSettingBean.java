/*
 * Serializable snapshot of the drawing tool settings: whether the eraser is active, the pen and
 * eraser stroke widths, and the paint color. Each has a default value and a plain getter and
 * setter.
 */
package cn.com.melvonex.ebook.widget.drawview.bean;

import cn.com.melvonex.ebook.R;
import cn.com.melvonex.ebook.module.drawingboard.DrawingBoardMainActivity;

import java.io.Serializable;

public class DrawBoardSettingBean implements Serializable {

    private boolean isEraser = false;// 是否是橡皮檫状态
    private float sizePen = DrawingBoardMainActivity.SIZE_MINI;// 铅笔的宽度
    private float sizeEraser = DrawingBoardMainActivity.SIZE_MINI;// 橡皮檫宽度
    /**
     * Holds a color resource id from R.color, not a resolved ARGB value, so it must be resolved
     * through resources before it is used for painting.
     */
    private int paintColorId = R.color.draw_color_1;// paintColorId

    public boolean isEraser() {
        return isEraser;
    }

    public void setEraser(boolean eraser) {
        isEraser = eraser;
    }

    public float getSizePen() {
        return sizePen;
    }

    public void setSizePen(float sizePen) {
        this.sizePen = sizePen;
    }

    public float getSizeEraser() {
        return sizeEraser;
    }

    public void setSizeEraser(float sizeEraser) {
        this.sizeEraser = sizeEraser;
    }

    public int getPaintColorId() {
        return paintColorId;
    }

    public void setPaintColorId(int paintColorId) {
        this.paintColorId = paintColorId;
    }

}
