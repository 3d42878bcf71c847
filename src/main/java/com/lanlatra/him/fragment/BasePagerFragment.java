/*
 * Keeps a typed reference to the hosting PagerActivity, taken once the view exists, so pager pages
 * and overlays can call its methods without casting.
 */
package com.lanlatra.him.fragment;

import android.os.Bundle;
import android.view.View;

import com.lanlatra.him.activity.PagerActivity;

/**
 * Pages of the main pager, and the fragments laid over it, use this base to reach their host
 * as a PagerActivity.
 */
public class BasePagerFragment extends BaseFragment {

    private PagerActivity mActivity;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The cast throws if this fragment is hosted by any other activity.
        mActivity = (PagerActivity) getActivity();
    }

    /**
     * Returns null if called before onViewCreated has run.
     */
    @Override
    public PagerActivity getRootActivity() {
        return mActivity;
    }
}
