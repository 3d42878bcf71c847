/*
 * BaseEvent whose only defined type code is EVENT_REFRESH.
 */
package com.lanlatra.him.event;

public class EventEvent extends BaseEvent {
    public static final int EVENT_REFRESH = 0;

    public EventEvent(int eventType) {
        super(eventType);
    }
}
