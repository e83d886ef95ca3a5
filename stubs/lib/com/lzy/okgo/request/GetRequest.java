package com.lzy.okgo.request;

import okhttp3.Request;

/**
 * Part of the OkGo 2.x replacement written for this app: a GET request; its params go in the query.
 */
public class GetRequest extends BaseRequest<GetRequest> {

    public GetRequest(String url) {
        super(url);
    }

    @Override
    protected Request.Builder generateRequest() {
        return new Request.Builder().url(urlWithParams()).get();
    }
}
