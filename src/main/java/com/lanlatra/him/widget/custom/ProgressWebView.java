/*
 * Installs its own WebChromeClient in the constructor and forwards that client's title and
 * progress callbacks to one listener field. The listener is read on every callback, so it can be
 * set or replaced at any time before the callbacks arrive. A WebChromeClient set from outside
 * would replace this one and stop the forwarding.
 */
package com.lanlatra.him.widget.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * A WebView that reports the page title and the load progress to an OnWebViewListener.
 */
public class ProgressWebView extends WebView {

    private OnWebViewListener mListener;

    public ProgressWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The title and progress come from the chrome client, which the view keeps for itself.
        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                // The listener is called with no null check, so the listener from
                // setOnWebViewListener has to be in place first.
                mListener.onReceivedTitle(view, title);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // newProgress is the 0 to 100 value WebChromeClient reports, passed on unchanged.
                mListener.onProgressChanged(view, newProgress);
            }
        });
    }

    /**
     * Must be set before the first page loads.
     */
    public void setOnWebViewListener(OnWebViewListener listener) {
        mListener = listener;
    }

    public interface OnWebViewListener {
        void onReceivedTitle(WebView view, String title);

        void onProgressChanged(WebView view, int newProgress);
    }
}
