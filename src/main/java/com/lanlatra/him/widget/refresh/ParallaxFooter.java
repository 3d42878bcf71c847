/*
 * Wraps an inflated footer layout that ParallaxListView adds as its list footer. autoEnable and
 * autoDisable resize the parent view and switch which child view shows, and setMarginBottom moves
 * the pull view through its RelativeLayout margins. The constructor starts in the disabled layout.
 */
package com.lanlatra.him.widget.refresh;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.lanlatra.him.R;

public class ParallaxFooter {

    private final int PULL = 1;
    private final int AUTO = 0;
    private Context mContext;
    private View mView, mParent, mEnableView, mDisableView, mPullView;
    private int mMode;
    private int pullThreshold;

    public ParallaxFooter(Context context) {
        this.mContext = context;
        mMode = AUTO;
        pullThreshold = (int) (72 * context.getResources().getDisplayMetrics().density);
        initView();
    }

    private void initView() {
        mView = LayoutInflater.from(mContext).inflate(R.layout.parallax_footer, null);
        mParent = mView.findViewById(R.id.parallax_footer);
        mEnableView = mView.findViewById(R.id.parallax_footer_enable);
        mDisableView = mView.findViewById(R.id.parallax_footer_disable);
        mPullView = mView.findViewById(R.id.parallax_footer_pull);

        // Setting a click listener, even an empty one, makes the root clickable, so taps on the
        // footer are consumed there.
        mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {}
        });
        autoDisable();
    }

    public View getRootView() {
        return mView;
    }


    public void setMode() {

    }

    public void autoDisable() {
        // The height is 90 dp with both views hidden, for example 180 px at
        // density 2.
        mParent.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, (int) (90 * mView.getResources().getDisplayMetrics().density)));
        mParent.requestLayout();
        mEnableView.setVisibility(View.GONE);
        mDisableView.setVisibility(View.GONE);
    }

    public void autoEnable() {
        // The footer is 48 dp tall with the enable view shown, for example 96 px at density 2.
        mParent.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, (int) (48 * mView.getResources().getDisplayMetrics().density)));
        mParent.requestLayout();
        mEnableView.setVisibility(View.VISIBLE);
        mDisableView.setVisibility(View.GONE);
    }

    public void setMarginBottom(int marginBottom) {
        // The pull view is assumed to sit in a RelativeLayout; the cast fails otherwise.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mPullView.getLayoutParams();
        layoutParams.setMargins(0, 0, 0, marginBottom);
        mPullView.setLayoutParams(layoutParams);
    }

}
