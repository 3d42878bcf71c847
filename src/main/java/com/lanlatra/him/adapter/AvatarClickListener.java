/*
 * Counts taps on one row's avatar. Each tap posts a one-second ClickResetTask that sets the count
 * back to zero. The second tap inside that window shows a toast built from the adapter's bean at
 * this position, then clears the count.
 */
package com.lanlatra.him.adapter;

import android.view.View;

import com.lanlatra.him.R;
import com.lanlatra.him.widget.base.BaseToast;

// Double tap within a second shows whether the poster is a real user.
class AvatarClickListener implements View.OnClickListener {

    final EventAdapter adapter;

    final int position;

    private Runnable mClickReset;

    int mAvatarClickCounter;

    AvatarClickListener(EventAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
        mClickReset = new ClickResetTask(AvatarClickListener.this);
    }

    @Override
    public void onClick(View v) {
        mAvatarClickCounter++;
        // Removing the pending reset before posting a new one makes every tap restart the full
        // second, so the count reaches 2 only when two taps fall less than a second apart.
        v.removeCallbacks(mClickReset);
        v.postDelayed(mClickReset, 1000);
        if (mAvatarClickCounter == 2) {
            // A getIsNotRealUser value of 1 shows not_real_user; any other value shows real_user.
            BaseToast.showShortToast(adapter.mContext, adapter.mBeans.get(position).getIsNotRealUser() == 1 ? R.string.not_real_user :R.string.real_user);
            mAvatarClickCounter = 0;
        }
    }
}
