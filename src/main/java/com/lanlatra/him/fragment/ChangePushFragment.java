/*
 * Shows the global user's push setting on a switch and sends the flipped value to the server when
 * the switch is tapped. The request carries a cloned user while a progress dialog covers the
 * screen. Only on success is the server's user stored, the switch redrawn from it and the host
 * told through updatePush. A failure just closes the dialog, so the switch keeps whatever state it
 * had.
 */
package com.lanlatra.him.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanlatra.him.BaseApplication;
import com.lanlatra.him.R;
import com.lanlatra.him.dao.User;
import com.lanlatra.him.net.changer.LoginChanger;
import com.lanlatra.him.net.changer.SettingsChanger;
import com.lanlatra.him.widget.custom.AnimationSwitch;
import com.lanlatra.him.wrapper.JHResponseHandler;

import org.json.JSONObject;

/**
 * Turns push on or off for the user. The switch shows the stored isPushOn, where 1 means on.
 */
public class ChangePushFragment extends BaseSettingsFragment {

    private AnimationSwitch mSwitch;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_change_push, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mSwitch = (AnimationSwitch) view.findViewById(R.id.change_push_switch);
        // The switch is set from the stored value before the listener is attached, so the first
        // state shown matches the user.
        updateSwitch();
        mSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showProgressDialog();
                // As with the name change, a copy carries the new value, so mUser changes only
                // when the server accepts it.
                User user = BaseApplication.mUser.deepClone();
                // The request asks for the opposite of what the switch shows: opened sends 0,
                // closed sends 1.
                user.setIsPushOn(mSwitch.isOpened() ? 0 : 1);
                SettingsChanger.getInstance().changePushOn(user, getChangePushHandler());
            }
        });
        view.findViewById(R.id.change_push_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popBackStack();
            }
        });
    }

    private void updateSwitch() {
        if (BaseApplication.mUser.getIsPushOn().intValue() == 1) {
            mSwitch.openSwitch();
        } else {
            mSwitch.closeSwitch();
        }
    }

    private JHResponseHandler getChangePushHandler() {
        return new JHResponseHandler(this) {
            @Override
            public void onSuccess(JSONObject response) {
                super.onSuccess(response);
                cancelProgressDialog();
                // The user the server returns becomes the stored and global user.
                LoginChanger.getInstance().autoLoginStore(response);
                // Redraws from the user just stored, not from the tap, so the switch shows what
                // the server accepted.
                updateSwitch();
                getRootActivity().updatePush();
            }

            @Override
            public void onFailure(JSONObject errorResponse) {
                super.onFailure(errorResponse);
                // mUser was never touched, so nothing else needs undoing.
                cancelProgressDialog();
            }
        };
    }
}
