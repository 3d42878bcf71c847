/*
 * Static helpers that show a toast with a custom view. Each inflates base_toast, puts the message
 * in its toast_content TextView and shows a new Toast. The overloads differ in taking a String or
 * a string resource and in the duration, which is either passed in or fixed to LENGTH_SHORT or
 * LENGTH_LONG. Two overloads use the application-wide BaseApplication.AppContext. No call cancels
 * an earlier toast.
 */
package com.lanlatra.him.widget.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.lanlatra.him.BaseApplication;
import com.lanlatra.him.R;

public class BaseToast {
    public static void showToast(Context context, String message, int duration) {
        // Each call builds its own Toast and view, so repeated calls queue separate toasts rather
        // than updating one.
        Toast toast = new Toast(context);
        // Inflated without a parent, so the root element's layout_ attributes are not applied.
        View view = LayoutInflater.from(context).inflate(R.layout.base_toast,
                null);
        TextView toastContent = (TextView) view.findViewById(R.id.toast_content);
        toast.setView(view);
        toastContent.setText(message);
        toast.setDuration(duration);
        toast.show();
    }

    public static void showToast(Context context, int messageRes, int duration) {
        Toast toast = new Toast(context);
        View view = LayoutInflater.from(context).inflate(R.layout.base_toast,
                null);
        TextView toastContent = (TextView) view.findViewById(R.id.toast_content);
        toast.setView(view);
        // messageRes must be a valid string resource, because setText(int) resolves it and throws
        // otherwise.
        toastContent.setText(messageRes);
        toast.setDuration(duration);
        toast.show();
    }

    public static void showShortToast(Context context, String message) {
        Toast toast = new Toast(context);
        View view = LayoutInflater.from(context).inflate(R.layout.base_toast,
                null);
        TextView toastContent = (TextView) view.findViewById(R.id.toast_content);
        toast.setView(view);
        toastContent.setText(message);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.show();
    }

    public static void showShortToast(Context context, int messageRes) {
        Toast toast = new Toast(context);
        View view = LayoutInflater.from(context).inflate(R.layout.base_toast,
                null);
        TextView toastContent = (TextView) view.findViewById(R.id.toast_content);
        toast.setView(view);
        toastContent.setText(messageRes);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.show();
    }
    
    /**
     * Relies on BaseApplication.AppContext being non-null at call time, so the caller needs no
     * context of its own.
     */
    public static void showShortToast(String message) {
        showShortToast(BaseApplication.AppContext, message);
    }
    
    public static void showShortToast(int messageRes) {
        showShortToast(BaseApplication.AppContext, messageRes);
    }

    public static void showLongToast(Context context, String message) {
        Toast toast = new Toast(context);
        View view = LayoutInflater.from(context).inflate(R.layout.base_toast,
                null);
        TextView toastContent = (TextView) view.findViewById(R.id.toast_content);
        toast.setView(view);
        toastContent.setText(message);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.show();
    }

    public static void showLongToast(Context context, int messageRes) {
        Toast toast = new Toast(context);
        View view = LayoutInflater.from(context).inflate(R.layout.base_toast,
                null);
        TextView toastContent = (TextView) view.findViewById(R.id.toast_content);
        toast.setView(view);
        toastContent.setText(messageRes);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.show();
    }

}
