/*
 * Carries one test's header data together with the questions it holds, as a Serializable value
 * object with no logic beyond field access. Callers fill it through the setters and read it back
 * through the getters. Nothing is validated or derived, so each field keeps exactly what was last
 * set. Unset object fields stay null and unset ints stay 0.
 */
package cn.com.melvonex.ebook.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class ReviewQuestionListBean implements Serializable {
    private String test_id;
    private String test_name;
    private String name;
    private int question_type;
    private String create_time;
    private String subject_name;
    private String subject_type;
    private String ques_content_url;
    /**
     * The getter and setter share this same list instance, so a change made through either
     * reference shows up in the bean. Java serialization of the bean also walks this list, so each
     * element must itself be serializable.
     */
    private ArrayList<BankQuestionBean> questionList;
    /**
     * Typed as an int, so it holds a numeric value rather than text, whatever the name suggests.
     */
    private int swfUrl;//读英资源id
    /**
     * Left unset it reads 0, which is neither of the two listed kinds.
     */
    private int testType;//测试类型，1查看测试，2随堂练习
    /**
     * Also reads 0 when unset, outside both listed values; the bean does not check this against
     * which of swfUrl or ques_content_url is filled.
     */
    private int questionContentType;//题目内容类型，1读英资源，2swf格式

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

    public int getSwfUrl() {
        return swfUrl;
    }

    public void setSwfUrl(int swfUrl) {
        this.swfUrl = swfUrl;
    }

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

    /**
     * Builds a one-line dump of every field. String fields are wrapped in single quotes and a null
     * one prints as null. The list expands through its elements' own toString.
     */
    @Override
    public String toString() {
        return "ReviewQuestionListBean{" +
                "test_id='" + test_id + '\'' +
                ", test_name='" + test_name + '\'' +
                ", name='" + name + '\'' +
                ", question_type=" + question_type +
                ", create_time='" + create_time + '\'' +
                ", subject_name='" + subject_name + '\'' +
                ", subject_type='" + subject_type + '\'' +
                ", ques_content_url='" + ques_content_url + '\'' +
                ", questionList=" + questionList +
                ", swfUrl=" + swfUrl +
                ", testType=" + testType +
                ", questionContentType=" + questionContentType +
                '}';
    }
}
