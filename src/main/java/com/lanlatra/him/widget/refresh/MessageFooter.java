/*
 * Wraps one inflated content view inside a LinearLayout. The lists call setBottomMargin to show
 * how far the user pulled past the end, and setState or hide to choose between the hint text and
 * the spinner. The margin on the content's LayoutParams is the only pull state kept here, and it
 * never goes below zero.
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
 * Footer of MessageListView and XListView. Pulling up past the end grows its bottom margin. It
 * shows nothing until XListView sets a load-more state: 0 normal, 1 ready to load on release,
 * 2 loading.
 */
public class MessageFooter extends LinearLayout {

    private View mContent;
    private TextView mHint;
    private ProgressBar mProgress;

    public MessageFooter(Context context) {
        super(context);
        // The content is inflated without a parent, so the params it gets come from addView on the
        // next line.
        mContent = LayoutInflater.from(context).inflate(R.layout.message_footer, null);
        addView(mContent, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        mHint = (TextView) findViewById(R.id.message_footer_hint);
        mProgress = (ProgressBar) findViewById(R.id.message_footer_progress);
    }

    public int getBottomMargin() {
        // The cast holds because addView gave the content LinearLayout.LayoutParams.
        return ((LayoutParams) mContent.getLayoutParams()).bottomMargin;
    }

    public void setBottomMargin(int height) {
        LayoutParams lp = (LayoutParams) mContent.getLayoutParams();
        // Negative heights are clamped: a margin of 10 px pulled back by 30 px becomes 0, not -20.
        lp.bottomMargin = Math.max(height, 0);
        mContent.setLayoutParams(lp);
    }

    public void setState(int state) {
        // State 2 swaps the hint for the spinner; every other value shows the hint.
        mHint.setVisibility(state == 2 ? View.GONE : View.VISIBLE);
        mProgress.setVisibility(state == 2 ? View.VISIBLE : View.GONE);
        // The text is set even while the hint is hidden, so it is already right when the hint
        // shows again. Any state other than 1 gets the pull text.
        mHint.setText(state == 1 ? R.string.load_more_release : R.string.load_more_pull);
    }

    /**
     * Hides the load-more hint and spinner, leaving an empty footer.
     */
    public void hide() {
        mHint.setVisibility(View.GONE);
        mProgress.setVisibility(View.GONE);
    }
}
