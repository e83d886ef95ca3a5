/*
 * Describes one entry of a sectioned list. It extends SectionEntity, passing the header flag and
 * header text to the superclass constructor, and adds question, course, subject and timing fields
 * that are read through accessors. The inherited isHeader field is exposed through isHeader and
 * setHeader, so a row can be switched between header and item after construction. The date and
 * hasGroup fields sit alongside create_time and are set independently of it.
 */
package cn.com.melvonex.ebook.bean;

import cn.com.melvonex.ebook.common.recycleviewbasehelper.entity.SectionEntity;

import java.io.Serializable;

public class ClassResourceItemBean extends SectionEntity implements Serializable {

    private String ques_id;
    private String courseId;
    /**
     * question_type and test_type are independent int codes, and this class gives no meaning to
     * their values.
     */
    private int question_type;
    private String create_time;
    private String subject_name;
    private String subject_type;
    private String ques_name;
    private String ques_rate;
    private int test_type;
    private String ques_cotent;
    /**
     * Kept as an int rather than a boolean. No accessor here turns it into a flag, so callers
     * compare the raw value.
     */
    private int isNew;
    private String date;//日期
    /**
     * Also an int, read raw through getHasGroup like isNew.
     */
    private int hasGroup;//是否分组了

    /**
     * This is the only constructor, so every instance must state up front whether it is a header
     * row and supply its header text. All remaining fields start as null or 0.
     */
    public ClassResourceItemBean(boolean isHeader, String header) {
        super(isHeader, header);
    }

    public String getQues_id() {
        return ques_id;
    }

    public void setQues_id(String ques_id) {
        this.ques_id = ques_id;
    }

    /**
     * Reads the isHeader field inherited from SectionEntity rather than a field declared in this
     * class.
     */
    public boolean isHeader() {
        return isHeader;
    }

    /**
     * Writes the inherited isHeader field directly, replacing the value given to the constructor.
     */
    public void setHeader(boolean header) {
        isHeader = header;
    }

    public String getCourseId() {
        return courseId;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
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

    public int getTest_type() {
        return test_type;
    }

    public void setTest_type(int test_type) {
        this.test_type = test_type;
    }

    public String getQues_cotent() {
        return ques_cotent;
    }

    public void setQues_cotent(String ques_cotent) {
        this.ques_cotent = ques_cotent;
    }

    public int getIsNew() {
        return isNew;
    }

    public void setIsNew(int isNew) {
        this.isNew = isNew;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public int getHasGroup() {
        return hasGroup;
    }

    public void setHasGroup(int hasGroup) {
        this.hasGroup = hasGroup;
    }

    @Override
    public String toString() {
        // Lists only the fields declared in this class; the header flag and header text held by
        // SectionEntity are not printed.
        return "ClassResourceItemBean{" +
                "ques_id='" + ques_id + '\'' +
                ", courseId='" + courseId + '\'' +
                ", question_type=" + question_type +
                ", create_time='" + create_time + '\'' +
                ", subject_name='" + subject_name + '\'' +
                ", subject_type='" + subject_type + '\'' +
                ", ques_name='" + ques_name + '\'' +
                ", ques_rate='" + ques_rate + '\'' +
                ", test_type=" + test_type +
                ", ques_cotent='" + ques_cotent + '\'' +
                ", isNew=" + isNew +
                ", date='" + date + '\'' +
                ", hasGroup=" + hasGroup +
                '}';
    }
}
