/*
 * Plain serializable row of drawing-board data registered with DaoMaster: getters and setters over
 * nullable fields, all text except the Long id. create_time is kept as a string as given, and the
 * pages sit in one string field rather than in columns of their own.
 */
package cn.com.melvonex.ebook.db;

import java.io.Serializable;

/**
 * Drawing-board pages of one question for one user; draw_list_bean holds the DrawListBean as JSON.
 */
public class DrawBoardInfo implements Serializable {

    /**
     * A Long rather than a long, so it can be null before a key has been given.
     */
    private Long id;
    private String test_id;
    private String ques_id;
    private String user_id;
    private String token;
    private String create_time;
    /**
     * Parsing it with GsonUtils.jsonToBean gives null when the text is empty or malformed, so a
     * caller must null-check the result.
     */
    private String draw_list_bean; //DrawListBean的json

    public DrawBoardInfo() {
    }

    public DrawBoardInfo(Long id) {
        this.id = id;
    }

    /**
     * Full constructor in field order, for building a whole row at once.
     */
    public DrawBoardInfo(Long id, String test_id, String ques_id, String user_id, String token, String create_time, String draw_list_bean) {
        this.id = id;
        this.test_id = test_id;
        this.ques_id = ques_id;
        this.user_id = user_id;
        this.token = token;
        this.create_time = create_time;
        this.draw_list_bean = draw_list_bean;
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

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public String getDraw_list_bean() {
        return draw_list_bean;
    }

    public void setDraw_list_bean(String draw_list_bean) {
        this.draw_list_bean = draw_list_bean;
    }
}
