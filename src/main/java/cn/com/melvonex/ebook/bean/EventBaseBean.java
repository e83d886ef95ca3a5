package cn.com.melvonex.ebook.bean;

import java.io.Serializable;

/**
 * Base of the socket messages: every JSON frame carries an int "key" naming the command.
 */
public class EventBaseBean implements Serializable {

    private int key; //消息指令

    public int getKey() {
        return key;
    }

    public void setKey(int key) {
        this.key = key;
    }
}
