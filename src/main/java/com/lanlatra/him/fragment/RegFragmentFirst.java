/*
 * First registration step: collects a phone number, asks the server to send a verification code to
 * it, and on success replaces itself with RegFragmentSecond in the fragment_reg container. The
 * number is shared with the next step through the host activity's intent extra "telPhone", which
 * RegFragmentSecond reads back when its view is built. The submit button appears only while the
 * field holds text, and the keyboard's Go action triggers it through performClick, so both paths
 * run the same checks. Analytics page and event calls record each visit and tap.
 */
package com.lanlatra.him.fragment;

import android.content.Intent;
import android.net.Uri;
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

public class RegFragmentFirst extends BaseRegFragment {

    private EditText mPhone;
    private Button mSubmit;
    private ScrollView mSubmitSV;

    /**
     * Holds the number read at submit time, so the response handler stores the value that was
     * actually sent even if the field is edited while the request runs.
     */
    private String mPhoneStr;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_reg_first, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
    }

    private void initView(View view) {
        mPhone = (EditText) view.findViewById(R.id.reg_phone);
        mSubmitSV = (ScrollView) view.findViewById(R.id.reg_phone_submit_sv);
        mSubmit = (Button) view.findViewById(R.id.reg_phone_submit);
        mPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the field scrolls the surrounding ScrollView to its bottom.
                mSubmitSV.fullScroll(View.FOCUS_DOWN);
            }
        });
        mPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Empty input hides the button with GONE rather than disabling it, which also
                // turns off the Go shortcut below, since that checks visibility.
                if (s.length() > 0) {
                    mSubmit.setVisibility(View.VISIBLE);
                } else {
                    mSubmit.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        mPhone.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returns true for every action id, so the editor's default handling never runs,
                // even for actions other than Go.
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
                MMobclickAgent.onEvent(getRootActivity(), "register_next1");
                mPhoneStr = mPhone.getText().toString();
                // Only the length is checked: any 11-character text passes, while a 10- or
                // 12-character one shows the format error and sends no request.
                if (mPhoneStr.length() != 11) {
                    BaseToast.showShortToast(getActivity(), R.string.error_format_phone_num);
                } else {
                    showProgressDialog();
                    // The number is also written to the intent here, before the request is made,
                    // so the extra holds the submitted number even before a response arrives.
                    getRootActivity().getIntent().putExtra("telPhone", mPhoneStr);
                    new RegChanger().getAuthCode(mPhoneStr, getAuthCodeHandler());
                }
            }
        });
        view.findViewById(R.id.reg_phone_protocol).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MMobclickAgent.onEvent(getRootActivity(), "register_terms");
                openProtocol();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        MMobclickAgent.onPageStart("RegPhoneFragment");
        // Each resume moves focus to the phone field and opens the soft keyboard for it.
        mPhone.requestFocus();
        KeyboardUtils.showSoftInput(getRootActivity(), mPhone);
    }

    @Override
    public void onPause() {
        super.onPause();
        MMobclickAgent.onPageEnd("RegPhoneFragment");
        mPhone.clearFocus();
    }

    /**
     * Opens the page with an ACTION_VIEW intent, so another app such as a browser shows it;
     * startActivity throws ActivityNotFoundException if no app can handle it.
     */
    private void openProtocol() {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.app.example/user_protocol.html")));
    }

    private JHResponseHandler getAuthCodeHandler() {
        return new JHResponseHandler(this) {
            @Override
            public void onSuccess(JSONObject response) {
                super.onSuccess(response);
                cancelProgressDialog();
                // Writes the submitted number again just before RegFragmentSecond is created,
                // because that fragment reads the extra while building its view.
                getRootActivity().getIntent().putExtra("telPhone", mPhoneStr);
                getRootActivity().replaceFragment(R.id.fragment_reg, new RegFragmentSecond());
            }


            @Override
            public void onFailure(JSONObject errorResponse) {
                super.onFailure(errorResponse);
                cancelProgressDialog();
            }
        };
    }

}
