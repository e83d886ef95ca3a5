/*
 * A group's label and its selected flag, one per button in the group-choice list.
 */
package cn.com.melvonex.ebook.bean;

import java.io.Serializable;

/**
 * One group button on the group-choice screen.
 */
public class GroupInstructionItemBean implements Serializable {

    /**
     * groupNum is a String here, while GroupInstructionSelectBean takes an int, so the value needs
     * converting before it is sent.
     */
    private String groupNum;
    private boolean select;

    public String getGroupNum() {
        return groupNum;
    }

    public void setGroupNum(String groupNum) {
        this.groupNum = groupNum;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
