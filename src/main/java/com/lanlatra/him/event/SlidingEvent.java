/*
 * BaseEvent whose only type code is DISMISS; it can also be built without one.
 */
package com.lanlatra.him.event;

public class SlidingEvent extends BaseEvent {

    public SlidingEvent() {
    }

    public static final int DISMISS = 0;

    public SlidingEvent(int eventType) {
        super(eventType);
    }
}
