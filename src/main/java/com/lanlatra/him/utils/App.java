/*
 * Static helpers that reach system services and resources through BaseApplication.AppContext, so
 * callers need no Context of their own. isOnForeground is the only one with state: it refreshes
 * the public isBackground flag each time it runs.
 */
package com.lanlatra.him.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.PowerManager;

import com.lanlatra.him.BaseApplication;

import java.util.List;
import java.util.UUID;

/**
 * 全局工具：资源、配置、前后台状态、市场、唯一标识、唤醒锁
 */
public class App {

    /**
     * 应用是否在后台，由 isOnForeground() 更新
     */
    public static boolean isBackground;

    public static String getString(int resId) {
        return BaseApplication.AppContext.getString(resId);
    }

    public static SharedPreferences getSharedPreferences(String name) {
        // MODE_PRIVATE keeps the file readable only by this app.
        return BaseApplication.AppContext.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /**
     * True while the app's process is the foreground one, i.e. one of its activities is in front.
     * Also stores the opposite in isBackground.
     */
    public static boolean isOnForeground() {
        ActivityManager activityManager = (ActivityManager) BaseApplication.AppContext
                .getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = BaseApplication.AppContext.getPackageName();
        boolean foreground = false;
        // May be null, which is read as background.
        List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                // Only the process whose name equals the package name counts, which is the app's
                // default process.
                if (process.processName.equals(packageName)
                        && process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    foreground = true;
                }
            }
        }
        // Written on every call, so isBackground is only as fresh as the last call.
        isBackground = !foreground;
        return foreground;
    }

    /**
     * 打开应用市场中本应用的页面
     */
    public static void goToMarket(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=" + activity.getPackageName()));
        activity.startActivity(intent);
    }

    /**
     * 消息的唯一 GUID
     */
    public static String generatorIdentityString() {
        return UUID.randomUUID().toString();
    }

    /**
     * 唯一的正数 id
     */
    public static Long generatorIdentity() {
        // Clearing the sign bit keeps the value at or above 0; high bits with the top bit set lose
        // only that bit.
        return UUID.randomUUID().getMostSignificantBits() & Long.MAX_VALUE;
    }

    /**
     * Wakes the device for the given milliseconds; the lock releases itself after the timeout.
     */
    public static void acquireWakeLock(int flags, int timeout) {
        PowerManager powerManager = (PowerManager) BaseApplication.AppContext
                .getSystemService(Context.POWER_SERVICE);
        // No reference to the lock is kept, so nothing here can release it before the timeout,
        // which is in milliseconds.
        powerManager.newWakeLock(flags, "now:message").acquire(timeout);
    }
}
