package com.lzy.imagepicker.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Part of a small replacement of the image picker library com.lzy.imagepicker, written for this
 * app: the videos of one directory. Two folders are equal when path and name are, which is how
 * VideoSelectActivity groups videos by directory.
 */
public class VideoFolder implements Serializable {

    public String name;
    public String path;
    public VideoBean cover;
    public ArrayList<VideoBean> videos;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof VideoFolder)) return false;
        VideoFolder other = (VideoFolder) o;
        return same(path, other.path) && same(name, other.name);
    }

    private static boolean same(String a, String b) {
        return a == null ? b == null : a.equalsIgnoreCase(b);
    }

    @Override
    public int hashCode() {
        return path == null ? 0 : path.toLowerCase().hashCode();
    }
}
