/*
 * Adds two answer-sheet int fields on top of BankQuestionListBean, both 0 until set, and exposes
 * them only through plain accessors.
 */
package cn.com.melvonex.ebook.bean;

import java.io.Serializable;

/**
 * 答题卡信息数据传递
 */

public class ScreenShotQuestionListBean extends BankQuestionListBean implements Serializable {
    //答题卡专用字段
    private int ques_count_time;//答题时间

    private int ques_count_type;//答题卡类型

    public int getQues_count_time() {
        return ques_count_time;
    }

    public void setQues_count_time(int ques_count_time) {
        this.ques_count_time = ques_count_time;
    }

    public int getQues_count_type() {
        return ques_count_type;
    }

    public void setQues_count_type(int ques_count_type) {
        this.ques_count_type = ques_count_type;
    }

    /**
     * Prints only the two fields declared here; nothing from the parent class appears, since
     * super.toString is not called.
     */
    @Override
    public String toString() {
        return "ScreenShotQuestionListBean{" +
                "ques_count_time=" + ques_count_time +
                ", ques_count_type=" + ques_count_type +
                '}';
    }
}
