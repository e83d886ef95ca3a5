package cn.com.melvonex.ebook.bean;

import java.io.Serializable;

/**
 * One allowed app; appKey is its package name.
 */
public class AppMenuItemBean implements Serializable {

    private String appKey; //应用包名

    public String getAppKey() {
        return appKey;
    }
}
