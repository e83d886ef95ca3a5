package com.lzy.imagepicker.bean;

import java.io.Serializable;

/**
 * Part of a small replacement of the image picker library com.lzy.imagepicker, written for this
 * app (whose copy of the library added picType and the accessors): one picked image. picType is
 * 1 for a photo and 4 for a drawing-board page; a new item is a photo. Two items are equal when
 * their paths are, so indexOf/remove find an item in a list read back from JSON or an Intent.
 */
public class ImageItem implements Serializable {

    public String name;
    public String path;
    public long size;
    private int picType = 1;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getPicType() {
        return picType;
    }

    public void setPicType(int picType) {
        this.picType = picType;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ImageItem)) return false;
        ImageItem other = (ImageItem) o;
        return path == null ? other.path == null : path.equals(other.path);
    }

    @Override
    public int hashCode() {
        return path == null ? 0 : path.hashCode();
    }
}
