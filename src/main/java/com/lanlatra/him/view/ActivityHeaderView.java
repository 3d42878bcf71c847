/*
 * Inflates an activity header with time, title and use-count text views, and exposes its root plus
 * setters for each text. The constructor builds the views.
 */
package com.lanlatra.him.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.lanlatra.him.R;

public class ActivityHeaderView {
    private View mRootView;
    private Context mContext;
    private TextView mTimeView;
    private TextView mTitleView;
    private TextView mUseCountView;

    public ActivityHeaderView(final Context context) {
        mContext = context;
        initView();
    }

    /**
     * This is public, so calling it again inflates a fresh root and rebinds all three fields,
     * which detaches them from any root already handed out.
     */
    public View initView() {
        mRootView = LayoutInflater.from(mContext).inflate(R.layout.view_activity_header, null);

        mTimeView = (TextView) mRootView.findViewById(R.id.item_activity_header_time);
        mTitleView = (TextView) mRootView.findViewById(R.id.item_activity_header_title);
        mUseCountView = (TextView) mRootView.findViewById(R.id.item_activity_header_use_count);

        return mRootView;
    }

    public View getRootView() {
        return mRootView;
    }

    public void setTime(String time) {
        mTimeView.setText(time);
    }

    public void setTitle(String title) {
        mTitleView.setText(title);
    }

    /**
     * This writes to the use-count view, the same view as setUseCount, so whichever of the two is
     * called last decides the text.
     */
    public void setContent(String content) {
        mUseCountView.setText(content);
    }

    public void setUseCount(String useCount) {
        mUseCountView.setText(useCount);
    }
}
