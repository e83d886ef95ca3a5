/*
 * Pairs one question id with the answer given for it, both kept as strings, forming a single entry
 * of the list held by BankQuestionSubmitServiceBean.
 */
package cn.com.melvonex.ebook.bean;

import java.io.Serializable;

public class BankQuestionSubmitBean implements Serializable {

    private String questionId;
    /**
     * No format is enforced on the answer string here, so any structure inside it is up to whoever
     * sets it.
     */
    private String applyAnswer;

    public String getQuestionId() {
        return questionId;
    }

    public void setQuestionId(String questionId) {
        this.questionId = questionId;
    }

    public String getApplyAnswer() {
        return applyAnswer;
    }

    public void setApplyAnswer(String applyAnswer) {
        this.applyAnswer = applyAnswer;
    }

    @Override
    public String toString() {
        return "BankQuestionSubmitBean{" +
                "questionId='" + questionId + '\'' +
                ", applyAnswer='" + applyAnswer + '\'' +
                '}';
    }
}
