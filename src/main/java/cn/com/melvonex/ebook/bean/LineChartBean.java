/*
 * Holds a pair of doubles, the user's score and the average score, for one point of a line chart.
 * Both values start at 0.0, and the class does not override toString.
 */
package cn.com.melvonex.ebook.bean;

import java.io.Serializable;

public class LineChartBean implements Serializable {

    private double myScore;
    private double averageScore;

    public double getMyScore() {
        return myScore;
    }

    public void setMyScore(double myScore) {
        this.myScore = myScore;
    }

    public double getAverageScore() {
        return averageScore;
    }

    public void setAverageScore(double averageScore) {
        this.averageScore = averageScore;
    }

}
