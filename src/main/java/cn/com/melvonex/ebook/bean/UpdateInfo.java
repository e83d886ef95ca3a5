/*
 * Holds update details in static fields behind static getters and setters, so there is one shared
 * set of values per loaded class rather than one per object. Creating an instance gives no
 * separate copy. A setter call anywhere replaces the value that every later getter call sees.
 * Unlike the other beans here it is not Serializable, and static fields would not be serialized in
 * any case.
 */
package cn.com.melvonex.ebook.bean;

public class UpdateInfo {
    /**
     * The boxed Integer and Long fields start as null, so unboxing an unset value into an int or
     * long throws NullPointerException.
     */
    private static Integer softwareId;//软件ID
    private static String appFileName;//app文件名
    private static String projectCode;//项目编号
    private static Integer deviceType;//软件所对应的终端类型(ipad:2, Android手机:3)
    private static Integer validCls;//	用途类别（快课：2，正脉：5，其它...）
    /**
     * The only field with an initial value. It reads 1 until setVersionCode replaces it, and that
     * setter also accepts null.
     */
    private static Integer versionCode=1;//版本号
    private static String versionName;//版本名称
    private static String description;//版本描述
    /**
     * A Long, so sizes beyond the int range fit; it is null until set.
     */
    private static Long size;//软件大小
    private static String saveAddress;//保存地址: 自动升级生成
    private static String uploadPeople;//软件上传者
    private static Integer downloadCount;//软件下载次数
    private static String fileHostUrl;//文件访问地址
    /**
     * A null here, from never being set, is distinct from both 0 and 1. Callers comparing with
     * equals or unboxing must handle it.
     */
    private static Integer upgrade;   //是否升级(0:不升级,,1:提示升级ps：后台返回的带有此字段)

    public static Integer getSoftwareId() {
        return softwareId;
    }

    public static void setSoftwareId(Integer softwareId) {
        UpdateInfo.softwareId = softwareId;
    }

    public static String getAppFileName() {
        return appFileName;
    }

    public static void setAppFileName(String appFileName) {
        UpdateInfo.appFileName = appFileName;
    }

    public static String getProjectCode() {
        return projectCode;
    }

    public static void setProjectCode(String projectCode) {
        UpdateInfo.projectCode = projectCode;
    }

    public static Integer getDeviceType() {
        return deviceType;
    }

    public static void setDeviceType(Integer deviceType) {
        UpdateInfo.deviceType = deviceType;
    }

    public static Integer getValidCls() {
        return validCls;
    }

    public static void setValidCls(Integer validCls) {
        UpdateInfo.validCls = validCls;
    }

    public static Integer getVersionCode() {
        return versionCode;
    }

    public static void setVersionCode(Integer versionCode) {
        UpdateInfo.versionCode = versionCode;
    }

    public static String getVersionName() {
        return versionName;
    }

    public static void setVersionName(String versionName) {
        UpdateInfo.versionName = versionName;
    }

    public static String getDescription() {
        return description;
    }

    public static void setDescription(String description) {
        UpdateInfo.description = description;
    }

    public static Long getSize() {
        return size;
    }

    public static void setSize(Long size) {
        UpdateInfo.size = size;
    }

    public static String getSaveAddress() {
        return saveAddress;
    }

    public static void setSaveAddress(String saveAddress) {
        UpdateInfo.saveAddress = saveAddress;
    }

    public static String getUploadPeople() {
        return uploadPeople;
    }

    public static void setUploadPeople(String uploadPeople) {
        UpdateInfo.uploadPeople = uploadPeople;
    }

    public static Integer getDownloadCount() {
        return downloadCount;
    }

    public static void setDownloadCount(Integer downloadCount) {
        UpdateInfo.downloadCount = downloadCount;
    }

    public static String getFileHostUrl() {
        return fileHostUrl;
    }

    public static void setFileHostUrl(String fileHostUrl) {
        UpdateInfo.fileHostUrl = fileHostUrl;
    }

    public static Integer getUpgrade() {
        return upgrade;
    }

    public static void setUpgrade(Integer upgrade) {
        UpdateInfo.upgrade = upgrade;
    }
}
