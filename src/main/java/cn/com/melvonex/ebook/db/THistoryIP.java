/*
 * Holds one classroom server address with its class name and last-use time. THistoryIPDao stores
 * it in THISTORY_IP and saves record_time as epoch milliseconds.
 */
package cn.com.melvonex.ebook.db;

import java.io.Serializable;

/**
 * A classroom server address typed by the user, with the class name and when it was used.
 */
public class THistoryIP implements Serializable {

    private Long id;
    private String ip;
    private String classname;
    /**
     * The getter and setter hand over the same mutable Date instance, so changing it afterwards
     * also changes this record.
     */
    private java.util.Date record_time;

    public THistoryIP() {
    }

    public THistoryIP(Long id) {
        this.id = id;
    }

    /**
     * Argument order matches the columns THistoryIPDao reads.
     */
    public THistoryIP(Long id, String ip, String classname, java.util.Date record_time) {
        this.id = id;
        this.ip = ip;
        this.classname = classname;
        this.record_time = record_time;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getClassname() {
        return classname;
    }

    public void setClassname(String classname) {
        this.classname = classname;
    }

    public java.util.Date getRecord_time() {
        return record_time;
    }

    public void setRecord_time(java.util.Date record_time) {
        this.record_time = record_time;
    }
}
