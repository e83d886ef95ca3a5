/*
 * Holds one month's figures: the month label, the best score, the list of tests and the labels of
 * the neighbouring months. All are plain serializable fields with accessors.
 */
package cn.com.melvonex.ebook.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * No toString is declared, so printing the bean gives Object's default class name and hash code.
 */
public class StudyAnaBean implements Serializable {
    private String dateStr;//当月时间
    /**
     * A double that stays 0.0 when unset, so an empty month and a zero best score look the same.
     */
    private double topScore;//当月最高分
    /**
     * Returned and stored as the same list instance; serialization walks it, so each item must be
     * serializable.
     */
    private ArrayList<StudyAnaItemBean> testList;
    private String prevMonth;//上一个月
    private String nextMonth;//下一个月

    public String getDateStr() {
        return dateStr;
    }

    public void setDateStr(String dateStr) {
        this.dateStr = dateStr;
    }

    public double getTopScore() {
        return topScore;
    }

    public void setTopScore(double topScore) {
        this.topScore = topScore;
    }

    public ArrayList<StudyAnaItemBean> getTestList() {
        return testList;
    }

    public void setTestList(ArrayList<StudyAnaItemBean> testList) {
        this.testList = testList;
    }

    public String getPrevMonth() {
        return prevMonth;
    }

    public void setPrevMonth(String prevMonth) {
        this.prevMonth = prevMonth;
    }

    public String getNextMonth() {
        return nextMonth;
    }

    public void setNextMonth(String nextMonth) {
        this.nextMonth = nextMonth;
    }
}
