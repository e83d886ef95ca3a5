/*
 * Carries a test id, a token and two int counters as an event object that extends EventBaseBean.
 * It is a passive holder whose fields are filled by setters after the no-argument constructor
 * runs.
 */
package cn.com.melvonex.ebook.bean;

import java.io.Serializable;

public class BankQuestionEventBean extends EventBaseBean implements Serializable {

    private String test_id;
    private String token;
    private int ques_count_time;
    private int ques_count_type;

    /**
     * Leaves all fields at their defaults: null for the strings and 0 for the counters.
     */
    public BankQuestionEventBean() {
    }


    public String getTest_id() {
        return test_id;
    }

    public void setTest_id(String test_id) {
        this.test_id = test_id;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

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

    @Override
    public String toString() {
        // Prints only the four fields declared here, so no state inherited from EventBaseBean
        // appears in the output.
        return "BankQuestionEventBean{" +
                "test_id='" + test_id + '\'' +
                ", token='" + token + '\'' +
                ", ques_count_time=" + ques_count_time +
                ", ques_count_type=" + ques_count_type +
                '}';
    }
}
