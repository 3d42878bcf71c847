package com.lanlatra.him.widget.base;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.lanlatra.him.R;

/**
 * Dialog with up to three buttons. Configure them with the setters before the first show, because
 * onCreate reads the flags once.
 */
public class BaseAlertDialog extends Dialog {
    private boolean mFlag1, mFlag2, mFlag3;
    private int mRes1, mRes2, mRes3;
    private View.OnClickListener mClick1, mClick2, mClick3;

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
        // A button is touched only when its flag is set. The string resource must be valid then.
        if (mFlag1) {
            mButton1.setVisibility(View.VISIBLE);
            mButton1.setText(mRes1);
            mButton1.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // A null listener is allowed. Every button closes the dialog after its
                    // listener runs.
                    if (mClick1 != null) {
                        mClick1.onClick(v);
                    }
                    cancel();
                }
            });
        }
        if (mFlag2) {
            // The first divider appears only when buttons 1 and 2 are both shown.
            if (mFlag1) {
                mSplitView1.setVisibility(View.VISIBLE);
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
        if (mFlag3) {
            // The second divider appears before button 3 whenever any earlier button is shown.
            if (mFlag1 || mFlag2) {
                mSplitView2.setVisibility(View.VISIBLE);
            }
            mButton3.setVisibility(View.VISIBLE);
            mButton3.setText(mRes3);
            mButton3.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (mClick3 != null) {
                        mClick3.onClick(v);
                    }
                    cancel();
                }
            });
        }
    }

    /**
     * Calling this after onCreate has run does not change views already set up. Returns this for
     * chaining.
     */
    public BaseAlertDialog setButton1(boolean flag, int stringRes, View.OnClickListener onClickListener) {
        mFlag1 = flag;
        mRes1 = stringRes;
        mClick1 = onClickListener;
        return this;
    }

    public BaseAlertDialog setButton2(boolean flag, int stringRes, View.OnClickListener onClickListener) {
        mFlag2 = flag;
        mRes2 = stringRes;
        mClick2 = onClickListener;
        return this;
    }

    public BaseAlertDialog setButton3(boolean flag, int stringRes, View.OnClickListener onClickListener) {
        mFlag3 = flag;
        mRes3 = stringRes;
        mClick3 = onClickListener;
        return this;
    }

}
