/*
 * The wrong questions by chapter or topic, as one list of chapter entries, read through a getter
 * only.
 */
package cn.com.melvonex.ebook.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Wrong questions by chapter or topic.
 */
public class StudyAnaWrongReportChapterListBean implements Serializable {

    private ArrayList<StudyAnaWrongReportChapterBean> distributeList;

    public ArrayList<StudyAnaWrongReportChapterBean> getDistributeList() {
        return distributeList;
    }
}
