/*
 * Groups a test id with a list of BankQuestionSubmitBean entries, each holding one question id and
 * its answer, so all answers for one test travel as a single Serializable object.
 */
package cn.com.melvonex.ebook.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class BankQuestionSubmitServiceBean implements Serializable {

    private String testId;
    /**
     * Held by reference and null until set, so adding entries to the list returned by getApplyList
     * changes this bean's content.
     */
    private ArrayList<BankQuestionSubmitBean> applyList;

    public String getTestId() {
        return testId;
    }

    public void setTestId(String testId) {
        this.testId = testId;
    }

    public ArrayList<BankQuestionSubmitBean> getApplyList() {
        return applyList;
    }

    public void setApplyList(ArrayList<BankQuestionSubmitBean> applyList) {
        this.applyList = applyList;
    }

    @Override
    public String toString() {
        return "BankQuestionSubmitServiceBean{" +
                "testId='" + testId + '\'' +
                ", applyList=" + applyList +
                '}';
    }
}
