/*
 * The result of a school search, as one list of schools read through a getter only.
 */
package cn.com.melvonex.ebook.bean;

import java.io.Serializable;
import java.util.List;

/**
 * School search result.
 */
public class SwitchSchoolBean implements Serializable {

    private List<SwitchSchoolItemBean> result;

    public List<SwitchSchoolItemBean> getResult() {
        return result;
    }
}
