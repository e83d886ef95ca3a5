package cn.com.melvonex.ebook.module.studyanalysis.analysisreport.piechartview;

/**
 * One segment of a RingChartView: its name, its count and colour, the angles set by the last
 * draw, and whether it is the highlighted one.
 */
public class RingBean {

    private String name;
    private int count;
    private int color;
    private float startAngle;
    private float scanAngle;
    private boolean select;

    public RingBean(String name, int count, int color) {
        this.name = name;
        this.count = count;
        this.color = color;
    }

    public String getName() {
        return name;
    }

    public int getCount() {
        return count;
    }

    public int getColor() {
        return color;
    }

    public float getStartAngle() {
        return startAngle;
    }

    public void setStartAngle(float startAngle) {
        this.startAngle = startAngle;
    }

    public float getScanAngle() {
        return scanAngle;
    }

    public void setScanAngle(float scanAngle) {
        this.scanAngle = scanAngle;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
