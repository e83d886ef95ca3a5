/*
 * Holds a named knowledge point with an int rate, an int count and an optional list of
 * KnowledgePointQuesBean questions.
 */
package cn.com.melvonex.ebook.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class KnowledgePointBean implements Serializable {

    private String name;
    private int rate;
    /**
     * count is stored exactly as given and is not tied to the size of questions, so the two values
     * can disagree.
     */
    private int count;
    private ArrayList<KnowledgePointQuesBean> questions;

    /**
     * Leaves questions null, so for objects built this way getQuestions returns null until
     * setQuestions is called.
     */
    public KnowledgePointBean(String name, int rate, int count) {
        this.name = name;
        this.rate = rate;
        this.count = count;
    }

    /**
     * Stores the given list itself through plain assignment, so later changes to that list show
     * through getQuestions.
     */
    public KnowledgePointBean(String name, int rate, int count, ArrayList<KnowledgePointQuesBean> questions) {
        this.name = name;
        this.rate = rate;
        this.count = count;
        this.questions = questions;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getRate() {
        return rate;
    }

    public void setRate(int rate) {
        this.rate = rate;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public ArrayList<KnowledgePointQuesBean> getQuestions() {
        return questions;
    }

    public void setQuestions(ArrayList<KnowledgePointQuesBean> questions) {
        this.questions = questions;
    }

    @Override
    public String toString() {
        return "KnowledgePointBean{" +
                "name='" + name + '\'' +
                ", rate=" + rate +
                ", count=" + count +
                ", questions=" + questions +
                '}';
    }
}
