/*
 * A preview task kept on the device: its name and the tests it contains, each test holding its own
 * questions.
 */
package cn.com.melvonex.ebook.bean;

import java.io.Serializable;
import java.util.List;

/**
 * A preview task as saved locally: its name and its tests.
 */
public class PreviewQuestionBean implements Serializable {

    private String testName;
    private List<PreviewQuestionListBean> result;

    public String getTestName() {
        return testName;
    }

    public void setTestName(String testName) {
        this.testName = testName;
    }

    /**
     * Returns the stored list itself, not a copy, so edits made through it change this task.
     */
    public List<PreviewQuestionListBean> getResult() {
        return result;
    }

    public void setResult(List<PreviewQuestionListBean> result) {
        this.result = result;
    }
}
