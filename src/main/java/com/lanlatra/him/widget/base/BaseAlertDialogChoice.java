package com.lanlatra.him.widget.base;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanlatra.him.R;

/**
 * Dialog with an optional title and up to two buttons. Set everything before the first show,
 * because onCreate reads the fields once.
 */
public class BaseAlertDialogChoice extends Dialog {
    private boolean mFlagTitle, mFlag1, mFlag2;
    private int mResTitle, mRes1, mRes2;
    private View.OnClickListener mClickTitle, mClick1, mClick2;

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
        if (mFlagTitle) {
            mTitleView.setVisibility(View.VISIBLE);
            mTitleView.setText(mResTitle);
            // The title listener is set directly, so tapping the title does not cancel the dialog.
            // A null listener is allowed.
            mTitleView.setOnClickListener(mClickTitle);
        }
        if (mFlag1) {
            // The title divider appears only when both the title and button 1 are shown. With a
            // title and only button 2, no divider appears.
            if (mFlagTitle) {
                mSplitTitleView.setVisibility(View.VISIBLE);
            }
            mButton1.setVisibility(View.VISIBLE);
            mButton1.setText(mRes1);
            mButton1.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Each button runs its listener, which may be null, and then cancels the
                    // dialog.
                    if (mClick1 != null) {
                        mClick1.onClick(v);
                    }
                    cancel();
                }
            });
        }

        if (mFlag2) {
            // The button divider appears only when both buttons are shown.
            if (mFlag1) {
                mSplitButtonView.setVisibility(View.VISIBLE);
            }
            mButton2.setVisibility(View.VISIBLE);
            mButton2.setText(mRes2);
            mButton2.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (mClick2 != null) {
                        mClick2.onClick(v);
                    }
                    cancel();
                }
            });
        }
    }

    public BaseAlertDialogChoice setTitle(boolean flag, int stringRes, View.OnClickListener onClickListener) {
        mFlagTitle = flag;
        mResTitle = stringRes;
        mClickTitle = onClickListener;
        return this;
    }

    public BaseAlertDialogChoice setButton1(boolean flag, int stringRes, View.OnClickListener onClickListener) {
        mFlag1 = flag;
        mRes1 = stringRes;
        mClick1 = onClickListener;
        return this;
    }

    public BaseAlertDialogChoice setButton2(boolean flag, int stringRes, View.OnClickListener onClickListener) {
        mFlag2 = flag;
        mRes2 = stringRes;
        mClick2 = onClickListener;
        return this;
    }

}
