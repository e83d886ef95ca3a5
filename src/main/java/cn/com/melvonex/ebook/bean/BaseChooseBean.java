/*
 * One selectable option of a choice question: its value, its HTML text, an int icon and whether it
 * is picked. All four fields have setters, so the selection state lives on the option object
 * itself.
 */
package cn.com.melvonex.ebook.bean;

import java.io.Serializable;

/**
 * One option of a choice question.
 */
public class BaseChooseBean implements Serializable {

    private int value;
    private String questionItem; //选项内容html
    private int icon;
    /**
     * Because select sits on each option, the list of options also holds the student's current
     * picks.
     */
    private boolean select;

    public BaseChooseBean(int value, String questionItem, int icon, boolean select) {
        this.value = value;
        this.questionItem = questionItem;
        this.icon = icon;
        this.select = select;
    }

    /**
     * Leaves questionItem null, so code that renders the option text must allow for a missing
     * text.
     */
    public BaseChooseBean(int value, int icon, boolean select) {
        this.value = value;
        this.icon = icon;
        this.select = select;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public String getQuestionItem() {
        return questionItem;
    }

    public void setQuestionItem(String questionItem) {
        this.questionItem = questionItem;
    }

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
