/*
 * A themed dialog with an optional title row and up to two buttons, configured by chained setters
 * that store a show flag, a string resource and a listener before onCreate builds the views. The
 * title gets its listener exactly as given and never closes the dialog. Each button runs its
 * listener, if set, and then cancels the dialog. Text and visibility are applied once in onCreate,
 * while the button listeners are read on each click.
 */
package com.lanlatra.him.widget.base;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanlatra.him.R;

public class BaseAlertDialogChoice extends Dialog {
    private boolean mShowTitle, mShowButton1, mShowButton2;
    private int mTitleTextRes, mButton1TextRes, mButton2TextRes;
    private View.OnClickListener mTitleListener, mButton1Listener, mButton2Listener;

    public BaseAlertDialogChoice(Context context) {
        this(context, R.style.BaseAlertDialog);
    }

    public BaseAlertDialogChoice(Context context, int theme) {
        super(context, theme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.base_alert_dialog_choice);
        TextView mTitleView = (TextView) findViewById(R.id.base_alert_dialog_choice_title);
        Button mButton1 = (Button) findViewById(R.id.base_alert_dialog_choice_button1);
        Button mButton2 = (Button) findViewById(R.id.base_alert_dialog_choice_button2);
        ImageView mSplitTitleView = (ImageView) findViewById(R.id.base_alert_dialog_choice_split_title);
        ImageView mSplitButtonView = (ImageView) findViewById(R.id.base_alert_dialog_choice_split_button);
        if (mShowTitle) {
            mTitleView.setVisibility(View.VISIBLE);
            mTitleView.setText(mTitleTextRes);
            // A null listener leaves the title with no action on click.
            mTitleView.setOnClickListener(mTitleListener);
        }
        if (mShowButton1) {
            // The title divider shows only when button 1 follows the title.
            if (mShowTitle) {
                mSplitTitleView.setVisibility(View.VISIBLE);
            }
            mButton1.setVisibility(View.VISIBLE);
            mButton1.setText(mButton1TextRes);
            mButton1.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (mButton1Listener != null) {
                        mButton1Listener.onClick(v);
                    }
                    // Cancel runs after the caller's listener and also fires any cancel listener
                    // before dismissing.
                    cancel();
                }
            });
        }

        if (mShowButton2) {
            // The button divider needs both buttons. With the title and button 2 shown but not
            // button 1, no divider appears at all.
            if (mShowButton1) {
                mSplitButtonView.setVisibility(View.VISIBLE);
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
    }

    /**
     * An overload of Dialog.setTitle, not an override. It sets this layout's title view during
     * onCreate, not the window title.
     */
    public BaseAlertDialogChoice setTitle(boolean show, int stringRes, View.OnClickListener onClickListener) {
        mShowTitle = show;
        mTitleTextRes = stringRes;
        mTitleListener = onClickListener;
        return this;
    }

    public BaseAlertDialogChoice setButton1(boolean show, int stringRes, View.OnClickListener onClickListener) {
        mShowButton1 = show;
        mButton1TextRes = stringRes;
        mButton1Listener = onClickListener;
        return this;
    }

    public BaseAlertDialogChoice setButton2(boolean show, int stringRes, View.OnClickListener onClickListener) {
        mShowButton2 = show;
        mButton2TextRes = stringRes;
        mButton2Listener = onClickListener;
        return this;
    }

}
