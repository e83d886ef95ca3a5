package cn.com.melvonex.ebook.db;

import java.io.Serializable;
import java.util.Date;

/**
 * Serializable value holder for one login address record: a key, an IP string, a class name and a
 * recorded date, with no logic beyond its constructors and accessors.
 */
public class THistoryLoginIP implements Serializable {
	/** 主键 */
    private Long id;
    
    /** 用户所在班级服务器IP地址 */
    private String ip;
    
    /** 用户所在班级名称 */
    private String class_name;
    
    /** 班级登录日期 */
    private java.util.Date record_time;

    /// 构造函数
    public THistoryLoginIP() {
		super();
	}
    
    /**
     * Leaves ip, class_name and record_time null.
     */
    public THistoryLoginIP(Long id) {
		super();
		this.id = id;
	}
    
    public THistoryLoginIP(Long id, String ip, String class_name, Date record_time) {
		super();
		this.id = id;
		this.ip = ip;
		this.class_name = class_name;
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

	public String getClass_name() {
		return class_name;
	}

	public void setClass_name(String class_name) {
		this.class_name = class_name;
	}

	public Date getRecord_time() {
		return record_time;
	}

	/**
	 * The Date is stored by reference, so changing that Date object later also changes this
	 * record.
	 */
	public void setRecord_time(Date record_time) {
		this.record_time = record_time;
	}

    

}
