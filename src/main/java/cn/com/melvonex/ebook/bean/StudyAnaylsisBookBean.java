/*
 * One book, chapter or knowledge point shown in the study analysis tree, usually wrapped as the
 * beanData of a TreeNode. Every field can be set. Only cover, name, version, the two right rates
 * and showRed can be read back through getters.
 */
package cn.com.melvonex.ebook.bean;

import java.io.Serializable;

/**
 * A book, chapter or knowledge point of the study analysis tree.
 */
public class StudyAnaylsisBookBean implements Serializable {

    /**
     * id, level and rateLevel have setters but no getters, so these values cannot be read back
     * through this class's methods.
     */
    private String id;
    private int level;
    private String coverUrl;
    private String name;
    private String versionName;
    /**
     * rightRate and myRightRate are Strings, so they need parsing before any numeric comparison.
     */
    private String rightRate; //全校正确率
    private int rateLevel;
    private String myRightRate;
    /**
     * showRed is an int flag kept as given; the class attaches no meaning to its values.
     */
    private int showRed;

    public void setId(String id) {
        this.id = id;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public String getRightRate() {
        return rightRate;
    }

    public void setRightRate(String rightRate) {
        this.rightRate = rightRate;
    }

    public void setRateLevel(int rateLevel) {
        this.rateLevel = rateLevel;
    }

    public String getMyRightRate() {
        return myRightRate;
    }

    public void setMyRightRate(String myRightRate) {
        this.myRightRate = myRightRate;
    }

    public int getShowRed() {
        return showRed;
    }

    public void setShowRed(int showRed) {
        this.showRed = showRed;
    }
}
