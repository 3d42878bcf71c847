/*
 * Adapts loopj's JsonHttpResponseHandler so subclasses override only one-argument onSuccess and
 * onFailure. Each success overload passes its object or array straight on. Each failure overload
 * funnels into the JSONObject variant, which calls ErrorCatcher.dealError first and only then the
 * subclass's onFailure.
 */
package com.lanlatra.him.wrapper;

import com.lanlatra.him.net.controller.ErrorCatcher;
import com.loopj.android.http.JsonHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * loopj JSON handler whose replies reach the one-argument onSuccess/onFailure. Every failure
 * first goes to ErrorCatcher, which shows the error toast (and logs out on an invalid token).
 */
public class JHResponseHandler extends JsonHttpResponseHandler {

    /**
     * @param sender the object sending the request (a Changer, Builder, activity, fragment...);
     *               it is not used, the replies need nothing from it
     */
    public JHResponseHandler(Object sender) {
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
        // Status and headers are dropped; only the parsed body reaches the subclass.
        onSuccess(response);
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
        onSuccess(response);
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
        // ErrorCatcher runs first, so its toast and any logout have already happened when the
        // subclass's onFailure runs.
        ErrorCatcher.dealError(statusCode, headers, throwable, errorResponse);
        onFailure(errorResponse);
    }

    /**
     * An array or a non-JSON body carries no error fields: handled like an empty error reply.
     */
    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
        // The cast picks the JSONObject overload; without it a bare null would be ambiguous
        // between the overloads. ErrorCatcher then gets a null body.
        onFailure(statusCode, headers, throwable, (JSONObject) null);
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        // A body that is not JSON is treated the same way, and its text is not passed on.
        onFailure(statusCode, headers, throwable, (JSONObject) null);
    }

    /**
     * The one-argument methods do nothing by default, so a subclass overrides only the replies it
     * cares about.
     */
    public void onSuccess(JSONObject response) {
    }

    public void onSuccess(JSONArray response) {
    }

    public void onFailure(JSONObject errorResponse) {
    }
}
