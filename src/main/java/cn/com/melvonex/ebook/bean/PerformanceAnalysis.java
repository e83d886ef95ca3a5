/*
 * One subject's class results for the analysis report: class size, lesson id and name, the top
 * score and a list of PerformanceItem entries. The values are put in through setters and read back
 * through getters.
 */
package cn.com.melvonex.ebook.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Scores of one subject for the analysis report.
 */
public class PerformanceAnalysis implements Serializable {

    private int classSize;
    private String lessonId;
    private String lessonName;
    /**
     * topScore is a float, so dividing by it when it is 0 gives Infinity or NaN rather than an
     * exception.
     */
    private float topScore;
    private ArrayList<PerformanceItem> performanceList;

    public int getClassSize() {
        return classSize;
    }

    public void setClassSize(int classSize) {
        this.classSize = classSize;
    }

    public void setLessonId(String lessonId) {
        this.lessonId = lessonId;
    }

    public void setLessonName(String lessonName) {
        this.lessonName = lessonName;
    }

    public float getTopScore() {
        return topScore;
    }

    public void setTopScore(float topScore) {
        this.topScore = topScore;
    }

    public ArrayList<PerformanceItem> getPerformanceList() {
        return performanceList;
    }

    /**
     * Keeps the caller's list itself, so later additions by the caller appear in
     * getPerformanceList.
     */
    public void setPerformanceList(ArrayList<PerformanceItem> performanceList) {
        this.performanceList = performanceList;
    }
}
