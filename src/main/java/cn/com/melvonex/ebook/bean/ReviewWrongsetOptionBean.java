/*
 * One option of a wrong question: its number, its content as HTML and an int value, read through
 * getters only.
 */
package cn.com.melvonex.ebook.bean;

import java.io.Serializable;

/**
 * One option of a wrong question.
 */
public class ReviewWrongsetOptionBean implements Serializable {

    private String name; //选项序号
    private String questionItem; //选项内容html
    /**
     * value has no setter and keeps the int default 0 unless it is set by deserialization.
     */
    private int value;

    public String getName() {
        return name;
    }

    public String getQuestionItem() {
        return questionItem;
    }

    public int getValue() {
        return value;
    }
}
