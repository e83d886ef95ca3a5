/*
 * Holds a test paper for preview: its id and names, type codes, creation time, subject, content
 * url and the list of BankQuestionBean questions it contains. Fields use plain accessors with no
 * checks. The question list is stored and returned by reference and stays null until
 * setQuestionList is called.
 */
package cn.com.melvonex.ebook.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class PreviewQuestionListBean implements Serializable{

    //试卷基本信息
    //试卷Id
    private String test_id;
    //试卷名称
    private String test_name;
    /**
     * name is separate from test_name, and nothing here keeps the two in step, so each must be set
     * on its own.
     */
    private String name;
    //题目类型
    private int question_type;
    //课程提交日期
    private String create_time;
    //科目名称
    private String subject_name;
    //科目类型
    private String subject_type;
    //课程内容url
    private String ques_content_url;
    //是否有swf
    private int swfUrl;
    //试卷类型
    private int testType;
    //传送试卷的类型
    private int questionContentType;
    /**
     * Each element is a full BankQuestionBean, so this list carries every question's answers,
     * flags and media along with the paper.
     */
    private ArrayList<BankQuestionBean> questionList;

    public String getTest_id() {
        return test_id;
    }

    public void setTest_id(String test_id) {
        this.test_id = test_id;
    }

    public String getTest_name() {
        return test_name;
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

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public String getSubject_name() {
        return subject_name;
    }

    public void setSubject_name(String subject_name) {
        this.subject_name = subject_name;
    }

    public String getSubject_type() {
        return subject_type;
    }

    public void setSubject_type(String subject_type) {
        this.subject_type = subject_type;
    }

    public ArrayList<BankQuestionBean> getQuestionList() {
        return questionList;
    }

    public void setQuestionList(ArrayList<BankQuestionBean> questionList) {
        this.questionList = questionList;
    }

    public String getQues_content_url() {
        return ques_content_url;
    }

    public void setQues_content_url(String ques_content_url) {
        this.ques_content_url = ques_content_url;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * The value is an int, not a string, so no url can be read from it; callers compare its value
     * instead.
     */
    public int getSwfUrl() {
        return swfUrl;
    }

    public void setSwfUrl(int swfUrl) {
        this.swfUrl = swfUrl;
    }

    /**
     * testType, question_type and questionContentType are three separate int codes. Each is set on
     * its own, and this class enforces no link between them.
     */
    public int getTestType() {
        return testType;
    }

    public void setTestType(int testType) {
        this.testType = testType;
    }

    public int getQuestionContentType() {
        return questionContentType;
    }

    public void setQuestionContentType(int questionContentType) {
        this.questionContentType = questionContentType;
    }

    @Override
    public String toString() {
        // The whole questionList is expanded through each BankQuestionBean's toString, so the
        // output grows with the number and size of the questions.
        return "PreviewQuestionListBean{" +
                "test_id='" + test_id + '\'' +
                ", test_name='" + test_name + '\'' +
                ", name='" + name + '\'' +
                ", question_type=" + question_type +
                ", create_time='" + create_time + '\'' +
                ", subject_name='" + subject_name + '\'' +
                ", subject_type=" + subject_type +
                ", ques_content_url='" + ques_content_url + '\'' +
                ", swfUrl=" + swfUrl +
                ", testType=" + testType +
                ", questionContentType=" + questionContentType +
                ", questionList=" + questionList +
                '}';
    }
}
