package com.umeng.fb;

import android.content.Context;

/**
 * Stand-in for the Umeng feedback SDK's com.umeng.fb.FeedbackAgent (not served). There is no
 * feedback service: syncing has nothing to fetch and no feedback screen is opened.
 */
public class FeedbackAgent {

    public FeedbackAgent(Context context) {
    }

    public void sync() {
    }

    public void startFeedbackActivity() {
    }
}
