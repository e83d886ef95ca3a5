/*
 * Serializable value object pairing a subject_type with its subject_name, stored as one row of the
 * TSUBJECT table by TSubjectDao.
 */
package cn.com.melvonex.ebook.db;

import java.io.Serializable;

/**
 * A subject met in the class resources.
 */
public class TSubject implements Serializable {

    private Long id;
    private String subject_type;
    private String subject_name;

    public TSubject() {
    }

    public TSubject(Long id) {
        this.id = id;
    }

    /**
     * Argument order matches the TSUBJECT column order, which TSubjectDao.readEntity passes
     * positionally.
     */
    public TSubject(Long id, String subject_type, String subject_name) {
        this.id = id;
        this.subject_type = subject_type;
        this.subject_name = subject_name;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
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
}
