/*
 * Holds the list of allowed apps from the server reply, each entry carrying the app's package
 * name.
 */
package cn.com.melvonex.ebook.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Apps allowed on the pad.
 */
public class AppMenuBean implements Serializable {

    private List<AppMenuItemBean> result;

    public List<AppMenuItemBean> getResult() {
        return result;
    }
}
