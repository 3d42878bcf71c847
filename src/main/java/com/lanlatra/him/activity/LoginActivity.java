/*
 * Shows the login layout, fills its fragment_login container with a LoginFragment, and passes each
 * resume and pause on to MMobclickAgent.
 */
package com.lanlatra.him.activity;

import android.os.Bundle;

import com.lanlatra.him.R;
import com.lanlatra.him.fragment.LoginFragment;
import com.lanlatra.him.wrapper.MMobclickAgent;

/**
 * Login host that opens on LoginFragment. The reset fragments replace it in the same container.
 */
public class LoginActivity extends BaseActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Must come after setContentView so that the fragment_login container is already in the
        // view tree. It runs on every onCreate, whether savedInstanceState is null or not.
        replaceFragment(R.id.fragment_login, new LoginFragment(), false, false);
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
}
