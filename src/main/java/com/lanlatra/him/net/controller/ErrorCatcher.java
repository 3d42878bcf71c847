/*
 * Shows a toast for a failed request and reports whether the error was recognized. Any status
 * other than 500 gets the generic network error toast and counts as handled. A 500 response counts
 * as handled only when it carries errMessage at the top level or inside data, and a top-level
 * message may post an invalid-token event before its toast.
 */
package com.lanlatra.him.net.controller;

import com.lanlatra.him.BaseApplication;
import com.lanlatra.him.R;
import com.lanlatra.him.event.UserEvent;
import com.lanlatra.him.widget.base.BaseToast;

import de.greenrobot.event.EventBus;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 错误捕捉器
 */
public class ErrorCatcher {

    public static boolean dealError(int statusCode, Throwable throwable, JSONObject errorResponse){
        return dealError(statusCode,null,throwable,errorResponse);
    }
    public static boolean dealError(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse){
        //默认可以处理
        boolean handled = true;
        // For example, status 500 with data.errMessage "x" shows "x" and returns true, while
        // status 0 shows the network error and also returns true.
        if (statusCode != 500) {
            BaseToast.showShortToast(BaseApplication.AppContext, R.string.network_error);
        } else {
            try {
                if (errorResponse != null && errorResponse.has("errMessage")) {
                    // getInt throws when errCode is absent, so a top-level errMessage without
                    // errCode shows no toast and returns false.
                    invalidToken(errorResponse);
                    BaseToast.showShortToast(BaseApplication.AppContext, errorResponse.getString("errMessage"));
                } else if (errorResponse != null &&
                        errorResponse.has("data") &&
                        errorResponse.getJSONObject("data").has("errMessage")) {
                    BaseToast.showShortToast(BaseApplication.AppContext, errorResponse.getJSONObject("data").getString("errMessage"));
                } else {
                    //无法处理
                    handled = false;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                //解析失败，无法处理
                handled = false;
            }
        }
        return handled;
    }
    /**
     * 登录失效
     *
     * @param data
     */
    private static void invalidToken(JSONObject data) throws JSONException {
        int errCode = data.getInt("errCode");

        // Only this code posts UserEvent.INVALID_TOKEN. Any other code just falls through to the toast.
        if (errCode == 20105) {
            UserEvent event = new UserEvent(UserEvent.INVALID_TOKEN);
            EventBus.getDefault().post(event);
        }
    }

}
