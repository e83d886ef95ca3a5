package cn.com.melvonex.ebook.bean;

import java.io.Serializable;

/**
 * Teacher screen broadcast (key 41001): the stream to play.
 */
public class PcShareScreenEventBean implements Serializable {

    private String playUrl;

    public String getPlayUrl() {
        return playUrl;
    }
}
