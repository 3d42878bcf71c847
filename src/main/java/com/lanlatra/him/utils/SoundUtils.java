/*
 * Starts and stops the vibrator for a new-message alert.
 */
package com.lanlatra.him.utils;

import android.content.Context;
import android.os.Vibrator;

import com.lanlatra.him.BaseApplication;

/**
 * 新消息震动
 */
public class SoundUtils {

    public static void playVibrate() {
        // Two short pulses, played once.
        getVibrator().vibrate(new long[]{0, 200, 100, 200}, -1);
    }

    public static void cancelVibrate() {
        getVibrator().cancel();
    }

    private static Vibrator getVibrator() {
        return (Vibrator) BaseApplication.AppContext.getSystemService(Context.VIBRATOR_SERVICE);
    }
}
