/*
 * Narrows the root activity to SettingsActivity for settings screens, casting after BaseFragment
 * has set up its own fields. Any other host makes the cast fail.
 */
package com.lanlatra.him.fragment;

import android.os.Bundle;
import android.view.View;

import com.lanlatra.him.activity.SettingsActivity;

public class BaseSettingsFragment extends BaseFragment {

    private SettingsActivity mActivity;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mActivity = (SettingsActivity) getActivity();
    }

    @Override
    public SettingsActivity getRootActivity() {
        return mActivity;
    }
}
