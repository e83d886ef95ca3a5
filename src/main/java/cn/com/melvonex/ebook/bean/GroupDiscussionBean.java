package cn.com.melvonex.ebook.bean;

import java.io.Serializable;

/**
 * Group-discussion message: the topic image and the countdown in seconds (-1 = none).
 */
public class GroupDiscussionBean implements Serializable {

    private String url; //主题图片
    private int duration; //倒计时秒数，-1为不计时

    public String getUrl() {
        return url;
    }

    public int getDuration() {
        return duration;
    }
}
