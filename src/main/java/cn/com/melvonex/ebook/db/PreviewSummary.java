/*
 * Plain record for one saved preview task, with no logic of its own. PreviewSummaryDao writes its
 * four fields to PREVIEW_SUMMARY columns in declaration order and rebuilds it through the
 * four-argument constructor.
 */
package cn.com.melvonex.ebook.db;

import java.io.Serializable;

/**
 * A preview task saved on the pad with its answers: ques_id is the course id, ques_cotent the task as JSON.
 */
public class PreviewSummary implements Serializable {

    /**
     * Null until the row is inserted, then set by the DAO to the SQLite row id.
     */
    private Long id;
    private String ques_id;
    private String user_id;
    private String ques_cotent; //PreviewQuestionBean的json

    public PreviewSummary() {
    }

    public PreviewSummary(Long id) {
        this.id = id;
    }

    /**
     * The argument order is the column order in which PreviewSummaryDao reads a row back.
     */
    public PreviewSummary(Long id, String ques_id, String user_id, String ques_cotent) {
        this.id = id;
        this.ques_id = ques_id;
        this.user_id = user_id;
        this.ques_cotent = ques_cotent;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getQues_id() {
        return ques_id;
    }

    public void setQues_id(String ques_id) {
        this.ques_id = ques_id;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getQues_cotent() {
        return ques_cotent;
    }

    public void setQues_cotent(String ques_cotent) {
        this.ques_cotent = ques_cotent;
    }
}
