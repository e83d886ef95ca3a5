/*
 * Describes one software package offered for update: its identity, board and device type, version
 * code and name, size, where the file is stored, how often it was downloaded, and an upgrade value
 * from the server. Numeric fields use the boxed Integer and Long types, so an unset value reads
 * back as null rather than 0. Every accessor passes its value through unchanged, and toString
 * prints every field.
 */
package cn.com.melvonex.ebook.bean;

import java.io.Serializable;

public class PersonalUpdateInfoBean implements Serializable{

    /**
     * getSoftwareId returns null until the id is set, and assigning that null to an int throws
     * NullPointerException.
     */
    private Integer softwareId;
    private String appFileName;//软件包名
    private String projectCode;//板类型
    private Integer deviceType;//设备类型
    private Integer validCls;//软件类型
    /**
     * Because versionCode is an Integer, == compares object references; for example, two codes of
     * 200 boxed separately may not be ==. Compare with equals or unbox first, checking for null.
     */
    private Integer versionCode;//软件版本号
    private String versionName;//版本名称
    private String description;//版本描述
    /**
     * A Long holds sizes beyond the int range, and the field is null rather than 0 when not set.
     */
    private Long size;//文件大小
    private String saveAddress;//保存相对地址
    private String uploadPeople;//上传人员
    private Integer downloadCount;//下载次数
    /**
     * fileHostUrl and saveAddress are held separately, and this class does not join them into one
     * location.
     */
    private String fileHostUrl;//保存主机域名
    /**
     * Like the other numeric fields this is an Integer, so callers must check for null before
     * unboxing it to make a decision.
     */
    private Integer upgrade;//服务器返回的升级信息

    public Integer getSoftwareId() {
        return softwareId;
    }

    public void setSoftwareId(Integer softwareId) {
        this.softwareId = softwareId;
    }

    public String getAppFileName() {
        return appFileName;
    }

    public void setAppFileName(String appFileName) {
        this.appFileName = appFileName;
    }

    public String getProjectCode() {
        return projectCode;
    }

    public void setProjectCode(String projectCode) {
        this.projectCode = projectCode;
    }

    public Integer getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(Integer deviceType) {
        this.deviceType = deviceType;
    }

    public Integer getValidCls() {
        return validCls;
    }

    public void setValidCls(Integer validCls) {
        this.validCls = validCls;
    }

    public Integer getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(Integer versionCode) {
        this.versionCode = versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Long getSize() {
        return size;
    }

    public void setSize(Long size) {
        this.size = size;
    }

    public String getSaveAddress() {
        return saveAddress;
    }

    public void setSaveAddress(String saveAddress) {
        this.saveAddress = saveAddress;
    }

    public String getUploadPeople() {
        return uploadPeople;
    }

    public void setUploadPeople(String uploadPeople) {
        this.uploadPeople = uploadPeople;
    }

    public Integer getDownloadCount() {
        return downloadCount;
    }

    public void setDownloadCount(Integer downloadCount) {
        this.downloadCount = downloadCount;
    }

    public String getFileHostUrl() {
        return fileHostUrl;
    }

    public void setFileHostUrl(String fileHostUrl) {
        this.fileHostUrl = fileHostUrl;
    }

    public Integer getUpgrade() {
        return upgrade;
    }

    public void setUpgrade(Integer upgrade) {
        this.upgrade = upgrade;
    }

    @Override
    public String toString() {
        // Null boxed fields print as null, so an unset versionCode shows as versionCode=null
        // rather than 0.
        return "PersonalUpdateInfoBean{" +
                "softwareId=" + softwareId +
                ", appFileName='" + appFileName + '\'' +
                ", projectCode='" + projectCode + '\'' +
                ", deviceType=" + deviceType +
                ", validCls=" + validCls +
                ", versionCode=" + versionCode +
                ", versionName='" + versionName + '\'' +
                ", description='" + description + '\'' +
                ", size=" + size +
                ", saveAddress='" + saveAddress + '\'' +
                ", uploadPeople='" + uploadPeople + '\'' +
                ", downloadCount=" + downloadCount +
                ", fileHostUrl='" + fileHostUrl + '\'' +
                ", upgrade=" + upgrade +
                '}';
    }
}
