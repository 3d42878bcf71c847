/*
 * Forwards page, session, event and online-config calls to the Umeng MobclickAgent. The private
 * mTest flag switches every call off when it is true.
 */
package com.lanlatra.him.wrapper;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

public class MMobclickAgent {
    /**
     * Nothing in this class assigns mTest, so each call here is passed through.
     */
    private static boolean mTest = false;

    public static void onResume(Context context) {
        if (!mTest) MobclickAgent.onResume(context);
    }

    public static void onPause(Context context) {
        if (!mTest) MobclickAgent.onPause(context);
    }

    public static void onEvent(Context context, String eventId) {
        if (!mTest) MobclickAgent.onEvent(context, eventId);
    }

    public static void onPageStart(String viewName) {
        if (!mTest) MobclickAgent.onPageStart(viewName);
    }

    public static void onPageEnd(String viewName) {
        if (!mTest) MobclickAgent.onPageEnd(viewName);
    }

    public static void updateOnlineConfig(Context context) {
        if (!mTest) MobclickAgent.updateOnlineConfig(context);
    }
}
