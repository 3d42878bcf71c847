/*
 * Inflates a header layout with one text view, exposes its root for use as a header, and offers a
 * setter for the text. The views are built once, in the constructor.
 */
package com.lanlatra.him.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.lanlatra.him.R;

public class ActivityDescriptionHeaderView {

    private View mRootView;
    private TextView mContentView;
    private Context mContext;

    public ActivityDescriptionHeaderView(final Context context) {
        mContext = context;

        initView();
    }

    private View initView() {
        // The layout is inflated with a null parent, so the root layout parameters in the XML are
        // not applied until the view is attached.
        mRootView = LayoutInflater
                .from(mContext).inflate(R.layout.view_activity_header_description, null);

        mContentView = (TextView) mRootView.findViewById(R.id.view_activity_header_description_content);

        return mRootView;
    }

    public View getRootView() {
        return mRootView;
    }

    /**
     * mContentView is assigned by initView in the constructor, so this works on any constructed
     * instance.
     */
    public void setContent(String content) {
        mContentView.setText(content);
    }
}
