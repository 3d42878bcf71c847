/*
 * Extends ListView with a pull-down header and a pull-up footer, both driven from raw touch moves.
 * At the top, moves grow the header's visible height; at the bottom, they grow the footer's bottom
 * margin, in both cases at 1/1.8 of finger travel. On release, one shared Scroller animates
 * whichever view was pulled back, and computeScroll applies each step. Releasing with the header
 * taller than its measured content enters the refreshing state, which swallows all touches until
 * stopRefresh. The view listens to its own scroll events to learn the item count, then forwards
 * them to the listener given to setOnScrollListener.
 */
package com.lanlatra.him.widget.refresh;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Scroller;

import com.lanlatra.him.R;

public class MessageListView extends ListView implements AbsListView.OnScrollListener {

    /**
     * Finger travel is divided by this, so a 90 px drag changes the header or footer by 50 px.
     */
    private final static float OFFSET_RATIO = 1.8f;
    private final static int SCROLL_DURATION = 400;
    /**
     * Footer bottom margin, in pixels, that must be exceeded before showKeyboard fires.
     */
    private final static int SHOW_KEYBOARD_DELTA = 50;
    private final static int SCROLLBACK_HEADER = 0;
    private final static int SCROLLBACK_FOOTER = 1;
    /**
     * -1 means no earlier touch Y is known; onTouchEvent then takes the current event's Y, so the
     * first delta is zero.
     */
    private float mLastY = -1;
    private Scroller mScroller;
    private OnScrollListener mScrollListener;
    private OnRefreshListener mRefreshListener;
    private MessageHeader mHeaderView;
    private MessageFooter mFooterView;
    private RelativeLayout mHeaderViewContent;
    /**
     * Pull threshold. It stays 0 until the header's first layout, so until then any visible header
     * height counts as past it.
     */
    private int mHeaderViewHeight;
    private boolean enableRefresh = true;
    private int mTotalItemCount;
    private boolean isKeyboardShow;
    private boolean isRefreshing = false;
    /**
     * Chooses which view computeScroll feeds the Scroller's current Y to; it is set just before
     * each startScroll.
     */
    private int mScrollBack;

    public MessageListView(Context context) {
        super(context);
        initWithContext(context);
    }

