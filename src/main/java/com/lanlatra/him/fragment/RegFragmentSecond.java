/*
 * Second registration step: takes the verification code and a password for the phone number passed
 * in the host activity's "telPhone" extra, and sends all three for checking. On success it
 * replaces itself with RegFragmentThird. A Runnable posted on the fragment's handler counts 60
 * seconds down on the resend label and keeps it unclickable until the count reaches zero; tapping
 * the label then requests a new code and restarts the count. The submit button shows only while
 * both fields are non-empty, and the password field's Go action reuses it. The countdown callbacks
 * are removed in onDestroyView.
 */
package com.lanlatra.him.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lanlatra.him.R;
import com.lanlatra.him.net.changer.RegChanger;
import com.lanlatra.him.utils.KeyboardUtils;
import com.lanlatra.him.widget.base.BaseToast;
import com.lanlatra.him.wrapper.JHResponseHandler;
import com.lanlatra.him.wrapper.MMobclickAgent;

import org.json.JSONObject;

public class RegFragmentSecond extends BaseRegFragment {

    private EditText mAuthCode;
    private EditText mPassword;

    private String mPhoneStr;
    private String mAuthCodeStr;
    private String mPasswordStr;

    private TextView mResend;
    /**
     * Seconds left before resending is allowed; set to 60 whenever a countdown starts, then
     * lowered by mResetResend.
     */
    private int mRemainSecond;

    private Button mSubmit;
    private ScrollView mSubmitSV;

    private RegChanger mRegChanger;

    /**
     * Guards the automatic countdown at the end of initView; init sets it to true right before
     * each initView call.
     */
    private boolean mIsFresh;

    /**
     * The label is unclickable while this runs, so a resend tap cannot start a second chain of
     * self-posts alongside the current one.
     */
    private Runnable mResetResend = new Runnable() {
        @Override
        public void run() {
            // count down once per second, then allow resending
            if (mRemainSecond != 0) {
                // Post-decrement shows the current value, then lowers it. Starting at 60, the
                // label shows 60, 59, …, 1 at one-second steps, and the run 60 seconds after the
                // first restores the resend text and makes the label clickable.
                resendAuthRemain(mRemainSecond--);
                getHandler().postDelayed(this, 1000);
            } else {
                mResend.setText(getString(R.string.resend_auth_code));
                mResend.setClickable(true);
            }
        }

        // Fills the remaining seconds into the resend_auth_remain format string.
        private void resendAuthRemain(int remain) {
            mResend.setText(String.format(getString(R.string.resend_auth_remain), remain));
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_reg_second, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        init();
        initView(view);
    }

    private void init() {
        mIsFresh = true;
        mRegChanger = new RegChanger();
    }

    private void initView(View view) {
        TextView phoneTxt = (TextView) view.findViewById(R.id.reg_phone_txt);
        mAuthCode = (EditText) view.findViewById(R.id.reg_authCode);
        mPassword = (EditText) view.findViewById(R.id.reg_password);
        mResend = (TextView) view.findViewById(R.id.reg_resend_authCode);

        mSubmitSV = (ScrollView) view.findViewById(R.id.reg_password_submit_sv);
        mSubmit = (Button) view.findViewById(R.id.reg_password_submit);

        // Reads the number that RegFragmentFirst stored; the label shows it through the
        // send_auth_code format.
        mPhoneStr = getRootActivity().getIntent().getStringExtra("telPhone");
        phoneTxt.setText(String.format(getString(R.string.send_auth_code), mPhoneStr));

        mAuthCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSubmitSV.fullScroll(View.FOCUS_DOWN);
            }
        });

        mAuthCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each watcher checks its own text plus the other field's, so the button shows
                // only when both fields are non-empty, whichever one changed last.
                if (s.length() > 0 && mPassword.getText().toString().length() > 0) {
                    mSubmit.setVisibility(View.VISIBLE);
                } else {
                    mSubmit.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });



        mPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSubmitSV.fullScroll(View.FOCUS_DOWN);
            }
        });
        mPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > 0 && mAuthCode.getText().toString().length() > 0) {
                    mSubmit.setVisibility(View.VISIBLE);
                } else {
                    mSubmit.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        mPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Go acts only while the button is visible, meaning both fields are filled; the
                // listener returns true for every action id.
                if (actionId == EditorInfo.IME_ACTION_GO) {
                    if (mSubmit.getVisibility() == View.VISIBLE) {
                        mSubmit.performClick();
                    }
                }
                return true;
            }
        });

        mSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MMobclickAgent.onEvent(getRootActivity(), "register_next2");
                mAuthCodeStr = mAuthCode.getText().toString();
                mPasswordStr = mPassword.getText().toString();
                // Length checks run in order, code first. A 4-character code reports the code
                // error even if the password is also short, while a 5-character code with a
                // 6-character password passes both.
                if (mAuthCodeStr.length() < 5) {
                    BaseToast.showShortToast(getRootActivity(), R.string.error_format_auth_code);
                } else if (mPasswordStr.length() < 6) {
                    BaseToast.showShortToast(getRootActivity(), R.string.error_format_password);
                } else {
                    getProgressDialog().show();
                    // The password is placed on the host activity's intent as "password", next to
                    // "telPhone", before the request is sent.
                    getRootActivity().getIntent().putExtra("password", mPasswordStr);
                    mRegChanger.checkAuthCode(
                            mPhoneStr,
                            mAuthCodeStr,
                            mPasswordStr,
                            getCheckAuthCodeHandler());
                }

            }
        });

        mResend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MMobclickAgent.onEvent(getRootActivity(), "register_resend");

                // The new code request uses a plain handler, so its result does not affect the
                // countdown, which restarts at 60 right after the request is sent.
                mRegChanger.getAuthCode(mPhoneStr, new JHResponseHandler(RegFragmentSecond.this));
                mRemainSecond = 60;
                mResend.setClickable(false);
                getHandler().post(mResetResend);
            }
        });

        // Starts the first countdown as soon as the view is built, since the previous step has
        // just requested a code.
        if (mIsFresh) {
            mRemainSecond = 60;
            mResend.setClickable(false);
            getHandler().post(mResetResend);
            mIsFresh = false;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MMobclickAgent.onPageStart("RegPasswordFragment");
        // Focus and keyboard are posted on the handler and applied 200 ms after resume rather than
        // at once.
        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mAuthCode.requestFocus();
                KeyboardUtils.showSoftInput(getRootActivity(), mAuthCode);
            }
        }, 200);
    }

    @Override
    public void onPause() {
        super.onPause();
        MMobclickAgent.onPageEnd("RegPasswordFragment");
        // Leaving the screen clears focus from the password field and hides the keyboard through
        // it.
        mPassword.clearFocus();
        KeyboardUtils.hideSoftInput(getRootActivity(), mPassword);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the countdown, so mResetResend no longer reposts itself or updates the label of a
        // destroyed view; a rebuilt view starts a fresh count in initView.
        getHandler().removeCallbacks(mResetResend);
    }

    private JHResponseHandler getCheckAuthCodeHandler() {
        return new JHResponseHandler(this) {
            @Override
            public void onSuccess(JSONObject response) {
                super.onSuccess(response);
                // The dialog is cancelled on both success and failure, so it closes whatever the
                // server answers.
                getProgressDialog().cancel();
                getRootActivity().replaceFragment(R.id.fragment_reg, new RegFragmentThird());
            }

            @Override
            public void onFailure(JSONObject errorResponse) {
                super.onFailure(errorResponse);
                getProgressDialog().cancel();
            }
        };
    }
}
