package cn.com.melvonex.ebook.bean;

import java.io.Serializable;

/**
 * Group chosen by the student (key 46002); groupNum counts from 1.
 */
public class GroupInstructionSelectBean extends EventBaseBean implements Serializable {

    private int groupNum;

    public void setGroupNum(int groupNum) {
        this.groupNum = groupNum;
    }
}
