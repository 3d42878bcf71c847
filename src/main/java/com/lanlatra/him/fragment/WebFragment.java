/*
 * Shows a web page inside a pager fragment, with a title view and a progress bar driven by the
 * page's load callbacks. onViewCreated binds the views, enables JavaScript and clears the cache
 * and history. onResume then loads a fixed page each time the fragment resumes. The close button
 * steps back through the page history first and leaves the fragment only when no history is left.
 */
package com.lanlatra.him.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lanlatra.him.R;
import com.lanlatra.him.widget.custom.ProgressWebView;
import com.lanlatra.him.wrapper.MMobclickAgent;

/**
 * web页面
 */
public class WebFragment  extends BasePagerFragment{



    private ProgressWebView mWebView;
    private TextView mWebTitle;
    private ProgressBar mWebProgress;

    public WebFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_web, container, false);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mWebView = (ProgressWebView) view.findViewById(R.id.web_page);
        mWebTitle = (TextView) view.findViewById(R.id.web_title);
        mWebProgress = (ProgressBar) view.findViewById(R.id.web_progress);

        // A plain WebViewClient keeps link navigation inside this view instead of passing it to
        // another app.
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.getSettings().setJavaScriptEnabled(true);
        //不使用缓存
        mWebView.clearCache(true);
        mWebView.clearHistory();

        // The listener feeds the page title into the title view and the load progress into the
        // progress bar.
        mWebView.setOnWebViewListener(new ProgressWebView.OnWebViewListener() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                mWebTitle.setText(title);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Progress 100 means the page has finished loading, so the bar is hidden; any
                // lower value shows the bar at that value, for example 40.
                if (newProgress == 100) {
                    mWebProgress.setVisibility(View.GONE);
                } else {
                    mWebProgress.setVisibility(View.VISIBLE);
                    mWebProgress.setProgress(newProgress);
                }
            }
        });

        View webX = view.findViewById(R.id.web_x);
        webX.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mWebView.canGoBack()){
                    mWebView.goBack();
                }else{
                    popBackStack();
                }
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume and onPause bracket the analytics page timing under this page name.
        MMobclickAgent.onPageStart("NearbyFragment");
        // Runs on every resume, so returning to this fragment reloads the page from the start.
        mWebView.loadUrl("http://www.app-host.example/hot_events.html");
    }
    @Override
    public void onPause() {
        super.onPause();
        MMobclickAgent.onPageEnd("NearbyFragment");
    }
}
