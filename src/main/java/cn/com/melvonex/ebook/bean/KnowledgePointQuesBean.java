package cn.com.melvonex.ebook.bean;

import java.io.Serializable;

/**
 * A question of a knowledge point and whether it was answered right.
 */
public class KnowledgePointQuesBean implements Serializable {

    private String index; //题号
    private int right; //2为错

    public KnowledgePointQuesBean(String index, int right) {
        this.index = index;
        this.right = right;
    }

    public String getIndex() {
        return index;
    }

    public int getRight() {
        return right;
    }
}
