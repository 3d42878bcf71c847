/*
 * ListView with a ParallaxHeader that stretches when the list is pulled past its top, and a
 * ParallaxFooter shown while more data may load. Over-scroll from touch grows the header,
 * scrolling back up shrinks it through onScrollChanged, and lifting the finger lets the header
 * settle or start a refresh. Each scroll callback checks whether the last item is visible and,
 * while haveMore is set, schedules onLoad once until completeLoad. Both callbacks go to the one
 * OnParallaxListViewListener, which is shared with the header.
 */
package com.lanlatra.him.widget.refresh;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

public class ParallaxListView extends ListView implements AbsListView.OnScrollListener {

    private final int LOAD_IDLE = 0;
    private final int LOAD_ING = 1;
    private OnScrollListener onScrollListener;
    private OnParallaxListViewListener onParallaxListViewListener;
    private ParallaxHeader mHeader;
    private ParallaxFooter mFooter;
    private boolean haveMore;
    private int mLoadMode;

    public ParallaxListView(Context context) {
        super(context);
        init(context);
    }

    public ParallaxListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ParallaxListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Takes the nested one-method listener declared below, not AbsListView's, and only onScroll is
     * forwarded to it.
     */
    public void setOnScrollListener(OnScrollListener onScrollListener) {
        this.onScrollListener = onScrollListener;
    }

    public void setOnParallaxListViewListener(OnParallaxListViewListener onParallaxListViewListener) {
        this.onParallaxListViewListener = onParallaxListViewListener;
        mHeader.setOnParallaxListViewListener(onParallaxListViewListener);
    }

    private void init(Context context) {
        // The list is its own AbsListView scroll listener so it can run judgeLoad on every scroll.
        super.setOnScrollListener(this);
        mHeader = new ParallaxHeader(context);
        addHeaderView(mHeader.getRootView());
        mFooter = new ParallaxFooter(context);
        haveMore = false;
        mLoadMode = LOAD_IDLE;
        setVerticalScrollBarEnabled(false);
    }

    public ImageView getParallaxImageView() {
        return mHeader.getParallaxImageView();
    }

    public void setHaveMore(boolean haveMore) {
        this.haveMore = haveMore;
        if (haveMore) {
            mFooter.autoEnable();
        } else {
            mFooter.autoDisable();
        }
    }

    public void setParallaxDrawable(Drawable drawable) {
        mHeader.setParallaxDrawable(drawable);
    }

    public void setParallaxRes(int resId) {
        mHeader.setParallaxDrawable(getResources().getDrawable(resId));
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (getFooterViewsCount() == 0) {
            addFooterView(mFooter.getRootView());
        }
        super.setAdapter(adapter);
    }

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    @Override
    protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
    }

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    @Override
    protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
        if (isTouchEvent) {
            // Pulling down past the top gives a negative deltaY, so the header grows by two thirds
            // of the pull: height 600 with deltaY -30 becomes 620. zoom ignores results at or
            // below the rest height.
            mHeader.zoom((int) (mHeader.getRootView().getHeight() - deltaY / 1.5f));
        }
        // super is not called, so the list's own over-scroll offset is never applied; only the
        // header size changes.
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                requestLayout();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // When the finger is lifted or the gesture is cancelled, the header settles, or
                // starts a refresh if stretched past 1.4 times its rest height.
                mHeader.reset();
                break;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (onScrollListener != null) {
            onScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
        judgeLoad(firstVisibleItem, visibleItemCount, totalItemCount);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (mHeader != null && mHeader.getRootView().getTop() < getPaddingTop()) {
            // When the header is partly scrolled off the top, its height is cut by the hidden part
            // and it is re-laid at top 0. For example, height 800 with top -50 and no padding
            // becomes 750. Heights below the rest height are left to normal scrolling.
            int newHeight = mHeader.getRootView().getHeight() - (getPaddingTop() - mHeader.getRootView().getTop());
            if (newHeight >= mHeader.getOriginHeight() && mHeader.zoom(newHeight)) {
                mHeader.getRootView().layout(mHeader.getRootView().getLeft(), 0, mHeader.getRootView().getRight(), newHeight);
            }
        }
    }

    private void judgeLoad(int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // The last item is visible when first + visible equals the total, for example 10 + 5 ==
        // 15. The mode is set before posting, so later scroll calls do not schedule again; onLoad
        // runs 800 ms later, and completeLoad rearms it.
        if ((firstVisibleItem + visibleItemCount == totalItemCount) && haveMore) {
            if (mLoadMode == LOAD_IDLE) {
                mLoadMode = LOAD_ING;
                getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        onParallaxListViewListener.onLoad();
                    }
                }, 800);
            }
        }
    }

    public void addParallaxHeader(View view) {
        mHeader.addParallaxHeader(view);
    }

    public void completeLoad() {
        mLoadMode = LOAD_IDLE;
    }

    public void completeRefresh() {
        // The header shrinks back 1000 ms after the call, and refresh mode returns to idle when
        // that animation ends.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                mHeader.refreshComplete();
            }
        }, 1000);
    }

    public void autoRefresh() {
        mHeader.autoRefresh();
    }

    public interface OnParallaxListViewListener {
        void onRefresh();
        void onLoad();
    }

    public interface OnScrollListener {
        void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount);
    }
}
