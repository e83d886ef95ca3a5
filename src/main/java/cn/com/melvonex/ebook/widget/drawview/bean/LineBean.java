/*
 * One stroke, stored as an ordered list of points that addPoint fills and that is parceled as a
 * typed PointBean list.
 */
package cn.com.melvonex.ebook.widget.drawview.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class LineBean implements Parcelable {

    private ArrayList<PointBean> allPoints;

    public LineBean() {
        this.allPoints = new ArrayList<>();
    }

    public ArrayList<PointBean> getAllPoints() {
        return allPoints;
    }

    /**
     * Replaces the list by reference, so later addPoint calls write into the caller's list.
     */
    public void setAllPoints(ArrayList<PointBean> allPoints) {
        this.allPoints = allPoints;
    }

    /**
     * A point is dropped only when its x and y both equal those of the line's first point; any
     * other repeat, including of the previous point, is kept. Example: after (1,1) and (2,2),
     * adding (1,1) is ignored but adding (2,2) appends it.
     */
    public void addPoint(PointBean pointBean) {
        if (allPoints.size() > 0) {
            PointBean fistPoint = allPoints.get(0);
            if (fistPoint.getPoint().x != pointBean.getPoint().x
                    || fistPoint.getPoint().y != pointBean.getPoint().y) {
                allPoints.add(pointBean);
            }
        } else {
            allPoints.add(pointBean);
        }
    }

    @Override
    public String toString() {
        return "LineBean{" +
                "allPoints=" + allPoints +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(allPoints);
    }

    protected LineBean(Parcel in) {
        this.allPoints = in.createTypedArrayList(PointBean.CREATOR);
    }

    public static final Creator<LineBean> CREATOR = new Creator<LineBean>() {
        @Override
        public LineBean createFromParcel(Parcel source) {
            return new LineBean(source);
        }

        @Override
        public LineBean[] newArray(int size) {
            return new LineBean[size];
        }
    };
}
