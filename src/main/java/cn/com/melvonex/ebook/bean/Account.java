/*
 * Serializable holder for the logged-in user's session and settings. It keeps identity and profile
 * strings, server address and type, socket connection details, school and class names, and the
 * school year and class the user has chosen. It only stores values through getters and setters and
 * does no checks or conversion. Strings are null until set, except selectedYearName and classId,
 * which start as empty strings, and int fields start at 0. No serialVersionUID is declared, so
 * adding, removing or retyping a field changes the computed id, and a copy serialized earlier will
 * fail to read back.
 */
package cn.com.melvonex.ebook.bean;

import java.io.Serializable;

/**
 * 登陆用户信息
 */
public class Account implements Serializable{

    /**
     * Session and login fields are stored exactly as given; nothing here checks or fills them.
     */
    private String jsessionid;
    private String userId;
    private String userName;
    private String mobileNo;
    private String photo;
    private String studentNo;
    /**
     * Nested ServiceIpPort object that is serialized along with the account, so it too must be
     * serializable for the account to serialize.
     */
    private ServiceIpPort data;
    private String hostUrl;
    private String serverUrl;
    /**
     * Starts at 0 until set; this class attaches no meaning to its values.
     */
    private int serverType;
    private String loginData;
    private String j_username;
    private String j_password;
    private String schoolName;
    private String className;
    private String wifiName;
    private String shortUserId;
    private String classromId;
    private String classrom;
    private String schoolKey;
    /**
     * Socket group and address; socketPort is 0 until set.
     */
    private String socketGroupId;
    private String socketIp;
    private int socketPort;

    /**
     * 0：非当前学年，1：当前学年
     */
    private int isCurrentSchoolYear;
    /**
     * 当前选中的学年名称
     */
    private String selectedYearName = "";
    /**
     * 当前选中的班级Id
     */
    private String classId = "";

    public String getSchoolName() {
        return schoolName;
    }

    public void setSchoolName(String schoolName) {
        this.schoolName = schoolName;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public String getJsessionid() {
        return jsessionid;
    }

    public void setJsessionid(String jsessionid) {
        this.jsessionid = jsessionid;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getStudentNo() {
        return studentNo;
    }

    public void setStudentNo(String studentNo) {
        this.studentNo = studentNo;
    }

    public ServiceIpPort getData() {
        return data;
    }

    public void setData(ServiceIpPort data) {
        this.data = data;
    }

    public String getHostUrl() {
        return hostUrl;
    }

    public void setHostUrl(String hostUrl) {
        this.hostUrl = hostUrl;
    }

    public String getJ_username() {
        return j_username;
    }

    public void setJ_username(String j_username) {
        this.j_username = j_username;
    }

    public String getJ_password() {
        return j_password;
    }

    public void setJ_password(String j_password) {
        this.j_password = j_password;
    }

    public String getServerUrl() {
        return serverUrl;
    }

    public void setServerUrl(String serverUrl) {
        this.serverUrl = serverUrl;
    }

    public String getLoginData() {
        return loginData;
    }

    public void setLoginData(String loginData) {
        this.loginData = loginData;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getMobileNo() {
        return mobileNo;
    }

    public void setMobileNo(String mobileNo) {
        this.mobileNo = mobileNo;
    }

    public int getServerType() {
        return serverType;
    }

    public void setServerType(int serverType) {
        this.serverType = serverType;
    }


    public String getWifiName() {
        return wifiName;
    }

    public void setWifiName(String wifiName) {
        this.wifiName = wifiName;
    }

    public String getShortUserId() {
        return shortUserId;
    }

    public void setShortUserId(String shortUserId) {
        this.shortUserId = shortUserId;
    }


    public String getClassromId() {
        return classromId;
    }

    public void setClassromId(String classromId) {
        this.classromId = classromId;
    }

    public String getSchoolKey() {
        return schoolKey;
    }

    public void setSchoolKey(String schoolKey) {
        this.schoolKey = schoolKey;
    }

    public String getClassrom() {
        return classrom;
    }

    public void setClassrom(String classrom) {
        this.classrom = classrom;
    }

    public String getSocketGroupId() {
        return socketGroupId;
    }

    public void setSocketGroupId(String socketGroupId) {
        this.socketGroupId = socketGroupId;
    }

    public String getSocketIp() {
        return socketIp;
    }

    public void setSocketIp(String socketIp) {
        this.socketIp = socketIp;
    }

    public int getSocketPort() {
        return socketPort;
    }

    public void setSocketPort(int socketPort) {
        this.socketPort = socketPort;
    }

    /**
     * Returns the raw int, 1 for the current school year and 0 otherwise per the field note, so
     * callers compare it with 1 instead of reading it as a flag.
     */
    public int getIsCurrentSchoolYear() {
        return isCurrentSchoolYear;
    }

    public void setIsCurrentSchoolYear(int isCurrentSchoolYear) {
        this.isCurrentSchoolYear = isCurrentSchoolYear;
    }

    /**
     * Gives an empty string until a year is set, since the field starts as an empty string; a null
     * passed to the setter does come back as null.
     */
    public String getSelectedYearName() {
        return selectedYearName;
    }

    public void setSelectedYearName(String selectedYearName) {
        this.selectedYearName = selectedYearName;
    }

    /**
     * Likewise empty rather than null until a class is chosen.
     */
    public String getClassId() {
        return classId;
    }

    public void setClassId(String classId) {
        this.classId = classId;
    }

    /**
     * Joins every field into one line: String fields are quoted, numbers are not, and data appears
     * through its own toString. selectedYearName and classId are printed without quotes.
     */
    @Override
    public String toString() {
        return "Account{" +
                "jsessionid='" + jsessionid + '\'' +
                ", userId='" + userId + '\'' +
                ", userName='" + userName + '\'' +
                ", mobileNo='" + mobileNo + '\'' +
                ", photo='" + photo + '\'' +
                ", studentNo='" + studentNo + '\'' +
                ", data=" + data +
                ", hostUrl='" + hostUrl + '\'' +
                ", serverUrl='" + serverUrl + '\'' +
                ", serverType=" + serverType +
                ", loginData='" + loginData + '\'' +
                ", j_username='" + j_username + '\'' +
                ", j_password='" + j_password + '\'' +
                ", schoolName='" + schoolName + '\'' +
                ", className='" + className + '\'' +
                ", wifiName='" + wifiName + '\'' +
                ", shortUserId='" + shortUserId + '\'' +
                ", classromId='" + classromId + '\'' +
                ", classrom='" + classrom + '\'' +
                ", schoolKey='" + schoolKey + '\'' +
                ", socketGroupId='" + socketGroupId + '\'' +
                ", socketIp='" + socketIp + '\'' +
                ", socketPort=" + socketPort + '\'' +
                ", isCurrentSchoolYear=" + isCurrentSchoolYear +
                ", selectedYearName=" + selectedYearName +
                ", classId=" + classId +
                '}';
    }
}
