/*
 * BaseEvent with one type code, SLIDING_PICTURE_DOWNLOADED, or built with no code.
 */
package com.lanlatra.him.event;

public class SplashEvent extends BaseEvent {

    public SplashEvent() {
    }

    public static final int SLIDING_PICTURE_DOWNLOADED = 0;

    public SplashEvent(int eventType) {
        super(eventType);
    }
}
