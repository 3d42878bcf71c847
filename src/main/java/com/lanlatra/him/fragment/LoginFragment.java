/*
 * Handles login by phone number and password. The submit button is shown only while both fields
 * are non-empty, and the keyboard GO action clicks it. On submit the input is checked locally, a
 * User is built with the push device token and sent through LoginChanger. On success the response
 * goes to LoginChanger.login, PagerActivity is opened, the hosting activity is finished and
 * LOGIN_FINISH is posted on the EventBus.
 */
package com.lanlatra.him.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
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

import com.lanlatra.him.BaseApplication;
import com.lanlatra.him.R;
import com.lanlatra.him.activity.PagerActivity;
import com.lanlatra.him.dao.User;
import com.lanlatra.him.event.UiEvent;
import com.lanlatra.him.net.changer.LoginChanger;
import com.lanlatra.him.utils.KeyboardUtils;
import com.lanlatra.him.widget.base.BaseToast;
import com.lanlatra.him.wrapper.JHResponseHandler;
import com.lanlatra.him.wrapper.MMobclickAgent;
import com.umeng.message.PushAgent;

import de.greenrobot.event.EventBus;

import org.json.JSONObject;

/**
 * 登录
 */
public class LoginFragment extends BaseLoginFragment {

    private EditText mPhone;
    private EditText mPassword;
    /**
     * Scroll view around the submit area; a click on either field scrolls it to the bottom.
     */
    private ScrollView mSubmitSV;
    private Button mSubmit;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_login, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mPhone = (EditText) view.findViewById(R.id.login_telPhone);
        mPassword = (EditText) view.findViewById(R.id.login_password);
        mSubmitSV = (ScrollView) view.findViewById(R.id.login_submit_sv);
        mSubmit = (Button) view.findViewById(R.id.login_submit);
        mPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSubmitSV.fullScroll(ScrollView.FOCUS_DOWN);
            }
        });
        mPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // s is this field's new text; the other field is read directly, and the button
                // shows only when both are non-empty.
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
                mSubmitSV.fullScroll(ScrollView.FOCUS_DOWN);
            }
        });
        mPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Same rule as the phone watcher, with the fields' roles swapped.
                if (s.length() > 0 && mPhone.getText().toString().length() > 0) {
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
                if (actionId == EditorInfo.IME_ACTION_GO) {
                    // GO submits only while the button is visible, i.e. both fields hold text.
                    if (mSubmit.getVisibility() == View.VISIBLE) {
                        mSubmit.performClick();
                    }
                }
                // Every editor action is reported as handled, including those other than GO.
                return true;
            }
        });

        TextView forget = (TextView) view.findViewById(R.id.login_forget);
        forget.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MMobclickAgent.onEvent(getRootActivity(), "login_forget_psd");
                ResetFragmentFirst resetFragmentFirst = new ResetFragmentFirst();
                Bundle args = new Bundle();
                // Passes the typed phone number, possibly empty, to the reset screen under
                // "phone".
                args.putString("phone", mPhone.getText().toString());
                resetFragmentFirst.setArguments(args);
                replaceFragment(R.id.fragment_login, resetFragmentFirst);
            }
        });

        mSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MMobclickAgent.onEvent(getRootActivity(), "login_confirm");
                final String telPhone = mPhone.getText().toString();
                final String password = mPassword.getText().toString();
                // If no device token is known yet, it is taken from PushAgent's registration id
                // before the User is built.
                if (TextUtils.isEmpty(BaseApplication.mDeviceToken)) {
                    BaseApplication.mDeviceToken = PushAgent.getInstance(getRootActivity()).getRegistrationId();
                }
                // The phone must be exactly 11 characters (a 10-character entry is rejected) and
                // the password at least 6 (e.g. 5 characters is rejected); only then is a request
                // sent.
                if (telPhone.length() != 11) {
                    BaseToast.showShortToast(getRootActivity(), R.string.error_format_phone_num);
                } else if (password.length() < 6) {
                    BaseToast.showShortToast(getRootActivity(), R.string.error_format_password);
                } else {
                    // The dialog is shown before the request and cancelled in both the success and
                    // failure callbacks.
                    getProgressDialog().show();
                    User user = new User();
                    user.setTelPhone(telPhone);
                    user.setPassword(password);
                    user.setLoginMode("byPhone");
                    user.setDeviceToken(BaseApplication.mDeviceToken);
                    user.setDevice("Android");
                    LoginChanger.getInstance().requestLogin(user, new JHResponseHandler(this) {
                        @Override
                        public void onSuccess(JSONObject response) {
                            super.onSuccess(response);
                            cancelProgressDialog();
                            loginSuccess(response);
                        }

                        @Override
                        public void onFailure(JSONObject errorResponse) {
                            super.onFailure(errorResponse);
                            cancelProgressDialog();
                        }
                    });
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        MMobclickAgent.onPageStart("LoginFragment");
        // Each resume focuses the phone field and opens the keyboard; onPause hides the keyboard
        // again.
        mPhone.requestFocus();
        KeyboardUtils.showSoftInput(getRootActivity(), mPhone);
    }

    @Override
    public void onPause() {
        super.onPause();
        MMobclickAgent.onPageEnd("LoginFragment");
        KeyboardUtils.hideSoftInput(getRootActivity(), mPhone);
    }

    /**
     * 登录成功
     *
     * @param jsonObject
     */
    private void loginSuccess(JSONObject jsonObject) {
        // The response goes to LoginChanger.login before PagerActivity starts. The current
        // activity is then finished and LOGIN_FINISH is posted to other subscribers.
        LoginChanger.getInstance().login(jsonObject);
        Intent intent = new Intent(getRootActivity(), PagerActivity.class);
        getRootActivity().startActivity(intent);
        getRootActivity().finish();
        EventBus.getDefault().post(new UiEvent(UiEvent.LOGIN_FINISH));
    }
}
