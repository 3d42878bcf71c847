/*
 * Keeps a typed reference to the hosting LoginActivity, taken once the view exists, so login
 * screens can call its methods without casting.
 */
package com.lanlatra.him.fragment;

import android.os.Bundle;
import android.view.View;

import com.lanlatra.him.activity.LoginActivity;

/**
 * Login screens use this base to reach their host as a LoginActivity.
 */
public class BaseLoginFragment extends BaseFragment {

    /**
     * Null until onViewCreated runs, so getRootActivity returns null before then.
     */
    private LoginActivity mActivity;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The cast throws if this fragment is hosted by any other activity.
        mActivity = (LoginActivity) getActivity();
    }

    @Override
    public LoginActivity getRootActivity() {
        return mActivity;
    }
}
