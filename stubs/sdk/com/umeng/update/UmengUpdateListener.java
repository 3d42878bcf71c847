package com.umeng.update;

/**
 * Stand-in for the Umeng update SDK's com.umeng.update.UmengUpdateListener (not served).
 */
public interface UmengUpdateListener {

    void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}
