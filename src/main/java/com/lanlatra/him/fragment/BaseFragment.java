/*
 * Base for the app's support-library fragments. Once the view exists it captures the host
 * activity, a Handler and a progress dialog. It also offers helpers that swap, remove and pop
 * fragments through the activity's fragment manager. These fields are set only in onViewCreated,
 * so every helper here needs that call to have happened first. Subclasses supply their own view,
 * since this onCreateView only defers to Fragment's.
 */
package com.lanlatra.him.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.lanlatra.him.R;
import com.lanlatra.him.widget.base.BaseProgressDialog;

public class BaseFragment extends Fragment {

    private FragmentActivity mActivity;
    private Handler mHandler;
    private BaseProgressDialog mProgressDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Consuming every touch on the root view keeps taps from reaching the views of whatever
        // lies beneath this fragment.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        mActivity = getActivity();
        // The Handler binds to the looper of the thread running onViewCreated, which is the main
        // thread.
        mHandler = new Handler();
        mProgressDialog = BaseProgressDialog.create(mActivity);
    }

    public FragmentActivity getRootActivity() {
        return mActivity;
    }

    public Handler getHandler() {
        return mHandler;
    }

    public BaseProgressDialog getProgressDialog() {
        return mProgressDialog;
    }

    public void showProgressDialog() {
        mProgressDialog.show();
    }

    public void cancelProgressDialog() {
        mProgressDialog.cancel();
    }

    public void replaceFragment(int id, Fragment fragment) {
        // Default animations are fragment_enter on enter and fragment_pop_exit when popped, with
        // none for exit and pop-enter. The replace is always added to the back stack.
        replaceFragment(id, fragment, R.anim.fragment_enter, 0, 0,
                R.anim.fragment_pop_exit, true, true);
    }

    public void replaceFragment(int id, Fragment fragment,
                                boolean isAnimation, boolean addToBack) {
        replaceFragment(id, fragment, R.anim.fragment_enter, 0, 0,
                R.anim.fragment_pop_exit, isAnimation, addToBack);
    }

    public void replaceFragment(int id, Fragment fragment,
                                int enter, int exit, int popEnter, int popExit,
                                boolean isAnimation, boolean addToBack) {

        FragmentTransaction fragmentTransaction = mActivity.getSupportFragmentManager().beginTransaction();

        if (isAnimation) {
            fragmentTransaction.setCustomAnimations(enter, exit, popEnter, popExit);
        }
        // replace removes the fragments currently in container id before it adds the new one.
        fragmentTransaction.replace(id, fragment);
        if (addToBack) {
            // With a back stack entry, pressing back or calling popBackStack reverses this
            // replace.
            fragmentTransaction.addToBackStack(null);
        }
        // commit schedules the transaction rather than running it at once.
        fragmentTransaction.commit();
    }

    public void removeFragment(Fragment fragment) {
        mActivity.getSupportFragmentManager().beginTransaction().remove(fragment).commit();
    }

    public void popBackStack() {
        mActivity.getSupportFragmentManager().popBackStack();
    }

    /**
     * Unlike popBackStack, which is queued, this pops at once before returning.
     */
    public void popBackStackImmediate() {
        mActivity.getSupportFragmentManager().popBackStackImmediate();
    }
}
