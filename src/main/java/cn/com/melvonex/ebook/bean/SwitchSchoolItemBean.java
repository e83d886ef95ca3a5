package cn.com.melvonex.ebook.bean;

import java.io.Serializable;

/**
 * One school: its name, the key appended to the account name, and its server.
 */
public class SwitchSchoolItemBean implements Serializable {

    private String schoolName;
    private String schoolKey;
    private String serverUrl;

    public String getSchoolName() {
        return schoolName;
    }

    public String getSchoolKey() {
        return schoolKey;
    }

    public String getServerUrl() {
        return serverUrl;
    }
}
