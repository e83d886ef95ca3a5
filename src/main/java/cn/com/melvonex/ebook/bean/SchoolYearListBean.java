package cn.com.melvonex.ebook.bean;

import java.io.Serializable;
import java.util.List;

/**
 * School years of the student, with the response status (0 = ok).
 */
public class SchoolYearListBean implements Serializable {

    private int status;
    private List<ResultBean> result;

    public int getStatus() {
        return status;
    }

    public List<ResultBean> getResult() {
        return result;
    }

    /**
     * One school year and its class. selected comes from the server (1 = the year in use);
     * checked is the row state on the pad.
     */
    public static class ResultBean implements Serializable {
        private int beginYear;
        private int endYear;
        private String classId;
        private int selected;
        private boolean checked;

        public int getBeginYear() {
            return beginYear;
        }

        public int getEndYear() {
            return endYear;
        }

        public String getClassId() {
            return classId;
        }

        public int getSelected() {
            return selected;
        }

        public boolean isChecked() {
            return checked;
        }

        public void setChecked(boolean checked) {
            this.checked = checked;
        }
    }
}
