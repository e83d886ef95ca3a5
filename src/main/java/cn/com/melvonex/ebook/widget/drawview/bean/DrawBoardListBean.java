/*
 * Serializable holder pairing a list of drawing-board tracks with a list of picked image items.
 * Both lists start null, and they are stored and returned by reference, so callers share them.
 */
package cn.com.melvonex.ebook.widget.drawview.bean;

import com.lzy.imagepicker.bean.ImageItem;

import java.io.Serializable;
import java.util.ArrayList;

public class DrawBoardListBean implements Serializable {

    private ArrayList<DrawingBoardBean> trackList;
    private ArrayList<ImageItem> pathList;

    public ArrayList<DrawingBoardBean> getTrackList() {
        return trackList;
    }

    public void setTrackList(ArrayList<DrawingBoardBean> trackList) {
        this.trackList = trackList;
    }

    public ArrayList<ImageItem> getPathList() {
        return pathList;
    }

    public void setPathList(ArrayList<ImageItem> pathList) {
        this.pathList = pathList;
    }
}
