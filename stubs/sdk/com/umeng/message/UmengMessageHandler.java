package com.umeng.message;

import android.app.Notification;
import android.content.Context;

import com.umeng.message.entity.UMessage;

/**
 * Stand-in for the Umeng push SDK's com.umeng.message.UmengMessageHandler (not served): the
 * handler the app gives PushAgent.setMessageHandler for custom messages and notifications.
 */
public abstract class UmengMessageHandler {

    /**
     * Both methods are abstract here, so a subclass must override each; the SDK's handler is a
     * concrete class with default bodies.
     */
    public abstract void dealWithCustomMessage(Context context, UMessage msg);

    public abstract Notification getNotification(Context context, UMessage msg);
}
