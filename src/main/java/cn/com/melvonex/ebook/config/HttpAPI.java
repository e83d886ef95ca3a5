/*
 * Holds the relative endpoint paths of the server API and builds full request addresses from one
 * shared host string. The single instance is created eagerly when the class loads and is reached
 * through getInstance. Most getters read the host through getHostUrl at call time and append their
 * path. After setHostUrl, every later call uses the new host, while strings returned earlier keep
 * the old one. A few getters return only the path, with no host in front.
 */
package cn.com.melvonex.ebook.config;

public class HttpAPI {
    /**
     * Created in the static initializer, so getInstance never returns null and needs no lazy
     * check.
     */
    private static HttpAPI instance = new HttpAPI();
    /**
     * Every path starts with a slash and the default host ends without one, so the getters join
     * them with exactly one slash.
     */
    private String Login_Cloud = "/j_spring_security_check";
    private String Loginout_Cloud = "/j_spring_security_logout";
    /**
     * Public as well as settable, so it can be changed directly or through setHostUrl. Every
     * prefixing getter uses whichever value is current when it is called.
     */
    public String hostUrl = "http://cloud.example:9999/cloud";



    //获取学校老师的连接
    private String Get_SchoolTeacher_Ip="/app/course/student/loadTeacherIp.do";
    private String GET_SCHOOL_DATA = "/server/school/register/search/list/json.do";
    private String Get_BankQuestion_List = "/app/course/incousre/test/json.do";
    private String Get_ClassRescourceFile = "/app/course/selectClassResource.do";// 课堂资料
    /**
     * Public path fields like this one can also be read directly, which gives the path without the
     * host.
     */
    public  String GET_CLASSRESCOURSELIST = "/app/course/listAllCourseResource.do";// 课堂资料列表
    private String UpLoad_BankQuestion_Answers="/app/course/incousre/test/apply.do";
    public String APP_CHECK_UPDATE = "/webapp/m/device/updateVersion.do";
    public String Personal_Info_UploadAvator = "/app/user/saveAvatar.do";
    public String Personal_Info_Captcha = "/app/captcha/captcha.do";
    public String Personal_Info_VALIDATE_CAPTCHA = "/app/captcha/captchaValidate.do";
    public String Personal_Info_Update = "/app/user/save.do";
    public String USER_UPDATE_PASSWORD = "/app/open/updatePwd.do";
    public String PREVIEW_LIST = "/app/course/listCourse.do";
    public String LISTSUBJECT = "/app/course/listSubject.do";
    public String PREVIEW_DETAIL_GET = "/app/course/detailCourse.do";
    public String PREVIEW_SUBMIT_POST = "/app/course/preveiwSubmit.do";
    public String LIST_RESOURCE_GET = "/app/course/listResource.do";
    //错题本
    public String REVIEW_WRONGSET_MAIN = "/app/wrongTitle/main.do";
    public String REVIEW_WRONGSET_LIST = "/app/wrongTitle/list.do";
    public String REVIEW_WRONGSET_DELETE = "/app/wrongTitle/deleteWrongTitle.do";
    //切换班级
    public String SWITCH_CLASS_LIST = "/app/course/student/classrom/list/json.do";
    //课堂投影 保存客户端演示信息
    public String SAVE_COURSE_VIEW = "/app/course/saveCourseView.do";
    //学生分析
    public String ANALYSIS_LINECHART = "/json/test/score/analysis.do";
    public String ANALYSIS_TREE = "/json/books/test/analysis.do";
    public String APPMENU_LIST = "/app/appmenu/list/json.do";
    public String ANALYSIS_REPORT_WRONG_LESSON = "/json/analysis/selectAnalysisForClientWrongTitleSetLesson.do";
    public String ANALYSIS_REPORT_WRONG_CATALOG = "/json/analysis/selectAnalysisForClientWrongTitleSetCatalog.do";
    public String ANALYSIS_REPORT_WRONG_TOPIC = "/json/analysis/selectAnalysisForClientWrongTitleSetTopic.do";
    public String LIST_SCHOOL_YEAR ="/app/class/listSchoolYear.do" ;
    public String USER_SETTING_SAVE ="/app/userSetting/save.do";

    
    
    
	
	/**
	 * Private, so the eagerly created instance above is the only one.
	 */
	private HttpAPI() {
	}
	
	public static HttpAPI getInstance() {
		return instance;
	}

	public String getHostUrl() {
		return hostUrl;
	}
	/**
	 * The url is stored as given. Nothing trims a trailing slash, so a value ending in a slash
	 * yields a double slash before each path. A null url makes every prefixing getter return a
	 * string that begins with the text null, because Java string concatenation turns null into
	 * that text.
	 */
	public void setHostUrl(String url) {
		hostUrl=url;
	}
	/**
	 * Returns the login path alone, without the host, unlike getLoginout_Cloud below.
	 */
	public String getLogin_Cloud() {
		return Login_Cloud;
	}

