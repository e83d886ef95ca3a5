/*
 * Extends BankQuestionListBean with one extra string, ques_content_url, and adds no other
 * behaviour.
 */
package cn.com.melvonex.ebook.bean;

import java.io.Serializable;

public class CardQuestionListBean extends BankQuestionListBean implements Serializable{


    private String ques_content_url;

    public String getQues_content_url() {
        return ques_content_url;
    }

    public void setQues_content_url(String ques_content_url) {
        this.ques_content_url = ques_content_url;
    }

    @Override
    public String toString() {
        // Reports only ques_content_url, so none of the inherited fields appear in the output.
        return "CardQuestionListBean{" +
                "ques_content_url='" + ques_content_url + '\'' +
                '}';
    }
}
