/*
 * Drives pull-to-refresh and load-more from its own onTouchEvent, onScroll and computeScroll. A
 * drag at the top grows the header's visible height, and a drag past the end grows the footer's
 * bottom margin; release decides whether to start a refresh or a load. One Scroller then animates
 * the header or the footer back, and computeScroll applies it frame by frame. mRefreshing and
 * mLoading keep each request from starting twice until the owner calls stopRefresh or
 * stopLoadMore. setXListViewListener has to come before any refresh or load, since those call the
 * listener directly.
 */
package com.lanlatra.him.widget.refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Scroller;

import com.lanlatra.him.R;

/**
 * A list with pull-to-refresh at the top and load-more at the end, the latter either by pulling
 * up past the end or, with auto-load on, as soon as the end shows. The header and footer are
 * the ones MessageListView uses. The listener hears onRefresh and onLoadMore; the owner ends
 * each with stopRefresh and stopLoadMore.
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

    /**
     * The finger moves this many pixels for each pixel of header height or footer margin: a 90 px
     * drag adds 50 px.
     */
    private final static float OFFSET_RATIO = 1.8f;
    /**
     * Scroll-back duration in milliseconds.
     */
    private final static int SCROLL_DURATION = 400;
    /**
     * Footer margin, in pixels, past which a release loads more.
     */
    private final static int PULL_LOAD_DELTA = 50;

    /**
     * -1 means no drag start is known yet.
     */
    private float mLastY = -1;
    private Scroller mScroller;
    /**
     * True while the Scroller animates the header height; false while it animates the footer
     * margin.
     */
    private boolean mScrollBackHeader;
    private IXListViewListener mListener;
    private MessageHeader mHeader;
    private MessageFooter mFooter;
    /**
     * Full header height, also the threshold past which a release refreshes.
     */
    private int mHeaderHeight;
    /**
     * The count from the last onScroll, header and footer included, so its last index is the
     * footer's row.
     */
    private int mTotalItemCount;
    private boolean mRefreshing;
    private boolean mLoading;
    private boolean mPullLoadEnable;
    private boolean mAutoLoadEnable = true;

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScroller = new Scroller(context, new DecelerateInterpolator());
        // The list listens to its own scrolling. setOnScrollListener is not overridden, so an
        // outside call would replace this and stop both auto-load and the item count updates.
        super.setOnScrollListener(this);
        mHeader = new MessageHeader(context);
        // The content's fixed height from its layout, known before the first layout pass, so
        // autoRefresh works from onCreate.
        mHeaderHeight = mHeader.findViewById(R.id.message_header_content).getLayoutParams().height;
        addHeaderView(mHeader);
        mFooter = new MessageFooter(context);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // The footer is added once, before super.setAdapter, even when the adapter is set again.
        if (getFooterViewsCount() == 0) {
            addFooterView(mFooter);
        }
        super.setAdapter(adapter);
    }

    public void setXListViewListener(IXListViewListener listener) {
        mListener = listener;
    }

    /**
     * Shows or hides the load-more footer and turns loading more on or off.
     */
    public void setPullLoadEnable(boolean enable) {
        mPullLoadEnable = enable;
        if (enable) {
            // Enabling restores the pull hint that hide removed.
            mFooter.setState(0);
        } else {
            mFooter.hide();
        }
    }

    /**
     * With auto-load on (the default), reaching the end loads more without a pull.
     */
    public void setAutoLoadEnable(boolean enable) {
        mAutoLoadEnable = enable;
    }

    /**
     * Opens the header and refreshes as if the user had pulled.
     */
    public void autoRefresh() {
        // The full height is set before startRefresh, so the header is open when state 2 shows its
        // spinner.
        mHeader.setVisibleHeight(mHeaderHeight);
        startRefresh();
    }

    public void stopRefresh() {
        // Calling this when no refresh is running does nothing.
        if (mRefreshing) {
            mRefreshing = false;
            mHeader.setState(0);
            // mRefreshing is already false here, so the header scrolls back to 0.
            resetHeaderHeight();
        }
    }

    public void stopLoadMore() {
        if (mLoading) {
            mLoading = false;
            // A footer that setPullLoadEnable(false) has hidden stays hidden.
            if (mPullLoadEnable) {
                mFooter.setState(0);
            }
        }
    }

    private void startRefresh() {
        mRefreshing = true;
        mHeader.setState(2);
        mListener.onRefresh();
    }

    private void startLoadMore() {
        mLoading = true;
        mFooter.setState(2);
        mListener.onLoadMore();
    }

    private void resetHeaderHeight() {
        int height = mHeader.getVisibleHeight();
        // While refreshing, a header pulled past full height settles at full height; a partly
        // shown one stays as it is. Otherwise it closes.
        if (height == 0 || (mRefreshing && height <= mHeaderHeight)) {
            return;
        }
        int finalHeight = mRefreshing ? mHeaderHeight : 0;
        mScrollBackHeader = true;
        // The Scroller's y value stands for the header height; computeScroll copies it into the
        // header.
        mScroller.startScroll(0, height, 0, finalHeight - height, SCROLL_DURATION);
        invalidate();
    }

    private void resetFooterHeight() {
        int bottomMargin = mFooter.getBottomMargin();
        if (bottomMargin > 0) {
            // The Scroller is shared, so this replaces any header animation still running.
            mScrollBackHeader = false;
            mScroller.startScroll(0, bottomMargin, 0, -bottomMargin, SCROLL_DURATION);
            invalidate();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // A row that took the down event leaves no start point, so the first move sets it.
        if (mLastY == -1) {
            mLastY = ev.getRawY();
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                float deltaY = ev.getRawY() - mLastY;
                mLastY = ev.getRawY();
                // Either the header is already open or the finger moves down while the top row
                // shows.
                if (getFirstVisiblePosition() == 0 && (mHeader.getVisibleHeight() > 0 || deltaY > 0)) {
                    // The header follows the finger at a slower rate.
                    mHeader.setVisibleHeight(mHeader.getVisibleHeight() + (int) (deltaY / OFFSET_RATIO));
                    if (!mRefreshing) {
                        // The release hint shows only past full height; during a refresh the state
                        // stays 2.
                        mHeader.setState(mHeader.getVisibleHeight() > mHeaderHeight ? 1 : 0);
                    }
                    // This keeps the list pinned at its first row while the header grows.
                    setSelection(0);
                } else if (getLastVisiblePosition() == mTotalItemCount - 1 && mPullLoadEnable && !mLoading
                        && (mFooter.getBottomMargin() > 0 || deltaY < 0)) {
                    // Moving the finger up gives a negative deltaY, so the margin grows: a 90 px
                    // drag up adds 50 px.
                    mFooter.setBottomMargin(mFooter.getBottomMargin() - (int) (deltaY / OFFSET_RATIO));
                    // A margin over 50 px shows the release hint.
                    mFooter.setState(mFooter.getBottomMargin() > PULL_LOAD_DELTA ? 1 : 0);
                }
                break;
            default:
                // Up and cancel end the drag.
                mLastY = -1;
                if (getFirstVisiblePosition() == 0) {
                    // startRefresh runs before resetHeaderHeight so that mRefreshing is already
                    // true and a header pulled past full height settles at full height instead of
                    // closing.
                    if (!mRefreshing && mHeader.getVisibleHeight() > mHeaderHeight) {
                        startRefresh();
                    }
                    resetHeaderHeight();
                }
                // Not an else: a short list shows its first and last rows at once.
                if (getLastVisiblePosition() == mTotalItemCount - 1) {
                    // Only a pull past the threshold loads; the footer scrolls back either way.
                    if (mPullLoadEnable && !mLoading && mFooter.getBottomMargin() > PULL_LOAD_DELTA) {
                        startLoadMore();
                    }
                    resetFooterHeight();
                }
                break;
        }
        // Every event still reaches ListView, so normal scrolling and clicks keep working
        // alongside the pull handling.
        return super.onTouchEvent(ev);
    }

    @Override
    public void computeScroll() {
        // While the Scroller runs, each frame sets the header height or footer margin and posts
        // another invalidate, until the animation ends.
        if (mScroller.computeScrollOffset()) {
            if (mScrollBackHeader) {
                mHeader.setVisibleHeight(mScroller.getCurrY());
            } else {
                mFooter.setBottomMargin(mScroller.getCurrY());
            }
            postInvalidate();
        }
        super.computeScroll();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // The count includes the header and the footer.
        mTotalItemCount = totalItemCount;
        // The end shows when the visible rows reach the total: a first row of 5 with 6 visible
        // gives 11, the total. !mLoading keeps repeated onScroll calls at the end from starting a
        // second load.
        if (mAutoLoadEnable && mPullLoadEnable && !mLoading && !mRefreshing
                && firstVisibleItem + visibleItemCount == totalItemCount) {
            startLoadMore();
        }
    }

    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }
}
