/*
 * Groups the drawn tracks, the picked image items and the tool settings into one object. Unlike
 * DrawBoardListBean it is not Serializable, and every field stays null until its setter is called.
 */
package cn.com.melvonex.ebook.widget.drawview.bean;

import com.lzy.imagepicker.bean.ImageItem;

import java.util.ArrayList;

public class DrawListBean {

    private ArrayList<DrawingBoardBean> trackList;
    private ArrayList<ImageItem> pathList;
    /**
     * Held by reference, so later changes to the settings object show through this bean.
     */
    private DrawBoardSettingBean settingBean;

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

    public DrawBoardSettingBean getSettingBean() {
        return settingBean;
    }

    public void setSettingBean(DrawBoardSettingBean settingBean) {
        this.settingBean = settingBean;
    }
}
