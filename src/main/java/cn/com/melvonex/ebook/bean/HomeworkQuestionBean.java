/*
 * A homework task kept on the device: its name and the tests it contains, each test holding its
 * own questions.
 */
package cn.com.melvonex.ebook.bean;

import java.io.Serializable;
import java.util.List;

/**
 * A homework task as saved locally: its name and its tests.
 */
public class HomeworkQuestionBean implements Serializable {

    private String testName;
    private List<HomeworkQuestionListBean> result;

    public String getTestName() {
        return testName;
    }

    public void setTestName(String testName) {
        this.testName = testName;
    }

    /**
     * Returns the stored list itself, not a copy, so edits made through it change this task.
     */
    public List<HomeworkQuestionListBean> getResult() {
        return result;
    }

    public void setResult(List<HomeworkQuestionListBean> result) {
        this.result = result;
    }
}
