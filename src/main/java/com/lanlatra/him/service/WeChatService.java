/*
 * Android service whose lifetime matches the chat engine's. Creating it marks the user logged in
 * and starts the engine connecting, and destroying it disconnects the engine. While alive it stays
 * registered on the default EventBus. There it turns received-message events into a vibration or a
 * status-bar notification, and logs out when the engine reports DIS or a user event reports an
 * invalid token.
 */
package com.lanlatra.him.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;

import com.lanlatra.him.BaseApplication;
import com.lanlatra.him.R;
import com.lanlatra.him.activity.PagerActivity;
import com.lanlatra.him.event.EngineEvent;
import com.lanlatra.him.event.MessageEvent;
import com.lanlatra.him.event.UserEvent;
import com.lanlatra.him.net.controller.WeChatEngine;
import com.lanlatra.him.utils.App;
import com.lanlatra.him.utils.SoundUtils;

import de.greenrobot.event.EventBus;

public class WeChatService extends Service {

    NotificationManager mNotificationManager;
    WifiManager.WifiLock mWifiLock;
    PowerManager.WakeLock mWakeLock;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        init();
        EventBus.getDefault().register(this);
    }

    private void init() {
        mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // The flag is set before connect() starts the asynchronous handshake.
        BaseApplication.mLogged = true;
        WeChatEngine.getInstance().connect();
    }

    @SuppressLint("Wakelock")
    private void wakeLock() {
        PowerManager powerManager;
        powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        mWakeLock = powerManager.newWakeLock(
                PowerManager.PARTIAL_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE,
                "");
        mWakeLock.acquire();

        mWifiLock = ((WifiManager) getSystemService(WIFI_SERVICE))
                .createWifiLock("com.lanlatra.him");
        mWifiLock.acquire();
    }

    private void wakeUnlock() {
        // isHeld() is checked because WakeLock.release() throws when the lock is not held.
        if (mWakeLock.isHeld()) {
            mWakeLock.release();
        }
        if (mWifiLock.isHeld()) {
            mWifiLock.release();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Must come before unregistering; the engine's DIS event still reaches this service only
        // while it is registered.
        WeChatEngine.getInstance().disconnect();
        EventBus.getDefault().unregister(this);
    }

    /**
     * greenrobot EventBus dispatches by the onEvent name and parameter type. Only event type 0
     * raises a notification.
     */
    public void onEvent(MessageEvent event) {
        switch (event.getEventType()) {
        case 0:
            messageNotification(event.getUser().getUserName(), event
                    .getConversation().getContent());
            break;
        default:
            break;
        }
    }

    public void onEvent(EngineEvent event) {
        if (event.getEventType() == EngineEvent.DIS) {
            BaseApplication.logout();
        }
    }

    public void onEvent(UserEvent event) {
        switch (event.getEventType()) {
        case UserEvent.INVALID_TOKEN:
            BaseApplication.logout();
            break;
        default:
            break;
        }
    }

    private void messageNotification(String title, String message) {
        App.acquireWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK
                | PowerManager.ACQUIRE_CAUSES_WAKEUP, 2000);
        // In the foreground it only vibrates; the notification is built only when the app is in
        // the background.
        if (App.isOnForeground()) {
            SoundUtils.playVibrate();
        } else {
            NotificationCompat.Builder builder = new NotificationCompat.Builder(
                    this);
            builder.setSmallIcon(R.drawable.ic_notification);
            builder.setContentTitle(title);
            builder.setContentText(message);
            // A launcher-style intent with FLAG_ACTIVITY_RESET_TASK_IF_NEEDED brings back the
            // existing task instead of stacking a new one. Request code 0 with FLAG_UPDATE_CURRENT
            // reuses one PendingIntent.
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.setClass(WeChatService.this, PagerActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            PendingIntent pendingIntent = PendingIntent.getActivity(
                    WeChatService.this, 0, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            builder.setContentIntent(pendingIntent);
            builder.setAutoCancel(true);
            builder.setDefaults(Notification.DEFAULT_ALL);
            // A fixed id of 0 means each new message replaces the previous notification instead of
            // adding another.
            mNotificationManager.notify(0, builder.build());
        }

    }

}
