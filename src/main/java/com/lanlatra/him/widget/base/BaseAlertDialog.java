/*
 * A themed dialog with up to three buttons, each configured through a chained setter that stores a
 * show flag, a string resource and an optional listener. Dialog runs onCreate when the dialog is
 * first shown, and it applies visibility and text from those fields once. The click handlers read
 * the listener fields on each click, so a later setter call still changes the listener but not the
 * text or visibility. Each shown button runs its listener, if one is set, and then cancels the
 * dialog.
 */
package com.lanlatra.him.widget.base;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.lanlatra.him.R;

public class BaseAlertDialog extends Dialog {
    private boolean mShowButton1, mShowButton2, mShowButton3;
    private int mButton1TextRes, mButton2TextRes, mButton3TextRes;
    private View.OnClickListener mButton1Listener, mButton2Listener, mButton3Listener;

    public BaseAlertDialog(Context context) {
        this(context, R.style.BaseAlertDialog);
    }

    public BaseAlertDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.base_alert_dialog);
        Button mButton1 = (Button) findViewById(R.id.base_alert_dialog_button_1);
        Button mButton2 = (Button) findViewById(R.id.base_alert_dialog_button_2);
        Button mButton3 = (Button) findViewById(R.id.base_alert_dialog_button_3);
        ImageView mSplitView1 = (ImageView) findViewById(R.id.base_alert_dialog_split_1);
        ImageView mSplitView2 = (ImageView) findViewById(R.id.base_alert_dialog_split_2);
        // Buttons whose show flag is false keep the layout's own visibility and get no text or
        // handler here.
        if (mShowButton1) {
            mButton1.setVisibility(View.VISIBLE);
            // When show is true, the stored resource must name a real string, because setText(int)
            // looks it up and throws otherwise.
            mButton1.setText(mButton1TextRes);
            mButton1.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (mButton1Listener != null) {
                        mButton1Listener.onClick(v);
                    }
                    // Cancel runs after the caller's listener. It also fires any cancel listener
                    // before the dialog is dismissed.
                    cancel();
                }
            });
        }
        if (mShowButton2) {
            // Divider 1 shows only when buttons 1 and 2 both show.
            if (mShowButton1) {
                mSplitView1.setVisibility(View.VISIBLE);
            }
            mButton2.setVisibility(View.VISIBLE);
            mButton2.setText(mButton2TextRes);
            mButton2.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (mButton2Listener != null) {
                        mButton2Listener.onClick(v);
                    }
                    cancel();
                }
            });
        }
        if (mShowButton3) {
            // Divider 2 shows when button 3 follows any visible button. With only buttons 1 and 3
            // shown, divider 2 shows and divider 1 stays hidden, so exactly one divider separates
            // them.
            if (mShowButton1 || mShowButton2) {
                mSplitView2.setVisibility(View.VISIBLE);
            }
            mButton3.setVisibility(View.VISIBLE);
            mButton3.setText(mButton3TextRes);
            mButton3.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (mButton3Listener != null) {
                        mButton3Listener.onClick(v);
                    }
                    cancel();
                }
            });
        }
    }

    /**
     * Returns this so calls can chain. The text and listener are stored even when show is false.
     */
    public BaseAlertDialog setButton1(boolean show, int stringRes, View.OnClickListener onClickListener) {
        mShowButton1 = show;
        mButton1TextRes = stringRes;
        mButton1Listener = onClickListener;
        return this;
    }

    public BaseAlertDialog setButton2(boolean show, int stringRes, View.OnClickListener onClickListener) {
        mShowButton2 = show;
        mButton2TextRes = stringRes;
        mButton2Listener = onClickListener;
        return this;
    }

    public BaseAlertDialog setButton3(boolean show, int stringRes, View.OnClickListener onClickListener) {
        mShowButton3 = show;
        mButton3TextRes = stringRes;
        mButton3Listener = onClickListener;
        return this;
    }

}
