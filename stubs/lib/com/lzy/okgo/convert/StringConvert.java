package com.lzy.okgo.convert;

import okhttp3.Response;

/**
 * Part of the OkGo 2.x replacement written for this app: turns a response into its body text.
 */
public class StringConvert {

    public static StringConvert create() {
        return new StringConvert();
    }

    public String convertSuccess(Response response) throws Exception {
        return response.body().string();
    }
}
