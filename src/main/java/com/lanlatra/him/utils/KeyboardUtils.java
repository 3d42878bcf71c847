/*
 * Shows, hides or toggles the soft keyboard through the InputMethodManager of the given context.
 */
package com.lanlatra.him.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * 软键盘
 */
public class KeyboardUtils {

    /**
     * Forced, so the keyboard opens even before the view's window has focus (e.g. in onResume).
     */
    public static void showSoftInput(Context context, View view) {
        getManager(context).showSoftInput(view, InputMethodManager.SHOW_FORCED);
    }

    public static void hideSoftInput(Context context, View view) {
        // Flags 0 sets no hide restriction, and the token comes from the view's window, so the
        // view must be attached for this to work.
        getManager(context).hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Hides the keyboard however it was opened, using the view's own context.
     */
    public static void hideSoftInputForce(View view) {
        hideSoftInput(view.getContext(), view);
    }

    /**
     * 显示或隐藏软键盘
     */
    public static void toggle(Activity activity) {
        // Opens a hidden keyboard forced, or closes a shown one; which happens depends on the
        // keyboard's current state.
        getManager(activity).toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }

    private static InputMethodManager getManager(Context context) {
        return (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
    }
}
