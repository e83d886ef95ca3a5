/*
 * Record that ties one media file name to its path on the device, keyed by test, question and user
 * ids. It is plain data with getters and setters and does no checking. file_type is a primitive
 * int, so an object built with either short constructor reports 0 until it is set.
 */
package cn.com.melvonex.ebook.db;

import java.io.Serializable;

/**
 * Links an uploaded audio or video file name to its local copy, per test and question.
 */
public class TLocalMediaFileRelation implements Serializable {

    private Long id;
    /**
     * Nothing in this class makes the combination of test_id, ques_id and user_id unique, so two
     * records may share it.
     */
    private String test_id;
    private String ques_id;
    private String user_id;
    /**
     * A primitive that defaults to 0, which is neither code in the comment; callers should set it
     * explicitly.
     */
    private int file_type; //2音频，3视频
    private String file_name;
    private String file_local_path;

    public TLocalMediaFileRelation() {
    }

    public TLocalMediaFileRelation(Long id) {
        this.id = id;
    }

    /**
     * The one constructor that sets file_type; the other two leave it at 0 and every String null.
     */
    public TLocalMediaFileRelation(Long id, String test_id, String ques_id, String user_id, int file_type, String file_name, String file_local_path) {
        this.id = id;
        this.test_id = test_id;
        this.ques_id = ques_id;
        this.user_id = user_id;
        this.file_type = file_type;
        this.file_name = file_name;
        this.file_local_path = file_local_path;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getTest_id() {
        return test_id;
    }

    public void setTest_id(String test_id) {
        this.test_id = test_id;
    }

    public String getQues_id() {
        return ques_id;
    }

    public void setQues_id(String ques_id) {
        this.ques_id = ques_id;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public int getFile_type() {
        return file_type;
    }

    public void setFile_type(int file_type) {
        this.file_type = file_type;
    }

    public String getFile_name() {
        return file_name;
    }

    public void setFile_name(String file_name) {
        this.file_name = file_name;
    }

    public String getFile_local_path() {
        return file_local_path;
    }

    public void setFile_local_path(String file_local_path) {
        this.file_local_path = file_local_path;
    }
}
