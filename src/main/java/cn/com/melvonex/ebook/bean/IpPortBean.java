package cn.com.melvonex.ebook.bean;

import java.io.Serializable;

/**
 * Sent with each login: the pad's address and the UDP port where it waits for wake-ups.
 */
public class IpPortBean implements Serializable {

    private String ip;
    private int port;

    public void setIp(String ip) {
        this.ip = ip;
    }

    public void setPort(int port) {
        this.port = port;
    }
}
