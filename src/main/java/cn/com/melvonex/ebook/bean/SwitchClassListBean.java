/*
 * Pairs a server-type code with a list of SwitchClassBean entries in a serializable holder,
 * exposed through plain accessors.
 */
package cn.com.melvonex.ebook.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class SwitchClassListBean implements Serializable{

    /**
     * An unset bean reads 0, which is neither listed server type.
     */
    private int serverType;//服务器类型，1教育结构体，2录播快课
    private ArrayList<SwitchClassBean> classromList;

    public int getServerType() {
        return serverType;
    }

    public void setServerType(int serverType) {
        this.serverType = serverType;
    }

    /**
     * Returns the stored list itself, not a copy, so edits reach the bean.
     */
    public ArrayList<SwitchClassBean> getClassromList() {
        return classromList;
    }

    public void setClassromList(ArrayList<SwitchClassBean> classromList) {
        this.classromList = classromList;
    }

    @Override
    public String toString() {
        return "SwitchClassListBean{" +
                "serverType=" + serverType +
                ", classromList=" + classromList +
                '}';
    }
}
