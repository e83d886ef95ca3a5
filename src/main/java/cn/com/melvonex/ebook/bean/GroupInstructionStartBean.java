package cn.com.melvonex.ebook.bean;

import java.io.Serializable;

/**
 * Start of group choice (key 46001) with the number of groups.
 */
public class GroupInstructionStartBean implements Serializable {

    private int groupSize; //组数

    public int getGroupSize() {
        return groupSize;
    }
}
