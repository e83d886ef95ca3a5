/*
 * A tutoring task kept on the pad: a test name and the list of its tests, both settable, so the
 * task can be built and then saved.
 */
package cn.com.melvonex.ebook.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A tutoring task as saved locally: its name and its tests.
 */
public class ReviewQuestionBean implements Serializable {

    private String testName;
    /**
     * Java serialization of this object also needs every element of result to be Serializable.
     */
    private ArrayList<ReviewQuestionListBean> result;

    public String getTestName() {
        return testName;
    }

    public void setTestName(String testName) {
        this.testName = testName;
    }

    public ArrayList<ReviewQuestionListBean> getResult() {
        return result;
    }

    public void setResult(ArrayList<ReviewQuestionListBean> result) {
        this.result = result;
    }
}
