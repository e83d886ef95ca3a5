package cn.com.melvonex.ebook.bean;

import java.io.Serializable;

/**
 * Reply to a school-year switch: status (0 = ok), msg, and whether the chosen year is the current
 * one.
 */
public class CommitYearResult implements Serializable {

    private int status;
    private String msg;
    private ResultBean result;

    public int getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }

    public ResultBean getResult() {
        return result;
    }

    public static class ResultBean implements Serializable {
        private int isCurrentSchoolYear; //1为当前学年

        public int getIsCurrentSchoolYear() {
            return isCurrentSchoolYear;
        }
    }
}
