/*
 * Second step of a password reset: the user enters the code sent to the phone number from the host
 * activity's intent and a new password, then both go to LoginChanger.resetPassword. The submit
 * button shows only while both fields hold text, and the keyboard's Go action clicks it when it is
 * visible. A self-reposting runnable on the fragment's handler counts the resend link down from 60
 * and keeps it unclickable until it reaches zero. The countdown starts on the first view build
 * after onCreate and on every resend tap, and onDestroyView removes it. A successful reset pops
 * the back stack twice.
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
import com.lanlatra.him.net.changer.LoginChanger;
import com.lanlatra.him.utils.KeyboardUtils;
import com.lanlatra.him.widget.base.BaseToast;
import com.lanlatra.him.wrapper.JHResponseHandler;
import com.lanlatra.him.wrapper.MMobclickAgent;

import org.json.JSONObject;

/**
 *
 * 填写验证码的界面
 * 重置密码
 */
public class ResetFragmentSecond extends BaseLoginFragment {

    private TextView mResend;
    private EditText mAuthCode;
    private EditText mPassword;
    private Button mSubmit;
    /**
     * Seconds left before resend is allowed. mResetResend shows this value and then decrements it
     * once per second, so starting from 60 it shows 60 down to 1 and re-enables the link on the
     * tick after it reaches 0.
     */
    private int mRemainSecond;
    private ScrollView mSubmitSV;
    /**
     * True from onCreate until the first onViewCreated starts the countdown, so a view rebuilt
     * later on the same instance does not restart it.
     */
    private boolean mIsFresh;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mIsFresh = true;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_reset_frist,
                                container, false);
    }

    /**
     * 初始化 验证码输入，密码输入
     *
     * 添加发送验证码
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final TextView phoneNumTxt = (TextView) view.findViewById(R.id.login_phoneNum_txt);
        mAuthCode = (EditText) view.findViewById(R.id.login_reset_authCode);
        mPassword = (EditText) view.findViewById(R.id.login_new_pwd);
        mResend = (TextView) view.findViewById(R.id.resend_auth_code);
        mSubmitSV = (ScrollView) view.findViewById(R.id.login_password_submit_sv);
        mSubmit = (Button) view.findViewById(R.id.login_password_submit);

        // The phone number comes from the host activity's intent, not from fragment arguments, and
        // both the submit and resend requests below reuse it.
        final String phone = getRootActivity().getIntent().
                getStringExtra("login_telPhone");
        phoneNumTxt.setText(String.format(getString(R.string.send_auth_code),
                phone));

        /**
         * 当点击验证码输入栏时，滚动到底部
         */
        mAuthCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSubmitSV.fullScroll(ScrollView.FOCUS_DOWN);
            }
        });
        mAuthCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each watcher checks its own new text and the other field's current text, so the
                // button stays hidden until both fields are non-empty, whichever one is typed
                // last.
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

        /**
         * 当点击新密码输入栏时，滚动到底部
         */
        mPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSubmitSV.fullScroll(ScrollView.FOCUS_DOWN);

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
                // Only the Go action triggers submit, and only when the button is showing, so
                // empty fields cannot be sent from the keyboard. Returning true consumes every
                // editor action, including actions other than Go.
                if (actionId == EditorInfo.IME_ACTION_GO) {
                    if (mSubmit.getVisibility() == View.VISIBLE) {
                        mSubmit.performClick();
                    }
                }
                return true;
            }
        });

        /**
         * 重新设置密码的时候把用户的手机号传过去
         */
        mSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MMobclickAgent.onEvent(getRootActivity(), "forget_confirm");
                String authCode = mAuthCode.getText().toString();
                String pwd = mPassword.getText().toString();
                // Minimum lengths are checked here: a 4-character code or a 5-character password
                // shows a toast and sends nothing, while code 12345 with password 123456 passes
                // both checks.
                if (authCode.length() < 5) {
                    BaseToast.showShortToast(getRootActivity(), R.string.error_format_auth_code);
                } else if (pwd.length() < 6) {
                    BaseToast.showShortToast(getRootActivity(), R.string.error_format_password);
                } else {
                    // Either callback of the reset handler dismisses this dialog.
                    getProgressDialog().show();
                    LoginChanger.getInstance()
                                .resetPassword(phone, authCode, pwd,
                                               getResetPasswordHandler());
                }
            }
        });

        /**
         * 重新发送验证码
         */
        mResend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MMobclickAgent.onEvent(getRootActivity(), "forget_resend");
                // Asks for a new code with a plain handler and restarts the 60-second countdown,
                // whatever the result. Disabling clicks first keeps a second tap from posting
                // another runnable chain that would tick twice as fast.
                LoginChanger.getInstance().getAuthCode(phone,
                        new JHResponseHandler(ResetFragmentSecond.this));
                mRemainSecond = 60;
                mResend.setClickable(false);
                getHandler().post(ResetFragmentSecond.this.mResetResend);
            }
        });
        // Starts the countdown without sending a request.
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
        MMobclickAgent.onPageStart("LoginPasswordFragment");
        // Focus and the soft keyboard are applied 200 ms after resume through the handler rather
        // than synchronously.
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
        MMobclickAgent.onPageEnd("LoginPasswordFragment");
        mPassword.clearFocus();
    }

    private void resendAuthRemain(int second) {
        mResend.setText(String.format(getString(R.string.resend_auth_remain),
                                      second));
    }

    /**
     * Runs on getHandler(). Each tick with seconds left shows the current value, decrements it and
     * reposts itself one second later. At zero it restores the resend text and makes the link
     * clickable, which ends the chain.
     */
    private Runnable mResetResend = new Runnable() {
        @Override
        public void run() {
            if (mRemainSecond != 0) {
                resendAuthRemain(mRemainSecond--);
                getHandler().postDelayed(this, 1000);
            } else {
                mResend.setText(getString(R.string.resend_auth_code));
                mResend.setClickable(true);
            }
        }
    };

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removes any pending tick so the runnable does not touch the destroyed view's text.
        getHandler().removeCallbacks(mResetResend);
    }

    private JHResponseHandler getResetPasswordHandler() {
        return new JHResponseHandler(this) {
            @Override
            public void onSuccess(JSONObject response) {
                super.onSuccess(response);
                cancelProgressDialog();
                BaseToast.showShortToast(getRootActivity(), R.string.change_password_success);
                // Called twice to unwind two back stack entries at once, after super.onSuccess has
                // seen the response and the toast has been queued.
                popBackStackImmediate();
                popBackStackImmediate();
            }
            @Override
            public void onFailure(JSONObject errorResponse) {
                super.onFailure(errorResponse);
                // On failure only the dialog is closed; both fields keep their text, so the user
                // can submit again.
                cancelProgressDialog();
            }
        };
    }
}
