package com.umeng.message;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Stand-in for the Umeng push SDK's com.umeng.message.PushAgent (not served). No push service is
 * reached: the agent keeps the switches and handlers the app sets, and the registration id is a
 * device token made once per installation and kept in the SharedPreferences file "umeng_push"
 * (key "registration_id").
 */
public class PushAgent {

    private static PushAgent instance;

    private final Context mContext;
    private boolean mEnabled;
    private UmengMessageHandler mMessageHandler;
    private UmengNotificationClickHandler mNotificationClickHandler;

    private PushAgent(Context context) {
        mContext = context.getApplicationContext();
    }

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) {
            instance = new PushAgent(context);
        }
        return instance;
    }

    /**
     * The flag is ignored here, whereas the SDK turns its log output on or off.
     */
    public void setDebugMode(boolean debugMode) {
    }

    public void setMessageHandler(UmengMessageHandler messageHandler) {
        mMessageHandler = messageHandler;
    }

    public void setNotificationClickHandler(UmengNotificationClickHandler notificationClickHandler) {
        mNotificationClickHandler = notificationClickHandler;
    }

    public void enable() {
        mEnabled = true;
    }

    public void disable() {
        mEnabled = false;
    }

    public void onAppStart() {
    }

    /**
     * The device token of this installation: made on first use, then read back.
     */
    public synchronized String getRegistrationId() {
        SharedPreferences preferences = mContext.getSharedPreferences("umeng_push", Context.MODE_PRIVATE);
        String id = preferences.getString("registration_id", null);
        if (id == null) {
            // A random id made on the device, unlike the SDK, where the token comes from
            // registering with Umeng's service and may be empty until that finishes.
            id = UUID.randomUUID().toString().replace("-", "");
            preferences.edit().putString("registration_id", id).commit();
        }
        return id;
    }
}
