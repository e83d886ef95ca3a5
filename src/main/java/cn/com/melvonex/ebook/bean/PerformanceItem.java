/*
 * Holds one performance record: a name and a date, the user's score and the class average as
 * floats, and the class ranking as an int. It does not implement Serializable, so it cannot be
 * passed where a Serializable is required.
 */
package cn.com.melvonex.ebook.bean;

public class PerformanceItem {

    private String name;
    private String date;
    private float myScore;
    private float classAvgScore;
    /**
     * The ranking defaults to 0 until set, so it cannot distinguish an unset ranking from a stored
     * 0.
     */
    private int classRankings;


    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public float getMyScore() {
        return myScore;
    }

    public void setMyScore(float myScore) {
        this.myScore = myScore;
    }

    public float getClassAvgScore() {
        return classAvgScore;
    }

    public void setClassAvgScore(float classAvgScore) {
        this.classAvgScore = classAvgScore;
    }

    public int getClassRankings() {
        return classRankings;
    }

    public void setClassRankings(int classRankings) {
        this.classRankings = classRankings;
    }


    @Override
    public String toString() {
        // Floats print in Java's default float form; for example, 85.5 prints as 85.5 and 90
        // prints as 90.0.
        return "PerformanceItem{" +
                "name='" + name + '\'' +
                ", date='" + date + '\'' +
                ", myScore=" + myScore +
                ", classAvgScore=" + classAvgScore +
                ", classRankings=" + classRankings +
                '}';
    }
}
