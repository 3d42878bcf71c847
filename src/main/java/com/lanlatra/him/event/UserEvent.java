/*
 * BaseEvent whose only defined type code is INVALID_TOKEN.
 */
package com.lanlatra.him.event;

public class UserEvent extends BaseEvent {
    public static final int INVALID_TOKEN = 0;

    public UserEvent(int eventType) {
        super(eventType);
    }

}
