/*
 * Carries one in-class test as the server sends it: its identity, subject and creation time, its
 * questions, and the score totals. Only the question list has a setter, so after parsing only the
 * questions can be swapped out.
 */
package cn.com.melvonex.ebook.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A test sent in class with its questions; the score fields are filled for answer-sheet tests.
 */
public class BankQuestionListBean implements Serializable {

    private String test_id;
    private String test_name;
    private String subject_type; //学科英文名
    private String subject_name;
    private int question_type;
    private String create_time;
    private ArrayList<BankQuestionBean> questionList;
    /**
     * hasScore and checked are int flags rather than booleans, so callers test them against 1.
     */
    private int hasScore; //1有分数
    /**
     * scoreSum and myScoreSum arrive as strings, so they must be parsed before any arithmetic,
     * e.g. comparing a myScoreSum of "45" with a scoreSum of "50".
     */
    private String scoreSum; //满分
    private int checked; //1已批改
    private String myScoreSum; //得分

    public String getTest_id() {
        return test_id;
    }

    public String getTest_name() {
        return test_name;
    }

    public String getSubject_type() {
        return subject_type;
    }

    public String getSubject_name() {
        return subject_name;
    }

    public int getQuestion_type() {
        return question_type;
    }

    public String getCreate_time() {
        return create_time;
    }

    public ArrayList<BankQuestionBean> getQuestionList() {
        return questionList;
    }

    /**
     * Stores the given list itself, so later changes the caller makes to that list show up through
     * getQuestionList.
     */
    public void setQuestionList(ArrayList<BankQuestionBean> questionList) {
        this.questionList = questionList;
    }

    public int getHasScore() {
        return hasScore;
    }

    public String getScoreSum() {
        return scoreSum;
    }

    public int getChecked() {
        return checked;
    }

    public String getMyScoreSum() {
        return myScoreSum;
    }
}
