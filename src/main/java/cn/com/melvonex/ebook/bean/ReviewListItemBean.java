/*
 * A row of the tutoring list, built as either a day header or a task through the SectionEntity
 * constructor. Header rows use the header text and the date and week fields, and task rows use id,
 * name, lessonName, finish and endTime. All fields except the header flag can be changed after
 * construction, so a screen can fill a row step by step.
 */
package cn.com.melvonex.ebook.bean;

import cn.com.melvonex.ebook.common.recycleviewbasehelper.entity.SectionEntity;

import java.io.Serializable;

/**
 * Row of the tutoring list: a day header (date, week) or a task.
 */
public class ReviewListItemBean extends SectionEntity implements Serializable {

    /**
     * id is null until setId is called; the constructor sets only the header flag and text.
     */
    private String id;
    private String name;
    private String lessonName;
    /**
     * A task row that is never given a value through setFinish keeps the int default 0.
     */
    private int finish; //0未完成，1已完成
    private String endTime;
    private String date;
    /**
     * week is a String here, while ReviewListBean.getWeek returns an int, so String.valueOf or
     * similar is needed when copying it.
     */
    private String week;

    /**
     * isHeader picks the row kind and header is passed on unchanged; the other fields stay null or
     * 0 until their setters run.
     */
    public ReviewListItemBean(boolean isHeader, String header) {
        super(isHeader, header);
    }

    /**
     * Returns the isHeader field inherited from SectionEntity, as the constructor set it.
     */
    public boolean isHeader() {
        return isHeader;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLessonName() {
        return lessonName;
    }

    public void setLessonName(String lessonName) {
        this.lessonName = lessonName;
    }

    public int getFinish() {
        return finish;
    }

    public void setFinish(int finish) {
        this.finish = finish;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getWeek() {
        return week;
    }

    public void setWeek(String week) {
        this.week = week;
    }
}
