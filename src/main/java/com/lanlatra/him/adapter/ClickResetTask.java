package com.lanlatra.him.adapter;

/**
 * Clears the listener's tap count once the delay after the last tap ends.
 */
class ClickResetTask implements Runnable {

    final AvatarClickListener outer;

    ClickResetTask(AvatarClickListener outer) {
        this.outer = outer;
    }

    @Override
    public void run() {
        outer.mAvatarClickCounter = 0;
    }
}
