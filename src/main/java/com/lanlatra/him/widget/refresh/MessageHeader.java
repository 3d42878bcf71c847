/*
 * The lists set the visible height on every finger move and during the scroll back, and set the
 * state when it crosses the full-height threshold. The height lives in the container's
 * LayoutParams, so a height set before the first layout is read back at once. The spinner shows
 * only while refreshing, and the hint text follows the state.
 */
package com.lanlatra.him.widget.refresh;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lanlatra.him.R;

/**
 * Pull-to-refresh header of MessageListView and XListView. The lists grow and shrink its visible
 * height; its layout keeps the content (R.id.message_header_content) at full height at the
 * bottom, so the part nearest the list shows first.
 * States: 0 normal, 1 ready to refresh on release, 2 refreshing.
 */
public class MessageHeader extends LinearLayout {

    private LinearLayout mContainer;
    private TextView mHint;
    private ProgressBar mProgress;

    public MessageHeader(Context context) {
        super(context);
        // Inflated without a parent; the params from addView on the following line decide its
        // size.
        mContainer = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.message_header, null);
        // Starts hidden: a height of 0 until the list is pulled.
        addView(mContainer, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
        mHint = (TextView) findViewById(R.id.message_header_hint);
        mProgress = (ProgressBar) findViewById(R.id.message_header_progress);
    }

    public void setState(int state) {
        // Values outside 0 to 2 hide the spinner and keep the previous text, because the switch
        // has no default case.
        mProgress.setVisibility(state == 2 ? View.VISIBLE : View.GONE);
        switch (state) {
            case 0:
                mHint.setText(R.string.refresh_pull);
                break;
            case 1:
                mHint.setText(R.string.refresh_release);
                break;
            case 2:
                mHint.setText(R.string.refresh_ing);
                break;
        }
    }

    public void setVisibleHeight(int height) {
        LayoutParams lp = (LayoutParams) mContainer.getLayoutParams();
        // Clamped at zero, so a drag back above the top leaves the header closed rather than at a
        // negative height.
        lp.height = Math.max(height, 0);
        mContainer.setLayoutParams(lp);
    }

    /**
     * The height last set, which holds even before the first layout.
     */
    public int getVisibleHeight() {
        return mContainer.getLayoutParams().height;
    }
}