    public String getGet_SchoolTeacher_Ip(){
		// With hostUrl set to H, this returns H followed by /app/course/student/loadTeacherIp.do.
		// The other prefixing getters follow the same pattern with their own paths.
		return  getHostUrl()+Get_SchoolTeacher_Ip;

	}

    public String getLoginout_Cloud() {
        return getHostUrl()+Loginout_Cloud;
    }

    public String getUpLoad_BankQuestion_Answers() {
        return getHostUrl()+UpLoad_BankQuestion_Answers;
    }

    public String getGet_BankQuestion_List() {
        return getHostUrl()+Get_BankQuestion_List;
    }

	public String getAPP_CHECK_UPDATE() {
		return getHostUrl()+APP_CHECK_UPDATE;
	}

	public String getGET_SCHOOL_DATA() {
		return getHostUrl()+GET_SCHOOL_DATA;
	}

	public String getPersonal_Info_UploadAvator() {
		return getHostUrl()+Personal_Info_UploadAvator;
	}

	public String getGet_ClassRescourceFile() {
		return getHostUrl()+Get_ClassRescourceFile;
	}

	/**
	 * Returns the password path alone, with no host prepended.
	 */
	public String getUSER_UPDATE_PASSWORD() {
        return USER_UPDATE_PASSWORD;
    }

	/**
	 * 获取课堂练习列表
	 */
	public String getPREVIEW_LIST() {
		return getHostUrl()+PREVIEW_LIST;
	}
	
	/**
	 * 获取课堂练习详细页
	 * @return
	 */
	public String getPREVIEW_DETAIL_GET() {
		return getHostUrl()+PREVIEW_DETAIL_GET;
	}
	
	public String getPREVIEW_SUBMIT_POST() {
		return getHostUrl()+PREVIEW_SUBMIT_POST;
	}
	
	public String getLIST_RESOURCE_GET() {
		return getHostUrl()+LIST_RESOURCE_GET;
	}
	
	public String getLISTSUBJECT() {
		return getHostUrl()+LISTSUBJECT;
	}
	
	
	/**
	 * 错题本接口
	 * @return
	 */
	public String getREVIEW_WRONGSET_MAIN() {
		return getHostUrl()+REVIEW_WRONGSET_MAIN;
	}
	public String getREVIEW_WRONGSET_LIST() {
		return getHostUrl()+REVIEW_WRONGSET_LIST;
	}
	public String getREVIEW_WRONGSET_DELETE() {
		return getHostUrl()+REVIEW_WRONGSET_DELETE;
	}
	/**
	 * 新增修改个人资料需要验证码接口
	 * @return
	 */
	public String getPersonal_Info_Captcha() {
		// Like the captcha validation getter below, this returns the bare path with no host.
		return Personal_Info_Captcha;
	}
	/**
	 * 验证码验证接口
	 * @return
	 */
	public String getPersonal_Info_VALIDATE_CAPTCHA() {
		return Personal_Info_VALIDATE_CAPTCHA;
	}
	/**
	 * 新增修改个人资料
	 * @return
	 */
	public String getPersonal_Info_Update() {
		return getHostUrl()+Personal_Info_Update;
	}
	/**
	 * 课堂资料列表
	 * @return
	 */
	public String getGET_CLASSRESCOURSELIST() {
		return getHostUrl()+GET_CLASSRESCOURSELIST;
	}
	public String getSAVE_COURSE_VIEW() {
		return getHostUrl()+SAVE_COURSE_VIEW;
	}
	public String getANALYSIS_LINECHART() {
		return getHostUrl()+ANALYSIS_LINECHART;
	}
	/**
	 * Returns only the relative path, so the result is not a full address on its own.
	 */
	public String getSWITCH_CLASS_LIST() {
		return SWITCH_CLASS_LIST;
	}
	public String getANALYSIS_TREE() {
		return getHostUrl()+ANALYSIS_TREE;
	}
	public String getAPPMENU_LIST() {
		return getHostUrl()+APPMENU_LIST;
	}
	public String getANALYSIS_REPORT_WRONG_LESSON() {
		return getHostUrl()+ANALYSIS_REPORT_WRONG_LESSON;
	}
	public String getANALYSIS_REPORT_WRONG_CATALOG() {
		return getHostUrl()+ANALYSIS_REPORT_WRONG_CATALOG;
	}

	public String getANALYSIS_REPORT_WRONG_TOPIC() {
		return getHostUrl()+ANALYSIS_REPORT_WRONG_TOPIC;
	}

	public String getLIST_SCHOOL_YEAR() {
        return getHostUrl()+LIST_SCHOOL_YEAR;
    }
	public String getUSER_SETTING_SAVE() {
        return getHostUrl()+USER_SETTING_SAVE;
    }

}
