/*
 * Holds one entry of a wrong-question record: the question's id, type, stem, options, correct
 * answer and explanation, the user's own answer, a creation time and a current count. It is a
 * Serializable value object, filled and read through plain getters and setters with no checks or
 * conversions. The option list is kept by reference, and toString prints every field, expanding
 * the options through their own toString.
 */
package cn.com.melvonex.ebook.bean;

import java.io.Serializable;
import java.util.List;

public class ReviewWrongsetListItemBean implements Serializable {
    /**
     * Kept as a String with no parsing or format check, so any text or null passes through
     * unchanged.
     */
    private String create_time; //生成时间
    private int ques_cur_count;
    /**
     * A long, so ids beyond the int range fit without overflow.
     */
    private long ques_id;
    /**
     * An unset bean reads 0 here, which matches no question type.
     */
    private int ques_type;  //题目类型，1：单选，2：多选，3：判断，4：主观
    private String ques_content;//题干内容
    private String ques_right_answer;
    private String ques_explain;
    /**
     * The bean never compares this with ques_right_answer, so whether the answer was right is left
     * to whoever reads both.
     */
    private String user_answer;//用户答案
    /**
     * Set independently of ques_type; the bean never derives one from the other, so the two can
     * disagree if callers set them apart.
     */
    private String typeName;
    /**
     * Stored and returned as the same list instance, not a copy. Serializing the bean walks this
     * list, so each option object must be serializable too.
     */
    private List<ReviewWrongsetOptionBean> choose_item_list;
    private String name;    //题目名称
    private String subject_type;

    public String getSubject_type() {
        return subject_type;
    }

    public void setSubject_type(String subject_type) {
        this.subject_type = subject_type;
    }
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public int getQues_cur_count() {
        return ques_cur_count;
    }

    public void setQues_cur_count(int ques_cur_count) {
        this.ques_cur_count = ques_cur_count;
    }

    public long getQues_id() {
        return ques_id;
    }

    public void setQues_id(long ques_id) {
        this.ques_id = ques_id;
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

    public String getQues_right_answer() {
        return ques_right_answer;
    }

    public void setQues_right_answer(String ques_right_answer) {
        this.ques_right_answer = ques_right_answer;
    }

    public String getQues_explain() {
        return ques_explain;
    }

    public void setQues_explain(String ques_explain) {
        this.ques_explain = ques_explain;
    }

    public String getUser_answer() {
        return user_answer;
    }

    public void setUser_answer(String user_answer) {
        this.user_answer = user_answer;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public List<ReviewWrongsetOptionBean> getChoose_item_list() {
        return choose_item_list;
    }

    public void setChoose_item_list(List<ReviewWrongsetOptionBean> choose_item_list) {
        this.choose_item_list = choose_item_list;
    }

    /**
     * Prints every field, quoting the strings and expanding the option list. The order differs
     * from the declaration order, with name and subject_type last.
     */
    @Override
    public String toString() {
        return "ReviewWrongsetListItemBean{" +
                "create_time='" + create_time + '\'' +
                ", ques_cur_count=" + ques_cur_count +
                ", ques_id=" + ques_id +
                ", ques_type=" + ques_type +
                ", ques_content='" + ques_content + '\'' +
                ", ques_right_answer='" + ques_right_answer + '\'' +
                ", ques_explain='" + ques_explain + '\'' +
                ", user_answer='" + user_answer + '\'' +
                ", typeName='" + typeName + '\'' +
                ", choose_item_list=" + choose_item_list +
                ", name='" + name + '\'' +
                ", subject_type='" + subject_type + '\'' +
                '}';
    }
}
