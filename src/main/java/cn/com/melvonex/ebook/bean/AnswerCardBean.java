/*
 * Serializable entry for one slot on an answer card, holding whether it is a card resource, its
 * page and position, whether it was answered and answered right, and its question type. It only
 * stores values: booleans start false and ints start at 0.
 */
package cn.com.melvonex.ebook.bean;

import java.io.Serializable;

/**
 * 答题卡实体bean
 */
public class AnswerCardBean implements Serializable{

    private boolean isCard;//是否是试题卡资源
    private int pageNumber;//所属页
    private int index;//位置
    private boolean isDone;//是否做题
    private boolean isRight;//是否初始做题正确
    private int questype;//题目的类型

    public boolean isCard() {
        return isCard;
    }

    public void setCard(boolean card) {
        isCard = card;
    }

    public int getPageNumber() {
        return pageNumber;
    }

    public void setPageNumber(int pageNumber) {
        this.pageNumber = pageNumber;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public boolean isDone() {
        return isDone;
    }

    public void setDone(boolean done) {
        isDone = done;
    }

    public boolean isRight() {
        return isRight;
    }

    public void setRight(boolean right) {
        isRight = right;
    }

    public int getQuestype() {
        return questype;
    }

    public void setQuestype(int questype) {
        this.questype = questype;
    }

    /**
     * Prints every field as name=value inside AnswerCardBean{...}.
     */
    @Override
    public String toString() {
        return "AnswerCardBean{" +
                "isCard=" + isCard +
                ", pageNumber=" + pageNumber +
                ", index=" + index +
                ", isDone=" + isDone +
                ", isRight=" + isRight +
                ", questype=" + questype +
                '}';
    }
}
