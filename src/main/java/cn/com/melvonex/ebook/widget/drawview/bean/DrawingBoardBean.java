/*
 * Extends the undo/redo line model with the board's original width and height, which are parceled
 * after the inherited line lists.
 */
package cn.com.melvonex.ebook.widget.drawview.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class DrawingBoardBean extends DrawingLineBean implements Parcelable {

    private float oriWidth;
    private float oriheight;

    public DrawingBoardBean() {
        super();
    }

    /**
     * Reads in the same order that writeToParcel writes: the parent's two line lists, then
     * oriWidth, then oriheight. Changing one side without the other misaligns every field read
     * after it.
     */
    protected DrawingBoardBean(Parcel in) {
        super(in);
        oriWidth = in.readFloat();
        oriheight = in.readFloat();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeFloat(oriWidth);
        dest.writeFloat(oriheight);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Required by Parcelable so that a DrawingBoardBean can be rebuilt from a parcel through the
     * protected constructor.
     */
    public static final Creator<DrawingBoardBean> CREATOR = new Creator<DrawingBoardBean>() {
        @Override
        public DrawingBoardBean createFromParcel(Parcel in) {
            return new DrawingBoardBean(in);
        }

        @Override
        public DrawingBoardBean[] newArray(int size) {
            return new DrawingBoardBean[size];
        }
    };

    public float getOriWidth() {
        return oriWidth;
    }

    public void setOriWidth(float oriWidth) {
        this.oriWidth = oriWidth;
    }

    public float getOriheight() {
        return oriheight;
    }

    public void setOriheight(float oriheight) {
        this.oriheight = oriheight;
    }

}
