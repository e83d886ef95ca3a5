/*
 * One file type offered in the resource search. It holds a type code, an int image reference and a
 * title, all fixed by the constructor.
 */
package cn.com.melvonex.ebook.bean;

import java.io.Serializable;

/**
 * One file type of the resource search.
 */
public class TypeBean implements Serializable {

    private int type;
    /**
     * Despite its name, imageUri is an int and is returned exactly as it was given to the
     * constructor.
     */
    private int imageUri;
    private String title;

    public TypeBean(int type, int imageUri, String title) {
        this.type = type;
        this.imageUri = imageUri;
        this.title = title;
    }

    public int getType() {
        return type;
    }

    public int getImageUri() {
        return imageUri;
    }

    public String getTitle() {
        return title;
    }
}
