/*
 * Serializable value holder for one login context: a key, a network name, a user id, three server
 * addresses each with a matching token, a server type, an account string and a login time. It has
 * no logic beyond constructors, accessors and a toString that prints every field.
 */
package cn.com.melvonex.ebook.db;

import java.io.Serializable;
import java.util.Date;

/**
 *@Description: IP/TOKEN信息类 
 */
public class TWifiIpInfo implements Serializable {

	/** 主键ID */
    private Long id;
    
    /** 用户所在班级服务器wifi名称 */
    private String wifi_name;
    
    /** 用户ID */
    private String user_id;
    
    /** 云服务器地址 */
    private String could_url;
    
    /** 校服务器地址 */
    private String school_url;
    
    /** 班服务器地址 */
    private String class_url;
    
    /** 云服务器唯一标识 */
    private String could_token;
    
    /** 校服务器唯一标识 */
    private String school_token;
    
    /** 班级服务器唯一标识 */
    private String class_token;
    
    /** 服务器类型 */
    private Integer serverType;
    
    /** 用户账户信息 */
    private String account_json;
    
    /** 登录时间 */
    private java.util.Date login_time;

    /// 构造函数
    public TWifiIpInfo() {
		super();
	}
    /**
     * Leaves every field except id null.
     */
    public TWifiIpInfo(Long id) {
		super();
		this.id = id;
	}
    
    /**
     * Arguments are assigned in declaration order; serverType is an Integer, so passing null
     * leaves it unset rather than 0.
     */
    public TWifiIpInfo(Long id, String wifi_name, String user_id,
			String could_url, String school_url, String class_url,
			String could_token, String school_token, String class_token,
			Integer serverType, String account_json, Date login_time) {
		super();
		this.id = id;
		this.wifi_name = wifi_name;
		this.user_id = user_id;
		this.could_url = could_url;
		this.school_url = school_url;
		this.class_url = class_url;
		this.could_token = could_token;
		this.school_token = school_token;
		this.class_token = class_token;
		this.serverType = serverType;
		this.account_json = account_json;
		this.login_time = login_time;
	}
	
	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getWifi_name() {
		return wifi_name;
	}

	public void setWifi_name(String wifi_name) {
		this.wifi_name = wifi_name;
	}

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getCould_url() {
		return could_url;
	}

	public void setCould_url(String could_url) {
		this.could_url = could_url;
	}

	public String getSchool_url() {
		return school_url;
	}

	public void setSchool_url(String school_url) {
		this.school_url = school_url;
	}

	public String getClass_url() {
		return class_url;
	}

	public void setClass_url(String class_url) {
		this.class_url = class_url;
	}

	public String getCould_token() {
		return could_token;
	}

	public void setCould_token(String could_token) {
		this.could_token = could_token;
	}

	public String getSchool_token() {
		return school_token;
	}

	public void setSchool_token(String school_token) {
		this.school_token = school_token;
	}

	public String getClass_token() {
		return class_token;
	}

	public void setClass_token(String class_token) {
		this.class_token = class_token;
	}

	/**
	 * Returns the boxed value, which is null when never set, so unboxing it to int without a check
	 * throws NullPointerException.
	 */
	public Integer getServerType() {
		return serverType;
	}

	public void setServerType(Integer serverType) {
		this.serverType = serverType;
	}

	public String getAccount_json() {
		return account_json;
	}

	public void setAccount_json(String account_json) {
		this.account_json = account_json;
	}

	/**
	 * Returns the stored Date reference itself, so changes made to it show in this object.
	 */
	public Date getLogin_time() {
		return login_time;
	}

	public void setLogin_time(Date login_time) {
		this.login_time = login_time;
	}

	/**
	 * Builds a single-line dump of all twelve fields. String fields are wrapped in single quotes
	 * even when null, so an unset wifi_name appears as wifi_name='null'; id, serverType and
	 * login_time appear unquoted.
	 */
	@Override
	public String toString() {
		return "TWifiIpInfo{" + "id=" + id
				+ ", wifi_name='" + wifi_name + '\'' + ", user_id='" + user_id
				+ '\'' + ", could_url='" + could_url + '\'' + ", school_url='"
				+ school_url + '\'' + ", class_url='" + class_url + '\''
				+ ", could_token='" + could_token + '\'' + ", school_token='"
				+ school_token + '\'' + ", class_token='" + class_token + '\''
				+ ", serverType=" + serverType + ", account_json='"
				+ account_json + '\'' + ", login_time=" + login_time + '}';
	}
}
