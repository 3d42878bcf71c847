/*
 * A RelativeLayout whose content the user drags upward and then releases, either to spring back or
 * to slide away, with a Scroller driving the release. Touch moves scroll the content directly, and
 * ACTION_UP starts the Scroller. computeScroll steps the Scroller each frame and, once a closing
 * scroll ends, tells the OnStateListener once. After the layout is closed, touches go to
 * RelativeLayout's own handling.
 */
package com.lanlatra.him.widget.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.BounceInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.RelativeLayout;
import android.widget.Scroller;

public class SlidingLayout extends RelativeLayout {

    private Scroller mScroller;
    private float mDistance;
    private float mDownY;
    private boolean closed;

    public void setOnStateListener(OnStateListener onStateListener) {
        this.onStateListener = onStateListener;
    }

    private OnStateListener onStateListener;

    public SlidingLayout(Context context) {
        super(context);
        initView();
    }

    public SlidingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public SlidingLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }


    private void initView() {
       // The bounce interpolator shapes release scrolls until slideOut swaps in a linear one.
       mScroller = new Scroller(getContext(), new BounceInterpolator());
    }

    private void smoothScrollTo(int startX, int startY, int dx, int dy, int duration) {
        mScroller.startScroll(startX, startY, dx, dy, duration);
        invalidate();
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
        //判断Scroller是否执行完毕：
        if (mScroller.computeScrollOffset()) {
            scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
        } else if (closed) {
            if (onStateListener != null) {
                onStateListener.onClosed();
                // Cleared so that onClosed fires only once, even though computeScroll keeps
                // running.
                onStateListener = null;
            }
        }
        // Invalidating on every pass keeps computeScroll being called each frame.
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (closed) {
            return super.onTouchEvent(event);
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (mScroller.computeScrollOffset()) {
                    // Catching a scroll mid-flight: with the content at 200 and the finger at 500,
                    // mDownY becomes 700, so the next move resumes from 200 instead of jumping.
                    mDownY = event.getRawY() + mScroller.getCurrY();
                    mScroller.forceFinished(true);
                } else {
                    mDownY = event.getRawY();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Past half the height the content slides off: with a height of 1000 and a 600 px
                // drag, it scrolls from 600 by 1600 to 2200.
                if (mDistance > getHeight() / 2) {
                    smoothScrollTo(0, (int) mDistance, 0, (int) (getHeight() + mDistance),
                            300);
                    closed = true;
                } else {
                    smoothScrollTo(0, (int) mDistance, 0, (int) (-mDistance), 300);
                    closed = false;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                mDistance = mDownY - event.getRawY();
                // Only upward drags move the content; pulling down pins it at 0.
                if (mDistance < 0) {
                    mDistance = 0;
                }
                scrollTo(0, (int) (mDistance));
                invalidate();
                break;
        }
        return true;
    }


    public void slideOut() {
        mScroller = new Scroller(getContext(), new LinearInterpolator());
        closed = true;
        smoothScrollTo(0, (int) mDistance, 0, (int) (getHeight() + mDistance),
                300);
    }

    public interface OnStateListener {
        void onClosed();
    }
}
