package cn.com.melvonex.ebook.bean;

import android.graphics.drawable.Drawable;

/**
 * One tile of the app screen. flag 1 and 2 are apps to launch, 3 is the uninstall tile.
 */
public class ThirdAppInfoBean {

    private String pakageName;
    private String appName;
    private Drawable icon;
    private int flag;

    public ThirdAppInfoBean(String pakageName, String appName, Drawable icon, int flag) {
        this.pakageName = pakageName;
        this.appName = appName;
        this.icon = icon;
        this.flag = flag;
    }

    public String getPakageName() {
        return pakageName;
    }

    public String getAppName() {
        return appName;
    }

    public Drawable getIcon() {
        return icon;
    }

    public int getFlag() {
        return flag;
    }
}
