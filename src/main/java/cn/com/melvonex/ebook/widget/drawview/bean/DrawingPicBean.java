/*
 * Extends the undo/redo line model with a Matrix holding a picture's transform. The matrix starts
 * as an identity Matrix, and setMatrix replaces it by reference rather than copying it.
 */
package cn.com.melvonex.ebook.widget.drawview.bean;

import android.graphics.Matrix;
import android.os.Parcel;
import android.os.Parcelable;

public class DrawingPicBean extends DrawingLineBean implements Parcelable {

    private Matrix matrix;

    public DrawingPicBean() {
        super();
        // Each bean gets its own Matrix, so by default no two beans share a transform.
        matrix = new Matrix();
    }

    protected DrawingPicBean(Parcel in) {
        super(in);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<DrawingPicBean> CREATOR = new Creator<DrawingPicBean>() {
        @Override
        public DrawingPicBean createFromParcel(Parcel in) {
            return new DrawingPicBean(in);
        }

        @Override
        public DrawingPicBean[] newArray(int size) {
            return new DrawingPicBean[size];
        }
    };

    /**
     * Returns the held instance itself, so changes made through it apply directly to this bean.
     */
    public Matrix getMatrix() {
        return matrix;
    }

    public void setMatrix(Matrix matrix) {
        this.matrix = matrix;
    }
}
