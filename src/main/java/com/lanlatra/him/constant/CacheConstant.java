/*
 * Builds the storage paths for cached and saved pictures, all under the external storage root;
 * they are computed once, when the class loads.
 */
package com.lanlatra.him.constant;

import android.os.Environment;

import com.lanlatra.him.utils.TimeUtils;

import java.util.UUID;

public class CacheConstant {
    private static final String SD_PATH    = Environment.getExternalStorageDirectory().getAbsolutePath();
    private static final String DCIM_PATH  = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath();

    public static final String  CACHE_PATH = SD_PATH + "/now/cache/";
    public static final String  AVATAR_PICTURE = CACHE_PATH + "avatar";
    public static final String  SLIDING_PICTURE = CACHE_PATH + "sliding";
    public static final String  SLIDING_PICTURE_TEMP = CACHE_PATH + "sliding_tmp";

    public static final String  PICTURE_DIRECTORY = SD_PATH + "/now/";
    public static final String  SAVE_DIRECTORY = SD_PATH + "/now_picture/";

    /**
     * Gives each event picture a random UUID name with no extension, so names do not collide.
     */
    public static String genEventPicturePath() {
        String name = UUID.randomUUID() + "";
        return PICTURE_DIRECTORY + name;
    }

    /**
     * Uses the same directory and naming scheme as event pictures.
     */
    public static String genMessagePicturePath() {
        String name = UUID.randomUUID() + "";
        return PICTURE_DIRECTORY + name;
    }

    /**
     * Names the file after the current time and adds a jpg extension, saving it in a separate
     * folder from the cache.
     */
    public static String genSavePicturePath() {
        String name = TimeUtils.getPictureTime(System.currentTimeMillis()) + ".jpg";
        return SAVE_DIRECTORY + name;
    }
}
