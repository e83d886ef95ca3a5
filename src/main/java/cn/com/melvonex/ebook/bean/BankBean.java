/*
 * Serializable record for one question-bank question, holding the test it belongs to, its content,
 * choices, answers, analysis and the user's answer state. Most fields are plain get and set. done
 * and right are ints where 1 means yes and 2 means no; isDone and isRight turn them into booleans,
 * while getDone and getRight return the raw codes. Strings and lists are null and ints are 0 until
 * set. Because choose_item_list is not transient, BaseChooseBean must also be serializable for the
 * whole bean to serialize.
 */
package cn.com.melvonex.ebook.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * No serialVersionUID is declared, so changing the fields changes the computed id and stops older
 * serialized copies from reading back.
 */
public class BankBean implements Serializable {
    /**
     * 附加字段
     */
    private int testType;//试卷类型
    private String testId;//试卷id
    /**
     * Per its note only multiple-choice questions fill this, with 0 for image options and 1 for
     * text; left unset it is also 0, which reads the same as image options.
     */
    private int questionContentType;//题目内容类型 包括题干和选项    多选，才会有该字段  0:选项是图片，1：选项是文字
    private String ques_id;//试题id
    private String ques_rate;//题目难度
    /**
     * Question type code with no note of its own; it is kept apart from questionType, which the
     * note ties to single versus multiple choice.
     */
    private int ques_type;
    private String ques_content;//试题内容
    private String ques_explain;//答案解析
    private ArrayList<BaseChooseBean> choose_item_list;//选择题项
    private String ques_right_answer;//正确答案(生成图片的)
    private String ques_my_answer;//我的答案
    /**
     * One string per subjective answer entry, per the note Base64 drawing data or an image id;
     * null until set.
     */
    private ArrayList<String> ques_subjective_json;//主观题答案 Base64(画图)和图片id(图片)
    /**
     * Example: done 1 makes isDone() true, while done 2 and the unset default 0 both make it
     * false, so through isDone() an unloaded question looks the same as one marked not done.
     */
    private int done;  // 是否作答【1 是，2 否】
    private int right;   // 是否正确 【1 是，2 否】
    private String mustAnswer;  // 单选正确答案
    private String ques_right_answer_name;//正确答案
    private String analyse; // 问题解析
    private int questionType;//单选和多选
    private String questionAnswer;//多选答案

    private String subject_type; //学科英文名称

    public String getSubject_type() {
        return subject_type;
    }

    public void setSubject_type(String subject_type) {
        this.subject_type = subject_type;
    }

    public String getQues_id() {
        return ques_id;
    }

    public void setQues_id(String ques_id) {
        this.ques_id = ques_id;
    }

    public String getQues_rate() {
        return ques_rate;
    }

    public void setQues_rate(String ques_rate) {
        this.ques_rate = ques_rate;
    }

    public int getQues_type() {
        return ques_type;
    }

    public void setQues_type(int ques_type) {
        this.ques_type = ques_type;
    }

    public String getQues_content() {
        return ques_content;
    }

    public void setQues_content(String ques_content) {
        this.ques_content = ques_content;
    }

    public String getQues_explain() {
        return ques_explain;
    }

    public void setQues_explain(String ques_explain) {
        this.ques_explain = ques_explain;
    }

    public ArrayList<BaseChooseBean> getChoose_item_list() {
        return choose_item_list;
    }

    public void setChoose_item_list(ArrayList<BaseChooseBean> choose_item_list) {
        this.choose_item_list = choose_item_list;
    }

    public String getQues_right_answer() {
        return ques_right_answer;
    }

    public void setQues_right_answer(String ques_right_answer) {
        this.ques_right_answer = ques_right_answer;
    }

    public String getQues_my_answer() {
        return ques_my_answer;
    }

    public void setQues_my_answer(String ques_my_answer) {
        this.ques_my_answer = ques_my_answer;
    }

    public ArrayList<String> getQues_subjective_json() {
        return ques_subjective_json;
    }

    public void setQues_subjective_json(ArrayList<String> ques_subjective_json) {
        this.ques_subjective_json = ques_subjective_json;
    }


    /**
     * True only when done is exactly 1; any other value, including 0, gives false.
     */
    public boolean isDone() {
        return 1 == done;
    }

    /**
     * Same rule for right: only 1 counts as correct.
     */
    public boolean isRight() {
        return 1 == right;
    }

    /**
     * Raw codes let a caller tell an explicit 2 from a never-set 0, which isDone and isRight
     * cannot.
     */
    public int getDone() {
        return done;
    }

    public int getRight() {
        return right;
    }

    public void setDone(int done) {
        this.done = done;
    }

    public void setRight(int right) {
        this.right = right;
    }

    public String getMustAnswer() {
        return mustAnswer;
    }

    public void setMustAnswer(String mustAnswer) {
        this.mustAnswer = mustAnswer;
    }

    public String getQues_right_answer_name() {
        return ques_right_answer_name;
    }

    public void setQues_right_answer_name(String ques_right_answer_name) {
        this.ques_right_answer_name = ques_right_answer_name;
    }

    public int getQuestionType() {
        return questionType;
    }

    public void setQuestionType(int questionType) {
        this.questionType = questionType;
    }

    public int getTestType() {
        return testType;
    }

    public void setTestType(int testType) {
        this.testType = testType;
    }

    public String getTestId() {
        return testId;
    }

    public void setTestId(String testId) {
        this.testId = testId;
    }

    public int getQuestionContentType() {
        return questionContentType;
    }

    public void setQuestionContentType(int questionContentType) {
        this.questionContentType = questionContentType;
    }

    public String getAnalyse() {
        return analyse;
    }

    public void setAnalyse(String analyse) {
        this.analyse = analyse;
    }

    public String getQuestionAnswer() {
        return questionAnswer;
    }

    public void setQuestionAnswer(String questionAnswer) {
        this.questionAnswer = questionAnswer;
    }

    /**
     * Prints every field; the two lists show through ArrayList's toString, so each choice item
     * appears through its own toString.
     */
    @Override
    public String toString() {
        return "BankBean{" +
                "testType=" + testType +
                ", testId='" + testId + '\'' +
                ", questionContentType=" + questionContentType +
                ", ques_id='" + ques_id + '\'' +
                ", ques_rate='" + ques_rate + '\'' +
                ", ques_type=" + ques_type +
                ", ques_content='" + ques_content + '\'' +
                ", ques_explain='" + ques_explain + '\'' +
                ", choose_item_list=" + choose_item_list +
                ", ques_right_answer='" + ques_right_answer + '\'' +
                ", ques_my_answer='" + ques_my_answer + '\'' +
                ", ques_subjective_json=" + ques_subjective_json +
                ", done=" + done +
                ", right=" + right +
                ", mustAnswer='" + mustAnswer + '\'' +
                ", ques_right_answer_name='" + ques_right_answer_name + '\'' +
                ", analyse='" + analyse + '\'' +
                ", questionType=" + questionType +
                ", questionAnswer='" + questionAnswer + '\'' +
                ", subject_type='" + subject_type + '\'' +
                '}';
    }
}
