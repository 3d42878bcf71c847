/*
 * Runs the first step of a password reset: the phone field is prefilled from the "phone" argument,
 * and the submit button is visible only while the field has text. Submit accepts exactly 11
 * characters, stores the number in the host activity's intent and requests an auth code through
 * LoginChanger. On success the fragment_login container switches to ResetFragmentSecond; on
 * failure the user stays on this step. The soft keyboard is shown on resume and hidden on pause.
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

public class ResetFragmentFirst extends BaseLoginFragment {

    private EditText mPhone;
    private Button mSubmit;
    private ScrollView mSubmitSV;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_reset_second, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mPhone = (EditText) view.findViewById(R.id.login_telPhone);
        mSubmitSV = (ScrollView) view.findViewById(R.id.login_phone_submit_sv);
        mSubmit = (Button) view.findViewById(R.id.login_phone_submit);

        // The arguments must hold a non-null "phone" string, because its length is read directly;
        // an empty value leaves the button hidden.
        String phone = getArguments().getString("phone");
        mPhone.setText(phone);
        if (phone.length() > 0) {
            mSubmit.setVisibility(View.VISIBLE);
        }

        mPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSubmitSV.fullScroll(ScrollView.FOCUS_DOWN);
            }
        });
        mPhone.addTextChangedListener(
                new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // Keeps the button's visibility in step with the field: any text shows it,
                        // an empty field hides it.
                        if (s.length() > 0) {
                            mSubmit.setVisibility(View.VISIBLE);
                        }
                        else {
                            mSubmit.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                }
        );
        // The GO action submits only while the button is visible; returning true consumes every
        // editor action, GO or not.
        mPhone.setOnEditorActionListener(
                new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                        if (actionId == EditorInfo.IME_ACTION_GO && mSubmit.getVisibility() == View.VISIBLE) {
                            mSubmit.performClick();
                        }
                        return true;
                    }
                }
        );

        mSubmit.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MMobclickAgent.onEvent(getRootActivity(), "forget_next1");
                        String telPhone = mPhone.getText().toString();
                        // Only the length is checked, so any 11 characters pass; 10 or 12
                        // characters show the phone-format toast.
                        if (telPhone.length() != 11) {
                            BaseToast.showShortToast(getRootActivity(), R.string.error_format_phone_num);
                        }
                        else {
                            showProgressDialog();
                            // Stored on the host activity's intent under "login_telPhone", where
                            // it outlives this fragment when it is replaced.
                            getRootActivity().getIntent().putExtra("login_telPhone", telPhone);
                            LoginChanger.getInstance().getAuthCode(telPhone, getAuthCodeHandler());
                        }
                    }
                }
        );
    }

    @Override
    public void onResume() {
        super.onResume();
        MMobclickAgent.onPageStart("LoginPhoneFragment");
        // Focuses the phone field and opens the keyboard each time the page returns; onPause
        // undoes both.
        mPhone.requestFocus();
        KeyboardUtils.showSoftInput(getRootActivity(), mPhone);
    }

    @Override
    public void onPause() {
        super.onPause();
        MMobclickAgent.onPageEnd("LoginPhoneFragment");
        mPhone.clearFocus();
        KeyboardUtils.hideSoftInput(getRootActivity(), mPhone);
    }

    private JHResponseHandler getAuthCodeHandler() {
        return new JHResponseHandler(ResetFragmentFirst.this) {

            @Override
            public void onSuccess(JSONObject response) {
                super.onSuccess(response);

                // The progress dialog is closed before the next step replaces this fragment.
                cancelProgressDialog();
                replaceFragment(R.id.fragment_login, new ResetFragmentSecond());
            }

            @Override
            public void onFailure(JSONObject errorResponse) {
                super.onFailure(errorResponse);
                // Failure only closes the progress dialog, leaving the entered number in place for
                // another try.
                cancelProgressDialog();
            }
        };
    }
}
