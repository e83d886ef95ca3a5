/*
 * One test inside a homework task: its ids and names, subject, type codes, the answer-sheet file
 * link and its questions. The fields are filled one by one through setters when a task is put
 * together and read back through the getters. Only some fields have both a setter and a getter, so
 * a field with only a setter can be written here but not read through this class.
 */
package cn.com.melvonex.ebook.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One test of a homework task with its questions; the same fields as PreviewQuestionListBean.
 */
public class HomeworkQuestionListBean implements Serializable {

    private String test_id; //试卷Id
    private String test_name; //试卷名称
    private String name;
    /**
     * question_type is a bare int code; this class does not check its range.
     */
    private int question_type; //题目类型
    private String create_time;
    private String subject_name;
    private String subject_type;
    private String ques_content_url; //答题卡pdf
    private int swfUrl;
    private int testType;
    private int questionContentType;
    /**
     * The questions use the same BankQuestionBean type as the in-class BankQuestionListBean, so
     * one question type flows through both paths.
     */
    private ArrayList<BankQuestionBean> questionList;

    public String getTest_id() {
        return test_id;
    }

    public void setTest_id(String test_id) {
        this.test_id = test_id;
    }

    public void setTest_name(String test_name) {
        this.test_name = test_name;
    }

    public int getQuestion_type() {
        return question_type;
    }

    public void setQuestion_type(int question_type) {
        this.question_type = question_type;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public String getSubject_type() {
        return subject_type;
    }

    public void setSubject_type(String subject_type) {
        this.subject_type = subject_type;
    }

    public String getQues_content_url() {
        return ques_content_url;
    }

    public void setTestType(int testType) {
        this.testType = testType;
    }

    public void setQuestionContentType(int questionContentType) {
        this.questionContentType = questionContentType;
    }

    public ArrayList<BankQuestionBean> getQuestionList() {
        return questionList;
    }

    /**
     * Keeps the caller's list itself, so later changes the caller makes to it show up through
     * getQuestionList.
     */
    public void setQuestionList(ArrayList<BankQuestionBean> questionList) {
        this.questionList = questionList;
    }
}
