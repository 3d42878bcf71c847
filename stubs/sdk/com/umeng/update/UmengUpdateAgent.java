package com.umeng.update;

import android.content.Context;

/**
 * Stand-in for the Umeng update SDK's com.umeng.update.UmengUpdateAgent (not served). There is no
 * update service, so a check finds nothing and the listener the app sets is never called.
 */
public class UmengUpdateAgent {

    public static void update(Context context) {
    }

    public static void setUpdateListener(UmengUpdateListener listener) {
    }
}
