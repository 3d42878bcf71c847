/*
 * Posted by AvatarClickListener a second after each tap; running it sets that listener's tap count
 * back to zero.
 */
package com.lanlatra.him.adapter;

class ClickResetTask implements Runnable {

    final AvatarClickListener listener;

    ClickResetTask(AvatarClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.mAvatarClickCounter = 0;
    }
}
