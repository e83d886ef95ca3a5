/*
 * Groups one host address with four port numbers in a serializable holder. The fields are set and
 * read through plain accessors with no checks.
 */
package cn.com.melvonex.ebook.bean;

import java.io.Serializable;

public class ServiceIpPort implements Serializable {
    /**
     * Kept as a String with no format check, so any text, or null, passes through.
     */
    private String pcIp;//主机ip
    /**
     * This and the three port fields below are plain ints that default to 0. They accept any
     * value, including ones outside 0 to 65535.
     */
    private int jsonPort;//交互端口
    private int pcSharePort;
    private int padSharePort;
    private int filePort;

    public String getPcIp() {
        return pcIp;
    }

    public void setPcIp(String pcIp) {
        this.pcIp = pcIp;
    }

    public int getJsonPort() {
        return jsonPort;
    }

    public void setJsonPort(int jsonPort) {
        this.jsonPort = jsonPort;
    }

    public int getPcSharePort() {
        return pcSharePort;
    }

    public void setPcSharePort(int pcSharePort) {
        this.pcSharePort = pcSharePort;
    }

    public int getPadSharePort() {
        return padSharePort;
    }

    public void setPadSharePort(int padSharePort) {
        this.padSharePort = padSharePort;
    }


    public int getFilePort() {
        return filePort;
    }

    public void setFilePort(int filePort) {
        this.filePort = filePort;
    }

    /**
     * Lists the address in quotes and each port as a bare number.
     */
    @Override
    public String toString() {
        return "ServiceIpPort{" +
                "pcIp='" + pcIp + '\'' +
                ", jsonPort=" + jsonPort +
                ", pcSharePort=" + pcSharePort +
                ", padSharePort=" + padSharePort +
                ", filePort=" + filePort +
                '}';
    }
}
