package cn.com.melvonex.ebook.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Files the teacher sent or recalled (keys 48001 / 48002).
 */
public class FileListBean implements Serializable {

    private List<String> files; //文件名

    public List<String> getFiles() {
        return files;
    }
}
