/*
 * Carries an answer-sheet time and type as two int fields on top of EventBaseBean, both 0 until
 * set, read and written through plain accessors.
 */
package cn.com.melvonex.ebook.bean;

import java.io.Serializable;

/**
 * 答题卡信息时间类型发送的Bean
 */

public class ScreenShotTime extends EventBaseBean implements Serializable{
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
     * Output covers only these two fields; no state from the parent class is included.
     */
    @Override
    public String toString() {
        return "ScreenShotTime{" +
                "ques_count_time=" + ques_count_time +
                ", ques_count_type=" + ques_count_type +
                '}';
    }

}
