/*
 * Keeps a typed reference to the hosting RegActivity, taken once the view exists, so each
 * registration step can call it without casting.
 */
package com.lanlatra.him.fragment;

import android.os.Bundle;
import android.view.View;

import com.lanlatra.him.activity.RegActivity;

/**
 * Registration screens use this base to reach their host as a RegActivity, whose
 * replaceFragment moves to the next step.
 */
public class BaseRegFragment extends BaseFragment {

    private RegActivity mActivity;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The cast throws if this fragment is hosted by any other activity.
        mActivity = (RegActivity) getActivity();
    }

    /**
     * Returns null if called before onViewCreated has run.
     */
    @Override
    public RegActivity getRootActivity() {
        return mActivity;
    }
}
