package cn.com.melvonex.ebook.bean;

import java.io.Serializable;

/**
 * Reply to a group choice (key 46003): 1 accepted, 2 already grouped by the teacher, 3 grouping over.
 */
public class GroupInstructionEndBean implements Serializable {

    private int type; //1提交成功，2已分组，3分组结束

    public int getType() {
        return type;
    }
}
