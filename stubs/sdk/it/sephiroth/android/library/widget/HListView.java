package it.sephiroth.android.library.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * Stand-in for it.sephiroth.android.library.widget.HListView (not served): a horizontal, scrolling
 * row holding one view per adapter item, rebuilt whenever the adapter's data changes. Each item's
 * current view is handed back to the adapter as its convertView.
 */
public class HListView extends HorizontalScrollView {

    private final LinearLayout mItems;
    private ListAdapter mAdapter;
    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            fill();
        }

        @Override
        public void onInvalidated() {
            fill();
        }
    };

    public HListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mItems = new LinearLayout(context);
        mItems.setOrientation(LinearLayout.HORIZONTAL);
        addView(mItems);
    }

    public void setAdapter(ListAdapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mObserver);
        }
        mAdapter = adapter;
        mAdapter.registerDataSetObserver(mObserver);
        fill();
    }

    /**
     * Builds and keeps a view for every item at once, unlike the library's HListView, which
     * recycles views for the visible items only.
     */
    private void fill() {
        int count = mAdapter.getCount();
        for (int i = 0; i < count; i++) {
            View old = mItems.getChildAt(i);
            View view = mAdapter.getView(i, old, mItems);
            if (view != old) {
                if (old != null) {
                    mItems.removeViewAt(i);
                }
                mItems.addView(view, i);
            }
        }
        if (mItems.getChildCount() > count) {
            mItems.removeViews(count, mItems.getChildCount() - count);
        }
    }
}
