/*
 * Plain serializable record of one user's subject choice within a module, carried between code and
 * the TSEARCH_SUBJECT_TYPE table by TSearchSubjectTypeDao, which builds it through the
 * six-argument constructor or the setters and reads it back through the getters.
 */
package cn.com.melvonex.ebook.db;

import java.io.Serializable;

/**
 * The subject last chosen by a user in one module (module_type 1 preview, 2 class resources,
 * 3 homework, 4 tutoring, 5 review resources).
 */
public class TSearchSubjectType implements Serializable {

    private Long id;
    private String user_id;
    /**
     * Held as a String, so a module number from the class comment is kept as text such as "3", not
     * as an integer.
     */
    private String module_type;
    private String subject_type;
    private String subject_name;
    /**
     * Kept as a Date here, but the DAO stores it as a millisecond count in an INTEGER column; a
     * null Date stays null.
     */
    private java.util.Date last_opt_time;

    public TSearchSubjectType() {
    }

    public TSearchSubjectType(Long id) {
        this.id = id;
    }

    /**
     * Parameter order mirrors the table's column order, which TSearchSubjectTypeDao.readEntity
     * relies on when it passes cursor values positionally.
     */
    public TSearchSubjectType(Long id, String user_id, String module_type, String subject_type, String subject_name, java.util.Date last_opt_time) {
        this.id = id;
        this.user_id = user_id;
        this.module_type = module_type;
        this.subject_type = subject_type;
        this.subject_name = subject_name;
        this.last_opt_time = last_opt_time;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getModule_type() {
        return module_type;
    }

    public void setModule_type(String module_type) {
        this.module_type = module_type;
    }

    public String getSubject_type() {
        return subject_type;
    }

    public void setSubject_type(String subject_type) {
        this.subject_type = subject_type;
    }

    public String getSubject_name() {
        return subject_name;
    }

    public void setSubject_name(String subject_name) {
        this.subject_name = subject_name;
    }

    public java.util.Date getLast_opt_time() {
        return last_opt_time;
    }

    public void setLast_opt_time(java.util.Date last_opt_time) {
        this.last_opt_time = last_opt_time;
    }
}
