/*
 * Record of one class resource or in-class test kept for a user, with a numeric type code and the
 * remaining details as strings. The class holds data only, and its getters and setters store and
 * return values without checks. Because the field names double as the server's JSON keys, renaming
 * a field changes which key fills it.
 */
package cn.com.melvonex.ebook.db;

import java.io.Serializable;

/**
 * A class resource or in-class test kept on the pad for one user. token is the test's class token,
 * ques_cotent the test (JSON) or the file url; the field names are also the server's JSON keys.
 */
public class TResourceSummary implements Serializable {

    /**
     * Nullable Long, so a record not yet stored can carry no id.
     */
    private Long id;
    private String user_id;
    private String token;
    private String ques_id;
    /**
     * A primitive int, so an object made with either short constructor holds 0, which matches none
     * of the codes listed.
     */
    private int question_type; //2题库，4答题卡，5截屏题，26讨论，30-36文件
    private String ques_name;
    private String ques_rate;
    private String subject_type;
    private String subject_name;
    /**
     * Kept as text rather than a Date, so ordering by it follows string order unless its format
     * sorts like time.
     */
    private String create_time;
    /**
     * Whether this holds JSON or a file address depends on question_type, so check that code
     * before parsing it as JSON.
     */
    private String ques_cotent; //试题json或文件地址

    public TResourceSummary() {
    }

    public TResourceSummary(Long id) {
        this.id = id;
    }

    /**
     * Sets all eleven fields in declaration order; it is the only constructor that gives
     * question_type a value other than 0.
     */
    public TResourceSummary(Long id, String user_id, String token, String ques_id, int question_type, String ques_name, String ques_rate, String subject_type, String subject_name, String create_time, String ques_cotent) {
        this.id = id;
        this.user_id = user_id;
        this.token = token;
        this.ques_id = ques_id;
        this.question_type = question_type;
        this.ques_name = ques_name;
        this.ques_rate = ques_rate;
        this.subject_type = subject_type;
        this.subject_name = subject_name;
        this.create_time = create_time;
        this.ques_cotent = ques_cotent;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getQues_id() {
        return ques_id;
    }

    public void setQues_id(String ques_id) {
        this.ques_id = ques_id;
    }

    public int getQuestion_type() {
        return question_type;
    }

    public void setQuestion_type(int question_type) {
        this.question_type = question_type;
    }

    public String getQues_name() {
        return ques_name;
    }

    public void setQues_name(String ques_name) {
        this.ques_name = ques_name;
    }

    public String getQues_rate() {
        return ques_rate;
    }

    public void setQues_rate(String ques_rate) {
        this.ques_rate = ques_rate;
    }

    public String getSubject_type() {
        return subject_type;
    }

    public void setSubject_type(String subject_type) {
        this.subject_type = subject_type;
    }

    public String getSubject_name() {
        return subject_name;
    }

    public void setSubject_name(String subject_name) {
        this.subject_name = subject_name;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public String getQues_cotent() {
        return ques_cotent;
    }

    public void setQues_cotent(String ques_cotent) {
        this.ques_cotent = ques_cotent;
    }
}
