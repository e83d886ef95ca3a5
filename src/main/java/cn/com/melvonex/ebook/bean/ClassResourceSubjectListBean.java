package cn.com.melvonex.ebook.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Subjects of the class resources, with the response status (0 = ok).
 */
public class ClassResourceSubjectListBean implements Serializable {

    private int status;
    private List<ClassResourceSubjectBean> result;

    public int getStatus() {
        return status;
    }

    public List<ClassResourceSubjectBean> getResult() {
        return result;
    }
}
