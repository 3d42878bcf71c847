/*
 * Runs upgrade steps between stored config versions and starts an update check through the Umeng
 * SDK. update() first applies the preference reset, then chains the step methods from lastVersion
 * up to currentVersion, and then notifies the callback.
 */
package com.lanlatra.him.version;

import android.app.Activity;

import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

public class Update {
    private Activity mActivity;
    private ConfigUpdate mConfigUpdate;

    public Update(Activity activity) {
        mActivity = activity;
        mConfigUpdate = new ConfigUpdate(mActivity);
    }

    /**
     * 升级操作
     *
     * @param lastVersion
     * @param currentVersion
     */
    public void update(int lastVersion, int currentVersion, UpdateCallback callback) {
        // This runs on every call, before the version check and whatever the version pair is.
        mConfigUpdate.update();
        // Steps are chained, so a jump from 1 to 3 runs 1to2 and then 2to3. Any pair not listed,
        // including equal versions or a downgrade, runs no step.
        switch (lastVersion) {
            case 1:
                switch (currentVersion) {
                    case 2:
                        mConfigUpdate.update1to2();
                        break;
                    case 3:
                        mConfigUpdate.update1to2();
                        mConfigUpdate.update2to3();
                        break;
                }
                break;
            case 2:
                switch (currentVersion) {
                    case 3:
                        mConfigUpdate.update2to3();
                        break;
                }
                break;

        }
        // Only onComplete is called here; neither method in this class calls onStart.
        if (callback != null) {
            callback.onComplete();
        }
    }


    /**
     * UMENG检测更新
     */
    public void UMENGUpdateCheck() {
        UmengUpdateAgent.update(mActivity);
        // The registered listener ignores the returned status and update response.
        UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
            @Override
            public void onUpdateReturned(int updateStatus,
                                         UpdateResponse updateInfo) {
            }
        });
    }

    /**
     * Callback passed to update(); null is allowed and skips the notification.
     */
    public interface UpdateCallback {
        void onStart();

        void onComplete();
    }
}
