/*
 * One classroom of the school with its id, name and server address, read through getters only.
 */
package cn.com.melvonex.ebook.bean;

import java.io.Serializable;

/**
 * One classroom of the school, with its server.
 */
public class SwitchClassBean implements Serializable {

    private String id;
    private String classrom;
    /**
     * serverUrl has no setter, so it is set only by deserialization and is null otherwise.
     */
    private String serverUrl;

    public String getId() {
        return id;
    }

    public String getClassrom() {
        return classrom;
    }

    public String getServerUrl() {
        return serverUrl;
    }
}