    public MessageListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initWithContext(context);
    }

    public MessageListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initWithContext(context);
    }

    private void initWithContext(Context context) {
        mScroller = new Scroller(context, new DecelerateInterpolator());
        // Registering on super keeps this view as the ListView's scroll listener, since the
        // overridden setOnScrollListener only stores the caller's listener for forwarding.
        super.setOnScrollListener(this);
        // init header view
        mHeaderView = new MessageHeader(context);
        mHeaderViewContent = (RelativeLayout) mHeaderView.findViewById(R.id.message_header_content);
        addHeaderView(mHeaderView);

        // init footer view
        mFooterView = new MessageFooter(context);
        isKeyboardShow = false;

        // init header height
        mHeaderView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
            public void onGlobalLayout() {
                mHeaderViewHeight = mHeaderViewContent.getHeight();
                getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // The footer is added only when none exists, so setting another adapter does not add it
        // twice.
        if (getFooterViewsCount() == 0) {
            addFooterView(mFooterView);
        }
        super.setAdapter(adapter);
    }

    /**
     * enable or disable pull down refresh feature.
     *
     * @param enable
     */
    public void setPullRefreshEnable(boolean enable) {
        enableRefresh = enable;
        if (!enableRefresh) {
            mHeaderViewContent.setVisibility(View.INVISIBLE);
        } else {
            mHeaderViewContent.setVisibility(View.VISIBLE);
        }
    }

    /**
     * stop refresh, reset header view.
     */
    public void stopRefresh() {
        // Runs after 280 ms (400 - 120). The flag stays set until then, so touches keep being
        // swallowed; resetHeaderHeight, seeing the flag cleared, then animates the header all the
        // way to 0.
        if (isRefreshing) {
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    isRefreshing = false;
                    resetHeaderHeight();
                }
            }, SCROLL_DURATION - 120);
        }
    }

    private void invokeOnScrolling() {
        if (mScrollListener instanceof OnMessageScrollListener) {
            OnMessageScrollListener l = (OnMessageScrollListener) mScrollListener;
            l.onScrolling(this);
        }
    }

    private void updateHeaderHeight(float delta) {
        // Adds the damped delta to the current height, so a negative delta from an upward drag
        // shrinks it. The state is only switched while refreshing is enabled and not already
        // running.
        mHeaderView.setVisibleHeight((int) delta + mHeaderView.getVisibleHeight());
        if (enableRefresh && !isRefreshing) {
            if (mHeaderView.getVisibleHeight() > mHeaderViewHeight) {
                mHeaderView.setState(1); // ready
            } else {
                mHeaderView.setState(0); // normal
            }
        }
    }

    private void resetHeaderHeight() {
        int height = mHeaderView.getVisibleHeight();
        if (height == 0) {
            return;
        }

        // While refreshing, the header rests at its content height; if it is already at or below
        // that, nothing is animated.
        if (isRefreshing && height <= mHeaderViewHeight) {
            return;
        }

        int finalHeight = 0;
        // Example: refreshing at height 300 with threshold 200 scrolls from 300 by -100 to 200;
        // when not refreshing, it scrolls by -300 to 0.
        if (isRefreshing && height > mHeaderViewHeight) {
            finalHeight = mHeaderViewHeight;
        }
        mScrollBack = SCROLLBACK_HEADER;
        mScroller.startScroll(0, height, 0, finalHeight - height,
                SCROLL_DURATION);
        invalidate();
    }

    private void updateFooterHeight(float delta) {
        int bottomMargin = mFooterView.getBottomMargin();
        // The check reads the margin before this move's delta is added. The flag makes
        // showKeyboard fire once per pull, and resetFooterHeight clears it.
        if (!isKeyboardShow && bottomMargin > SHOW_KEYBOARD_DELTA) {
            isKeyboardShow = true;
            if (mRefreshListener != null) {
                mRefreshListener.showKeyboard();
            }
        }

        bottomMargin = mFooterView.getBottomMargin();
        mFooterView.setBottomMargin(bottomMargin + (int) delta);
    }

    private void resetFooterHeight() {
        isKeyboardShow = false;
        int bottomMargin = mFooterView.getBottomMargin();
        if (bottomMargin <= 0) {
            return;
        }

        mScrollBack = SCROLLBACK_FOOTER;
        mScroller.startScroll(0, bottomMargin, 0, -bottomMargin,
                SCROLL_DURATION);
        invalidate();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While refreshing, every touch is taken from the children and consumed below, so the list
        // can neither scroll nor be pulled.
        if (isRefreshing) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }


    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (isRefreshing) {
            return true;
        }

        if (mLastY == -1) {
            assert ev != null;
            mLastY = ev.getRawY();
        }

        assert ev != null;
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                // The header wins when the first item is visible and the header is open or the
                // drag is downward. Otherwise the footer is pulled when the last item is visible
                // and the footer is open or the drag is upward; the footer gets the negated delta,
                // so an upward drag grows its margin.
                final float deltaY = ev.getRawY() - mLastY;
                mLastY = ev.getRawY();
                if (getFirstVisiblePosition() == 0
                        && (mHeaderView.getVisibleHeight() > 0 || deltaY > 0)) {
                    updateHeaderHeight(deltaY / OFFSET_RATIO);
                    invokeOnScrolling();
                } else if (getLastVisiblePosition() == mTotalItemCount - 1
                        && (mFooterView.getBottomMargin() > 0 || deltaY < 0)) {
                    updateFooterHeight(-deltaY / OFFSET_RATIO);
                }
                break;
            // Every action other than down and move, such as up or cancel, ends the pull.
            default:
                mLastY = -1; // reset
                if (getFirstVisiblePosition() == 0) {
                    // Past the threshold at release, the view enters refreshing and calls
                    // onRefresh 280 ms later; resetHeaderHeight then settles the header to its
                    // content height instead of 0.
                    if (enableRefresh && mHeaderView.getVisibleHeight() > mHeaderViewHeight) {
                        isRefreshing = true;
                        mHeaderView.setState(2); // refreshing
                        postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (mRefreshListener != null) {
                                    mRefreshListener.onRefresh();
                                }
                            }
                        }, SCROLL_DURATION - 120);
                    }
                    resetHeaderHeight();
                } else if (getLastVisiblePosition() == mTotalItemCount - 1) {
                    resetFooterHeight();
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public void computeScroll() {
        // One Scroller serves both views. Each step writes its current Y to the header height or
        // the footer margin and invalidates again until the scroll finishes.
        if (mScroller.computeScrollOffset()) {
            if (mScrollBack == SCROLLBACK_HEADER) {
                mHeaderView.setVisibleHeight(mScroller.getCurrY());
            } else {
                mFooterView.setBottomMargin(mScroller.getCurrY());
            }
            postInvalidate();
            invokeOnScrolling();
        }
        super.computeScroll();
    }

    @Override
    public void setOnScrollListener(OnScrollListener listener) {
        mScrollListener = listener;
    }

    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (mScrollListener != null) {
            mScrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        // Saved so onTouchEvent can tell when the last item is visible.
        mTotalItemCount = totalItemCount;
        if (mScrollListener != null) {
            mScrollListener.onScroll(view, firstVisibleItem, visibleItemCount,
                    totalItemCount);
        }
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mRefreshListener = listener;
    }

    public interface OnRefreshListener {
        void onRefresh();

        void showKeyboard();
    }

    public interface OnMessageScrollListener extends OnScrollListener {
        void onScrolling(View view);
    }
}
