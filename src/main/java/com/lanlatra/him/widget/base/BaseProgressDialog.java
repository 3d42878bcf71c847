/*
 * Builds the modal progress dialog through a factory, since the constructor is private. create
 * applies the theme, the layout and the touch rule in one place, so every instance starts out the
 * same way. Callers show and dismiss it themselves.
 */
package com.lanlatra.him.widget.base;

import android.app.Dialog;
import android.content.Context;

import com.lanlatra.him.R;

/**
 * The spinner shown while a request runs. Only back cancels it; touches outside do not.
 */
public class BaseProgressDialog extends Dialog {

    private BaseProgressDialog(Context context) {
        super(context, R.style.BaseAlertDialog);
    }

    public static BaseProgressDialog create(Context context) {
        BaseProgressDialog dialog = new BaseProgressDialog(context);
        dialog.setContentView(R.layout.dialog_progress);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }
}
