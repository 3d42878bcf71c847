package com.umeng.message;

import android.content.Context;

import com.umeng.message.entity.UMessage;

/**
 * Stand-in for the Umeng push SDK's com.umeng.message.UmengNotificationClickHandler (not served):
 * the handler the app gives PushAgent.setNotificationClickHandler for custom-action clicks.
 */
public abstract class UmengNotificationClickHandler {

    /**
     * Abstract here, so a subclass must override it; the SDK's handler gives it a default body.
     */
    public abstract void dealWithCustomAction(Context context, UMessage msg);
}
