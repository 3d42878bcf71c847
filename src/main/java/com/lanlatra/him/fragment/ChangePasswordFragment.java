/*
 * Settings screen for changing the password. It checks both fields for length locally, then sends
 * the old password, the new password and the user's token through SettingsChanger with a
 * JHResponseHandler. A progress dialog covers the request, and the handler closes it on either
 * outcome. Only on success does it also show a confirmation toast and pop this screen. Tapping
 * either field scrolls the form down, and the keyboard is shown on resume and hidden on pause.
 */
package com.lanlatra.him.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;

import com.lanlatra.him.BaseApplication;
import com.lanlatra.him.R;
import com.lanlatra.him.net.changer.SettingsChanger;
import com.lanlatra.him.utils.KeyboardUtils;
import com.lanlatra.him.widget.base.BaseToast;
import com.lanlatra.him.wrapper.JHResponseHandler;
import com.lanlatra.him.wrapper.MMobclickAgent;

import org.json.JSONObject;

public class ChangePasswordFragment extends BaseSettingsFragment {

    private EditText mOldPassword;
    private EditText mNewPassword;
    private ScrollView mSubmitSV;

    /**
     * Both minimums are 6 characters, so a 5-character entry such as abc12 is rejected and abc123
     * passes.
     */
    private final int OLD_PWD_LEN_MIN = 6;
    private final int NEW_PWD_LEN_MIN = 6;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_change_password, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mOldPassword = (EditText) view.findViewById(R.id.settings_old_password);
        mNewPassword = (EditText) view.findViewById(R.id.settings_new_password);
        mSubmitSV = (ScrollView) view.findViewById(R.id.settings_password_submit_sv);
        ImageView back = (ImageView) view.findViewById(R.id.settings_password_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getRootActivity().getSupportFragmentManager().popBackStack();
            }
        });

        mOldPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSubmitSV.fullScroll(View.FOCUS_DOWN);
            }
        });
        mNewPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSubmitSV.fullScroll(View.FOCUS_DOWN);
            }
        });

        Button submit = (Button) view.findViewById(R.id.settings_password_submit);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MMobclickAgent.onEvent(getRootActivity(), "setting_password_save");

                String oldPassword = mOldPassword.getText().toString();
                // The fields are checked in order, old first. Each failure shows the same format
                // toast and sends nothing.
                if (oldPassword.length() < OLD_PWD_LEN_MIN) {
                    BaseToast.showShortToast(getActivity(),
                            R.string.error_format_password);
                    return;
                }
                String newPassword = mNewPassword.getText().toString();
                if (newPassword.length() < NEW_PWD_LEN_MIN) {
                    BaseToast.showShortToast(getActivity(),
                            R.string.error_format_password);
                    return;
                }

                // The token is read from the current user at submit time, so BaseApplication.mUser
                // must be set.
                String token = BaseApplication.mUser.getToken();
                // Shown before the request so that it stays visible until the handler cancels it.
                getProgressDialog().show();
                // The result is reported to the handler built below.
                SettingsChanger.getInstance().changePassword(
                        oldPassword, newPassword, token, getChangePasswordHandler());
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        MMobclickAgent.onPageStart("ChangePasswordFragment");
        // The old-password field gets focus first, matching the order of the checks on submit.
        mOldPassword.requestFocus();
        KeyboardUtils.showSoftInput(getRootActivity(), mOldPassword);
    }

    @Override
    public void onPause() {
        super.onPause();
        MMobclickAgent.onPageEnd("ChangePasswordFragment");
        KeyboardUtils.hideSoftInputForce(mNewPassword);
    }

    /**
     * Builds a fresh handler for each submit, bound to this fragment. Both callbacks call super
     * first, then close the dialog.
     */
    private JHResponseHandler getChangePasswordHandler() {
        return new JHResponseHandler(this) {
            @Override
            public void onSuccess(JSONObject response) {
                super.onSuccess(response);
                cancelProgressDialog();

                BaseToast.showShortToast(getActivity(),
                        R.string.change_password_success);

                // Returns to the previous settings screen only after success is reported.
                popBackStack();
            }

            @Override
            public void onFailure(JSONObject errorResponse) {
                super.onFailure(errorResponse);
                // The screen stays open with both fields as typed; only the dialog is closed here.
                cancelProgressDialog();
            }
        };
    }
}
