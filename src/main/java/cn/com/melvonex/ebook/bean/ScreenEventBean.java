package cn.com.melvonex.ebook.bean;

import java.io.Serializable;

/**
 * Pad-to-group casting message carrying the stream url.
 */
public class ScreenEventBean extends EventBaseBean implements Serializable {

    private String url;

    public void setUrl(String url) {
        this.url = url;
    }
}
