package cn.com.melvonex.ebook.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Subjects of the class, with the response status (0 = ok).
 */
public class SubjectListBean implements Serializable {

    private int status;
    private List<SubjectBean> result;

    public int getStatus() {
        return status;
    }

    public List<SubjectBean> getResult() {
        return result;
    }
}
