/*
 * Gives static access to the screen's display metrics without a view or activity; it reads them
 * through BaseApplication.AppContext, which must be set before the first call.
 */
package com.lanlatra.him.utils;

import android.util.DisplayMetrics;

import com.lanlatra.him.BaseApplication;

public class WindowUtils {

    public static DisplayMetrics getDisplayMetrics() {
        return BaseApplication.AppContext.getResources().getDisplayMetrics();
    }
}
