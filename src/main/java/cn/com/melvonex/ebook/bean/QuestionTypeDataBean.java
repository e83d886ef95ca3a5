/*
 * An immutable pair of a question-type name and how many questions have that type, both fixed in
 * the constructor.
 */
package cn.com.melvonex.ebook.bean;

import java.io.Serializable;

/**
 * Question count of one question type.
 */
public class QuestionTypeDataBean implements Serializable {

    private String name;
    private int count;

    public QuestionTypeDataBean(String name, int count) {
        this.name = name;
        this.count = count;
    }

    public String getName() {
        return name;
    }

    public int getCount() {
        return count;
    }
}
