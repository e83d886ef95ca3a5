/*
 * Carries one sample of a stroke (position, time and pen) and can travel in a Bundle or Intent as
 * a Parcelable. equals and hashCode look only at the coordinates. Sets and maps keyed by it
 * therefore merge samples at the same spot even when their time, colour or width differ.
 */
package cn.com.melvonex.ebook.widget.drawview.bean;

import android.graphics.Point;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * One point of a drawn line: where it is, when it was drawn (for replay), and the pen colour and
 * width in force. Two points are equal when they are at the same x and y, whatever their time
 * and pen, so a line holds a position once.
 */
public class PointBean implements Parcelable {

    private Point point;
    private long time;
    private int lineColor;
    private float lineWidth;

    /**
     * Colour and width stay 0 until their setters are called.
     */
    public PointBean(Point point, long time) {
        this.point = point;
        this.time = time;
    }

    public Point getPoint() {
        return point;
    }

    public long getTime() {
        return time;
    }

    public int getLineColor() {
        return lineColor;
    }

    public void setLineColor(int lineColor) {
        this.lineColor = lineColor;
    }

    public float getLineWidth() {
        return lineWidth;
    }

    public void setLineWidth(float lineWidth) {
        this.lineWidth = lineWidth;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof PointBean)) {
            return false;
        }
        Point other = ((PointBean) o).point;
        // Two null points are equal, while a null point and a set point are not.
        if (point == null || other == null) {
            return point == other;
        }
        return point.x == other.x && point.y == other.y;
    }

    @Override
    public int hashCode() {
        // Agrees with equals because it reads only x and y. For example, (1, 0) and (0, 31) both
        // hash to 31, and equals still tells them apart.
        return point == null ? 0 : 31 * point.x + point.y;
    }

    @Override
    public String toString() {
        return "PointBean{" +
                "point=" + point +
                ", time=" + time +
                ", lineColor=" + lineColor +
                ", lineWidth=" + lineWidth +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order point, time, colour, width must match the reads in the Parcel constructor, or
        // the fields come back shifted.
        dest.writeParcelable(this.point, flags);
        dest.writeLong(this.time);
        dest.writeInt(this.lineColor);
        dest.writeFloat(this.lineWidth);
    }

    protected PointBean(Parcel in) {
        this.point = in.readParcelable(Point.class.getClassLoader());
        this.time = in.readLong();
        this.lineColor = in.readInt();
        this.lineWidth = in.readFloat();
    }

    public static final Creator<PointBean> CREATOR = new Creator<PointBean>() {
        @Override
        public PointBean createFromParcel(Parcel source) {
            return new PointBean(source);
        }

        @Override
        public PointBean[] newArray(int size) {
            return new PointBean[size];
        }
    };
}
