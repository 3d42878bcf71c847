/*
 * Settings screen for editing the user's display name, prefilled from BaseApplication.mUser. On
 * save it reports an analytics event, hands the typed text to the registered CallBack and pops
 * itself off the back stack. It writes nothing itself; saving the name is left to the CallBack.
 * onResume and onPause pair the analytics page timing with showing and hiding the keyboard.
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
import com.lanlatra.him.utils.KeyboardUtils;
import com.lanlatra.him.wrapper.MMobclickAgent;

public class ChangeNameFragment extends BaseSettingsFragment {

    private ScrollView mSV;
    private EditText mInput;
    /**
     * Must be set through setCallBack before the save button is pressed, since it is used without
     * a null check.
     */
    private CallBack mCallBack;

    public void setCallBack(CallBack callBack) {
        mCallBack = callBack;
    }

    /**
     * Receives the new name exactly as typed, untrimmed and possibly empty.
     */
    public interface CallBack {
        void valueAlready(String value);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_change_name, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mSV = (ScrollView) view.findViewById(R.id.data_input_sv);
        mInput = (EditText) view.findViewById(R.id.data_input_edit);
        mInput.setText(BaseApplication.mUser.getUserName());
        mInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Scrolls the form to its bottom whenever the field is tapped.
                mSV.fullScroll(View.FOCUS_DOWN);
            }
        });
        Button save = (Button) view.findViewById(R.id.data_input_save);
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MMobclickAgent.onEvent(getRootActivity(), "setting_nickname_save");
                // The callback runs before the pop, while this fragment is still attached.
                mCallBack.valueAlready(mInput.getText().toString());
                getRootActivity().getSupportFragmentManager().popBackStack();
            }
        });
        ImageView back = (ImageView) view.findViewById(R.id.data_input_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getRootActivity().getSupportFragmentManager().popBackStack();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        MMobclickAgent.onPageStart("ChangeNameFragment");
        // Focus is requested before the keyboard is shown so that typing goes to the name field.
        mInput.requestFocus();
        KeyboardUtils.showSoftInput(getRootActivity(), mInput);
    }

    @Override
    public void onPause() {
        super.onPause();
        MMobclickAgent.onPageEnd("ChangeNameFragment");
        KeyboardUtils.hideSoftInputForce(mInput);
    }
}
