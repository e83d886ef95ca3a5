/*
 * One test of the score chart: its name, its start and end times as strings, and three double
 * scores.
 */
package cn.com.melvonex.ebook.bean;

import java.io.Serializable;

/**
 * One test of the score chart.
 */
public class StudyAnaItemBean implements Serializable {

    private String name;
    private String startTime;
    private String endTime;
    /**
     * Ratios are taken against score, for example myScore 72 out of score 120 gives 0.6. A score
     * of 0 gives Infinity or NaN in double arithmetic rather than an exception.
     */
    private double myScore;
    private double averageScore;
    private double score; //满分

    public String getName() {
        return name;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public double getMyScore() {
        return myScore;
    }

    public double getAverageScore() {
        return averageScore;
    }

    public double getScore() {
        return score;
    }
}
