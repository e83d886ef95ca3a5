package cn.com.melvonex.ebook.widget.radarview;

import android.graphics.Color;

/**
 * One axis of a RadarView: its title and its value as a percentage (0 to 100), with the colours
 * of the title and of the percentage text.
 */
public class RadarData {

    private String title;
    private double percentage;
    private int titleColor = Color.BLACK;
    private int perColor = Color.BLACK;

    public RadarData(String title, double percentage) {
        this.title = title;
        this.percentage = percentage;
    }

    public String getTitle() {
        return title;
    }

    public double getPercentage() {
        return percentage;
    }

    public int getTitleColor() {
        return titleColor;
    }

    public void setTitleColor(int titleColor) {
        this.titleColor = titleColor;
    }

    public int getPerColor() {
        return perColor;
    }

    public void setPerColor(int perColor) {
        this.perColor = perColor;
    }
}
