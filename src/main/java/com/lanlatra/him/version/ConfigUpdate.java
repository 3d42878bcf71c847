/*
 * Holds the activity used for settings changes on upgrade: update() writes has_market as false
 * into the private "now" preferences, and the two step methods have empty bodies.
 */
package com.lanlatra.him.version;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

public class ConfigUpdate {
    Activity mActivity;
    private SharedPreferences preferences;

    public ConfigUpdate(Activity activity) {
        mActivity = activity;
    }

    public void update1to2() {
    }

    public void update2to3() {
    }

    public void update() {
        mActivity.getSharedPreferences("now", Context.MODE_PRIVATE).edit().putBoolean("has_market", false).apply();
    }
}
