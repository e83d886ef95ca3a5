/*
 * Carries login input as an event object: a student number, a password, a user id and a socket
 * group id. All four are strings, filled through setters after the no-argument constructor runs.
 */
package cn.com.melvonex.ebook.bean;

import java.io.Serializable;

public class LoginPCBean extends EventBaseBean implements Serializable{

    private String studentNo;
    private String passWord;
    private String userId;

    /**
     * socketGroupId is separate from the login credentials and can be set independently of them.
     */
    private String socketGroupId;

    public LoginPCBean() {
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getStudentNo() {
        return studentNo;
    }

    public void setStudentNo(String studentNo) {
        this.studentNo = studentNo;
    }

    public String getPassWord() {
        return passWord;
    }

    public void setPassWord(String passWord) {
        this.passWord = passWord;
    }

    public String getSocketGroupId() {
        return socketGroupId;
    }

    public void setSocketGroupId(String socketGroupId) {
        this.socketGroupId = socketGroupId;
    }

    @Override
    public String toString() {
        // Includes every field declared here, and none inherited from EventBaseBean.
        return "LoginPCBean{" +
                "studentNo='" + studentNo + '\'' +
                ", passWord='" + passWord + '\'' +
                ", userId='" + userId + '\'' +
                ", socketGroupId='" + socketGroupId + '\'' +
                '}';
    }
}
