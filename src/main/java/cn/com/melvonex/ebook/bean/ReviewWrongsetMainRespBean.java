package cn.com.melvonex.ebook.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Wrong-question counts per subject, with the response status (0 = ok).
 */
public class ReviewWrongsetMainRespBean implements Serializable {

    private int status;
    private List<ReviewWrongsetSummaryBean> result;

    public int getStatus() {
        return status;
    }

    public List<ReviewWrongsetSummaryBean> getResult() {
        return result;
    }
}
