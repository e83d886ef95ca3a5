package com.lzy.okgo.request;

import java.io.File;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * Part of the OkGo 2.x replacement written for this app: a POST request. Its params are sent as a
 * form, or as a multipart form when files are added.
 */
public class PostRequest extends BaseRequest<PostRequest> {

    /** File params: key to (file, name sent for it). */
    private final LinkedHashMap<String, List<Object[]>> fileParams = new LinkedHashMap<>();

    public PostRequest(String url) {
        super(url);
    }

    /** Adds a file sent under key with the given file name. */
    public PostRequest params(String key, File file, String fileName) {
        fileList(key).add(new Object[]{file, fileName});
        return this;
    }

    /** Adds the files, each sent under key with its own name. */
    public PostRequest addFileParams(String key, List<File> files) {
        List<Object[]> list = fileList(key);
        for (File file : files) list.add(new Object[]{file, file.getName()});
        return this;
    }

    private List<Object[]> fileList(String key) {
        List<Object[]> list = fileParams.get(key);
        if (list == null) {
            list = new ArrayList<>();
            fileParams.put(key, list);
        }
        return list;
    }

    @Override
    protected Request.Builder generateRequest() {
        RequestBody body;
        if (fileParams.isEmpty()) {
            FormBody.Builder form = new FormBody.Builder();
            for (Map.Entry<String, List<String>> e : urlParams.entrySet()) {
                for (String value : e.getValue()) form.add(e.getKey(), value);
            }
            body = form.build();
        } else {
            MultipartBody.Builder multipart = new MultipartBody.Builder().setType(MultipartBody.FORM);
            for (Map.Entry<String, List<String>> e : urlParams.entrySet()) {
                for (String value : e.getValue()) multipart.addFormDataPart(e.getKey(), value);
            }
            for (Map.Entry<String, List<Object[]>> e : fileParams.entrySet()) {
                for (Object[] f : e.getValue()) {
                    String name = (String) f[1];
                    String type = URLConnection.guessContentTypeFromName(name);
                    RequestBody part = RequestBody.create(
                            MediaType.parse(type == null ? "application/octet-stream" : type), (File) f[0]);
                    multipart.addFormDataPart(e.getKey(), name, part);
                }
            }
            body = multipart.build();
        }
        return new Request.Builder().url(url).post(body);
    }
}
