/*
 * Inflates a header row with an icon and a text. Tapping anywhere on the row logs the analytics
 * event "con_notifications" and then opens AttitudeActivity with the context passed to the
 * constructor.
 */
package com.lanlatra.him.view;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanlatra.him.R;
import com.lanlatra.him.activity.AttitudeActivity;
import com.lanlatra.him.wrapper.MMobclickAgent;

public class AttitudeHeaderView {

    private View mRootView;
    private TextView mTextView;
    private ImageView mIconView;


    public AttitudeHeaderView(final Context context) {
        mRootView = LayoutInflater.from(context).inflate(R.layout.view_attitude_header, null);

        mIconView = (ImageView) mRootView.findViewById(R.id.view_notification_header_icon);
        mTextView = (TextView) mRootView.findViewById(R.id.view_notification_header_text);

        // The listener is set on the root, so the icon and text share one tap target.
        mRootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MMobclickAgent.onEvent(context, "con_notifications");
                Intent intent = new Intent(context, AttitudeActivity.class);
                // This uses the constructor's context, which the anonymous listener holds for as
                // long as the view lives.
                context.startActivity(intent);
            }
        });
    }

    public View getRootView() {
        return mRootView;
    }

    public void setIcon(int resId) {
        mIconView.setImageResource(resId);
    }

    public void setText(String text) {
        mTextView.setText(text);
    }

    /**
     * The int overload resolves a string resource id instead of showing the number.
     */
    public void setText(int resId) {
        mTextView.setText(resId);
    }
}
