package cn.com.melvonex.ebook.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Wrapper for a JSON array of ImageBean (callers wrap the array as {"imageList": ...}).
 */
public class ImageBeanList implements Serializable {

    private List<ImageBean> imageList;

    public List<ImageBean> getImageList() {
        return imageList;
    }
}
