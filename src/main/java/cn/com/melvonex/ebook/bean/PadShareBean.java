package cn.com.melvonex.ebook.bean;

import java.io.Serializable;

/**
 * Where to send the pad screen (key 43001): the teacher PC's address and port.
 */
public class PadShareBean implements Serializable {

    private String ip;
    private int port;

    public String getIp() {
        return ip;
    }

    public int getPort() {
        return port;
    }
}
