/*
 * Base for every request class here. Subclasses build a URL and call one of these post or get
 * helpers, which send it asynchronously through MAsyncHttpClient and return the library's
 * RequestHandle. The handler passed in receives the reply, and no state is kept between calls.
 */
package com.lanlatra.him.net.changer;

import com.lanlatra.him.BaseApplication;
import com.lanlatra.him.wrapper.MAsyncHttpClient;
import com.lanlatra.him.wrapper.MRequestParams;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestHandle;

import java.io.UnsupportedEncodingException;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public abstract class Changer {
    /**
     * Returns a new client on each call, so each request gets its own client instance.
     */
    public MAsyncHttpClient getAsyncHttpClient() {
        return new MAsyncHttpClient();
    }

    protected RequestHandle post(String url, JSONObject json,
                                 JsonHttpResponseHandler jsonHttpResponseHandler) {
        StringEntity entity = null;
        try {
            entity = new StringEntity(json.toString(), "utf-8");

        } catch (java.nio.charset.UnsupportedCharsetException e) {
            // Every Java platform must support UTF-8, so this branch is not expected to run; if it
            // did, entity would stay null.
            e.printStackTrace();
        }

        // Sends the JSON text as the raw request body with content type application/json, using
        // the application context.
        return getAsyncHttpClient().post(BaseApplication.AppContext, url, entity,
                "application/json", jsonHttpResponseHandler);
    }

    /**
     * Sends params as the request body; EventChanger and MessageChanger use this for form fields
     * and file uploads.
     */
    protected RequestHandle post(String url, MRequestParams params,
                                 JsonHttpResponseHandler jsonHttpResponseHandler) {
        return getAsyncHttpClient().post(url, params, jsonHttpResponseHandler);
    }

    protected RequestHandle post(String url,
                                 JsonHttpResponseHandler jsonHttpResponseHandler) {
        return getAsyncHttpClient().post(url, jsonHttpResponseHandler);
    }

    protected RequestHandle get(String url,
                                JsonHttpResponseHandler jsonHttpResponseHandler) {
        return getAsyncHttpClient().get(url, jsonHttpResponseHandler);
    }

    protected RequestHandle get(String url, MRequestParams params,
                                JsonHttpResponseHandler jsonHttpResponseHandler) {
        return getAsyncHttpClient().get(url, params, jsonHttpResponseHandler);
    }
}
