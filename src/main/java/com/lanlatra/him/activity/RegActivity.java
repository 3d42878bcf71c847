/*
 * Shows the registration screen: onCreate lays out activity_reg and puts RegFragmentFirst into
 * fragment_reg, and onResume and onPause report to MMobclickAgent.
 */
package com.lanlatra.him.activity;

import android.os.Bundle;

import com.lanlatra.him.R;
import com.lanlatra.him.fragment.RegFragmentFirst;
import com.lanlatra.him.wrapper.MMobclickAgent;

public class RegActivity extends BaseActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reg);
        addMainFragment();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        MMobclickAgent.onResume(this);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        MMobclickAgent.onPause(this);
    }

    public void addMainFragment()
    {
        replaceFragment(R.id.fragment_reg, new RegFragmentFirst(), false, false);
    }
}
