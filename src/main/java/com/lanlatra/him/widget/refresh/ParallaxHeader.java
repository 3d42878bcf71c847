/*
 * Holds the list header: an image whose height tracks the pull, and a progress bar that appears
 * once the image is stretched far enough. Its rest height starts at screen width divided by 5/3
 * and becomes the image's aspect height once a drawable is set. zoom grows the header during a
 * drag. On release, reset either animates it to 1.4 times the rest height and enters refreshing,
 * or animates it back to rest. The refresh callback fires when the grow animation ends, and
 * refreshComplete animates back, returning to idle at the end.
 */
package com.lanlatra.him.widget.refresh;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Transformation;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.lanlatra.him.R;

public class ParallaxHeader {

    private final float PARALLAX_RATIO = 5 / 3F;
    private final int REFRESH_IDLE = 0;
    private final int REFRESH_ING = 1;
    private Context mContext;
    private View mView;
    private FrameLayout mContainer;
    private ImageView mParallaxView;
    private ProgressBar mProgressBar;
    private int mTargetWidth, mOriginHeight;
    private ParallaxListView.OnParallaxListViewListener onParallaxListViewListener;

    /**
     * Refresh starts at the start of the grow animation and ends only when the shrink animation
     * finishes, so zoom and reset are ignored in between.
     */
    private int mRefreshMode = REFRESH_IDLE;

    public ParallaxHeader(Context context) {
        this.mContext = context;
        initView();
    }

    private void initView() {
        mTargetWidth = mContext.getResources().getDisplayMetrics().widthPixels;
        // Example: a 1080 px wide screen gives 648 px.
        mOriginHeight = (int) (mContext.getResources().getDisplayMetrics().widthPixels / PARALLAX_RATIO);

        mView = LayoutInflater.from(mContext).inflate(R.layout.parallax_header, null);
        mParallaxView = (ImageView) mView.findViewById(R.id.parallax_header_image);
        mProgressBar = (ProgressBar) mView.findViewById(R.id.parallax_header_pb);
        mContainer = (FrameLayout) mView.findViewById(R.id.parallax_header_container);
        mView.setLayoutParams(new AbsListView.LayoutParams(mTargetWidth, mOriginHeight));
    }

    public View getRootView() {
        return mView;
    }

    public void addParallaxHeader(View view) {
        mContainer.addView(view);
    }

    public void setOnParallaxListViewListener(ParallaxListView.OnParallaxListViewListener onParallaxListViewListener) {
        this.onParallaxListViewListener = onParallaxListViewListener;
    }

    public void setParallaxDrawable(Drawable drawable) {
        mParallaxView.setImageDrawable(drawable);
        float dWidth = drawable.getIntrinsicWidth();
        float dHeight = drawable.getIntrinsicHeight();
        // The height follows the drawable's aspect ratio at full screen width, so a 1000 x 500
        // image on a 1080 px screen gives 540 px. The view's layout height itself is not changed
        // here.
        mOriginHeight = (int) (dHeight / dWidth * mTargetWidth);
    }

    public int getOriginHeight() {
        return mOriginHeight;
    }

    public ImageView getParallaxImageView() {
        return mParallaxView;
    }

    public boolean zoom(int newHeight) {
        // Only heights above the rest height are applied; clearAnimation stops any running settle
        // animation so the drag takes over.
        if (newHeight > mOriginHeight && mRefreshMode != REFRESH_ING) {
            displayProgressBar();
            mView.clearAnimation();
            mView.getLayoutParams().height = newHeight;
            mView.requestLayout();
            return true;
        } else {
            return false;
        }
    }

    private void displayProgressBar() {
        // The bar shows at 1.34 times the rest height or more, for example 804 px when rest is
        // 600.
        if (mView.getHeight() >= mOriginHeight * 1.34f) {
            if (mProgressBar.getVisibility() != View.VISIBLE) {
                mProgressBar.setVisibility(View.VISIBLE);
            }
        } else {
            if (mProgressBar.getVisibility() != View.GONE) {
                mProgressBar.setVisibility(View.GONE);
            }
        }
    }

    public void reset() {
        if (mRefreshMode == REFRESH_ING) {
            return;
        }
        // Above 1.4 times rest (840 px for a rest of 600), the header settles at that height and
        // refresh starts; otherwise it returns to rest.
        if (mView.getHeight() > mOriginHeight * 1.4f) {
            ingAnimTo((int) (mOriginHeight * 1.4f));
        } else {
            idleAnimTo(mOriginHeight);
        }
    }

    public void autoRefresh() {
        if (mRefreshMode == REFRESH_IDLE) {
            // Posted so the animation reads the view's height after any pending layout.
            mView.post(new Runnable() {
                @Override
                public void run() {
                    ingAnimTo((int) (mOriginHeight * 1.4f));
                }
            });
        }
    }

    public void refreshComplete() {
        idleAnimTo(mOriginHeight);
    }

    private void ingAnimTo(int to) {
        animTo(to, new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                mRefreshMode = REFRESH_ING;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Calls the listener given by setOnParallaxListViewListener, which must be set
                // before a refresh can finish.
                onParallaxListViewListener.onRefresh();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    private void idleAnimTo(int to) {
        animTo(to, new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mRefreshMode = REFRESH_IDLE;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    private void animTo(int to, Animation.AnimationListener animationListener) {
        // Starts from the current laid-out height, so a running drag or animation is picked up
        // where it is, and runs for 188 ms.
        ParallaxAnimation animation = new ParallaxAnimation(mView.getHeight(), to);
        animation.setInterpolator(new DecelerateInterpolator());
        animation.setDuration(188);
        animation.setAnimationListener(animationListener);
        mView.startAnimation(animation);
    }

    private class ParallaxAnimation extends Animation {

        int targetHeight,extraHeight;

        protected ParallaxAnimation(int originalHeight, int targetHeight) {
            this.targetHeight = targetHeight;
            this.extraHeight = this.targetHeight - originalHeight;
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            // The height moves linearly from the original to the target under the interpolated
            // time. From 900 to 840, extraHeight is -60, and at time 0.5 the height is 840 + 30 =
            // 870.
            int newHeight = (int) (targetHeight - extraHeight * (1 - interpolatedTime));
            mView.getLayoutParams().height = newHeight;
            mView.requestLayout();
            displayProgressBar();
        }
    }

}
