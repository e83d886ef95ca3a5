/*
 * Carries the result of a login as an event object: a success flag, a message, an error code, a
 * module key with a module string, and a grouping flag. Every accessor passes its value through
 * with no logic, and the boolean fields stay false until set.
 */
package cn.com.melvonex.ebook.bean;

import java.io.Serializable;

public class LoginPCBackBean extends EventBaseBean implements Serializable{

    private boolean success;
    private String msg;
    private int moduleKey;
    /**
     * moduleBean is a string, not an object, so any structure inside it is left for the caller to
     * parse.
     */
    private String moduleBean;
    private String errorCode;
    /**
     * Exposed through isGrouping and setGrouping, which follow boolean accessor naming and do not
     * repeat the field name.
     */
    private boolean isGrouping;//是否已分组

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public int getModuleKey() {
        return moduleKey;
    }

    public void setModuleKey(int moduleKey) {
        this.moduleKey = moduleKey;
    }

    public String getModuleBean() {
        return moduleBean;
    }

    public void setModuleBean(String moduleBean) {
        this.moduleBean = moduleBean;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public boolean isGrouping() {
        return isGrouping;
    }

    public void setGrouping(boolean grouping) {
        isGrouping = grouping;
    }

    @Override
    public String toString() {
        // Prints only the fields declared here, so nothing inherited from EventBaseBean appears in
        // the output.
        return "LoginPCBackBean{" +
                "success=" + success +
                ", msg='" + msg + '\'' +
                ", moduleKey=" + moduleKey +
                ", moduleBean='" + moduleBean + '\'' +
                ", errorCode='" + errorCode + '\'' +
                ", isGrouping=" + isGrouping +
                '}';
    }
}
