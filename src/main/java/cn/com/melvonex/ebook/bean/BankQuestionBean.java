/*
 * Holds one question of a question bank as a Serializable value object: its text, explanation,
 * choice list, correct and submitted answers, attached media, score strings and several int status
 * flags. Every field is set and read through plain accessors with no validation. The three flags
 * done, right and myCheck are also exposed as booleans, each of which compares the stored int with
 * 1. Lists are stored and returned by reference, so a caller that edits a returned list changes
 * this bean.
 */
package cn.com.melvonex.ebook.bean;

import com.lzy.imagepicker.bean.ImageItem;

import java.io.Serializable;
import java.util.ArrayList;

public class BankQuestionBean implements Serializable {

    private int ques_cur_count;//第几道题
    private String ques_id;
    private String ques_rate;//题目难度
    /**
     * ques_type and questionType (below) are two separate int fields. Nothing in this class keeps
     * them in step, so each must be set on its own.
     */
    private int ques_type;
    private String ques_content;
    private String ques_explain;
    /**
     * Stays null until setChoose_item_list is called, because no field in this class has an
     * initializer.
     */
    private ArrayList<BaseChooseBean> choose_item_list;
    /**
     * The correct answer and the user's answer are both free-form strings that this class never
     * compares, so right is stored on its own and not derived from them.
     */
    private String ques_right_answer;
    private String ques_my_answer;
    private ArrayList<ImageItem> ques_subjective_json;//主观题媒体
    /**
     * Audio and video attachments are kept in a list separate from the subjective-question images
     * above, and each list is set independently.
     */
    private ArrayList<MediaBean> ques_audiovideo_json;
    /**
     * Only the value 1 counts as done in isDone, so 0, 2 or -1 all read as not done.
     */
    private int done;//是否做了
    /**
     * Read by isRight, which is true only when the stored value is 1.
     */
    private int right;//是否正确
    private String mustAnswer;
    private String ques_right_answer_name;
    private int questionType;//题目类型
    private String analyse; //解析
    private int submit;
    /**
     * Both score and myScore are strings, so any arithmetic on them needs the caller to parse them
     * first.
     */
    private String score;
    private String myScore;
    /**
     * Read as a boolean by isCheck, which is true only for 1.
     */
    private int myCheck;
    private String remark;

    public int getQues_cur_count() {
        return ques_cur_count;
    }

    public void setQues_cur_count(int ques_cur_count) {
        this.ques_cur_count = ques_cur_count;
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

    public ArrayList<ImageItem> getQues_subjective_json() {
        return ques_subjective_json;
    }

    public void setQues_subjective_json(ArrayList<ImageItem> ques_subjective_json) {
        this.ques_subjective_json = ques_subjective_json;
    }

    /**
     * Example: done = 1 gives true, while done = 0 or any other value gives false.
     */
    public boolean isDone() {
        return 1 == done;
    }

    public boolean isRight() {
        return 1 == right;
    }

    public boolean isCheck() {
        return 1 == myCheck;
    }

    /**
     * The raw int getters sit beside the boolean forms, so code that needs the exact stored value,
     * and not just whether it equals 1, can still read it.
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

    public String getAnalyse() {
        return analyse;
    }

    public void setAnalyse(String analyse) {
        this.analyse = analyse;
    }

    /**
     * Unlike done, right and myCheck, submit has no boolean form, so its int value is returned
     * exactly as stored.
     */
    public int getSubmit() {
        return submit;
    }

    public void setSubmit(int submit) {
        this.submit = submit;
    }

    public String getScore() {
        return score;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public String getMyScore() {
        return myScore;
    }

    public void setMyScore(String myScore) {
        this.myScore = myScore;
    }

    public int getMyCheck() {
        return myCheck;
    }

    public void setMyCheck(int myCheck) {
        this.myCheck = myCheck;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public ArrayList<MediaBean> getQues_audiovideo_json() {
        return ques_audiovideo_json;
    }

    public void setQues_audiovideo_json(ArrayList<MediaBean> ques_audiovideo_json) {
        this.ques_audiovideo_json = ques_audiovideo_json;
    }

    @Override
    public String toString() {
        // Builds a single-line dump of every field in declaration order. List fields print through
        // their own toString, and null strings appear as null inside the quotes.
        return "BankQuestionBean{" +
                "ques_cur_count=" + ques_cur_count +
                ", ques_id='" + ques_id + '\'' +
                ", ques_rate='" + ques_rate + '\'' +
                ", ques_type=" + ques_type +
                ", ques_content='" + ques_content + '\'' +
                ", ques_explain='" + ques_explain + '\'' +
                ", choose_item_list=" + choose_item_list +
                ", ques_right_answer='" + ques_right_answer + '\'' +
                ", ques_my_answer='" + ques_my_answer + '\'' +
                ", ques_subjective_json=" + ques_subjective_json +
                ", ques_audiovideo_json=" + ques_audiovideo_json +
                ", done=" + done +
                ", right=" + right +
                ", mustAnswer='" + mustAnswer + '\'' +
                ", ques_right_answer_name='" + ques_right_answer_name + '\'' +
                ", questionType=" + questionType +
                ", analyse='" + analyse + '\'' +
                ", submit=" + submit +
                ", score='" + score + '\'' +
                ", myScore='" + myScore + '\'' +
                ", myCheck=" + myCheck +
                ", remark='" + remark + '\'' +
                '}';
    }
}
