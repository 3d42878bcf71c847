/*
 * Holds only the integer type code that subscribers switch on. Subclasses add payload fields and
 * pass the code through the one-argument constructor.
 */
package com.lanlatra.him.event;

/**
 * Base of the EventBus events. The type code picks what the subscriber does; it is 0 unless set.
 */
public class BaseEvent {

    private int eventType;

    public BaseEvent() {
    }

    public BaseEvent(int eventType) {
        this.eventType = eventType;
    }

    public int getEventType() {
        return eventType;
    }

    public void setEventType(int eventType) {
        this.eventType = eventType;
    }
}
