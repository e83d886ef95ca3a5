/*
 * Record of one downloaded review resource, holding its server details and its local record and
 * file names. Every field except id is a String, including size, type and creation time, so
 * callers must parse these before any arithmetic or comparison. There is no validation; the
 * constructors and setters store whatever they are given.
 */
package cn.com.melvonex.ebook.db;

import java.io.Serializable;

/**
 * A review resource downloaded to the pad (host_name identifies it, host_filename is the local file).
 */
public class TDownFile implements Serializable {

    /**
     * Nullable Long, so a record that has not been stored can carry no id.
     */
    private Long id;
    private String filename;
    /**
     * Held as text, not a number: a value such as "2048" has to be parsed before it can be summed
     * or compared as a size.
     */
    private String file_size;
    private String lesson_name;
    /**
     * Also text, so a check against the code in the comment must compare the string "1", not the
     * int 1.
     */
    private String file_type; //1图片
    private String src;
    /**
     * Kept as a String rather than a Date, so sorting by it follows string order and not time
     * order unless the format makes the two agree.
     */
    private String created_time;
    private String host_name; //本地记录名
    private String host_filename; //本地文件名

    public TDownFile() {
    }

    public TDownFile(Long id) {
        this.id = id;
    }

    /**
     * Sets all nine fields in declaration order; the shorter constructors leave everything but id
     * null.
     */
    public TDownFile(Long id, String filename, String file_size, String lesson_name, String file_type, String src, String created_time, String host_name, String host_filename) {
        this.id = id;
        this.filename = filename;
        this.file_size = file_size;
        this.lesson_name = lesson_name;
        this.file_type = file_type;
        this.src = src;
        this.created_time = created_time;
        this.host_name = host_name;
        this.host_filename = host_filename;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public String getFile_size() {
        return file_size;
    }

    public void setFile_size(String file_size) {
        this.file_size = file_size;
    }

    public String getLesson_name() {
        return lesson_name;
    }

    public void setLesson_name(String lesson_name) {
        this.lesson_name = lesson_name;
    }

    public String getFile_type() {
        return file_type;
    }

    public void setFile_type(String file_type) {
        this.file_type = file_type;
    }

    public String getSrc() {
        return src;
    }

    public void setSrc(String src) {
        this.src = src;
    }

    public String getCreated_time() {
        return created_time;
    }

    public void setCreated_time(String created_time) {
        this.created_time = created_time;
    }

    public String getHost_name() {
        return host_name;
    }

    public void setHost_name(String host_name) {
        this.host_name = host_name;
    }

    public String getHost_filename() {
        return host_filename;
    }

    public void setHost_filename(String host_filename) {
        this.host_filename = host_filename;
    }
}
