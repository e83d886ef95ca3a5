/*
 * Keeps a drawing's strokes in two stacks: lines holds what is shown, and canceledLines holds
 * strokes taken off by undo. undo and redo move the most recent stroke between the two stacks,
 * canUndo and canRedo report whether each stack is non-empty, and clearScreen empties both. Both
 * lists are parceled as typed LineBean lists, in a fixed order.
 */
package cn.com.melvonex.ebook.widget.drawview.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class DrawingLineBean implements Parcelable {
    private ArrayList<LineBean> lines;  //涂鸦图片用到的点
    private ArrayList<LineBean> canceledLines;

    public DrawingLineBean() {
        this.lines = new ArrayList<>();
        this.canceledLines = new ArrayList<>();
    }

    protected DrawingLineBean(Parcel in) {
        this.lines = in.createTypedArrayList(LineBean.CREATOR);
        this.canceledLines = in.createTypedArrayList(LineBean.CREATOR);
    }

    public ArrayList<LineBean> getLines() {
        return lines;
    }

    /**
     * Appends to the existing list instead of replacing it, so calling it twice keeps both sets of
     * lines.
     */
    public void setLines(ArrayList<LineBean> lines) {
        this.lines.addAll(lines);
    }

    public ArrayList<LineBean> getCanceledLines() {
        return canceledLines;
    }

    public void setCanceledLines(ArrayList<LineBean> canceledLines) {
        this.canceledLines.addAll(canceledLines);
    }

    public void addNewLine(LineBean lineBean) {
        lines.add(lineBean);
    }

    public void addCancelLine(LineBean lineBean) {
        canceledLines.add(lineBean);
    }

    /**
     * Returns null when no lines are drawn, so callers must check the result before using it.
     */
    public LineBean getLastLine() {
        int size = lines.size();
        if (size <= 0) {
            return null;
        }
        return lines.get(size - 1);
    }

    public void clearScreen() {
        lines.clear();
        canceledLines.clear();
    }

    /**
     * Moves the newest visible line onto the canceled stack and does nothing when nothing is
     * drawn. Example: with lines [a, b], undo leaves lines [a] and canceledLines [b].
     */
    public void undo() {
        int size = lines.size();
        if (size > 0) {
            LineBean lastLineBean = lines.get(size - 1);
            canceledLines.add(lastLineBean);
            lines.remove(lastLineBean);
        }
    }

    /**
     * Reverses the newest undo. Example: with canceledLines [b, c], redo appends c to lines and
     * leaves canceledLines [b].
     */
    public void redo() {
        int size = canceledLines.size();
        if (size > 0) {
            LineBean lastLineBean = canceledLines.get(size - 1);
            lines.add(lastLineBean);
            canceledLines.remove(lastLineBean);
        }
    }

    public boolean canUndo() {
        return lines.size() > 0;
    }

    public boolean canRedo() {
        return canceledLines.size() > 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(lines);
        dest.writeTypedList(canceledLines);
    }

    public static final Creator<DrawingLineBean> CREATOR = new Creator<DrawingLineBean>() {
        @Override
        public DrawingLineBean createFromParcel(Parcel in) {
            return new DrawingLineBean(in);
        }

        @Override
        public DrawingLineBean[] newArray(int size) {
            return new DrawingLineBean[size];
        }
    };
}
