/*
 * BaseEvent that carries one flag, hasAttitude, beside its event type. REFRESH is the only type
 * code it defines, and the constructor sets the type through setEventType.
 */
package com.lanlatra.him.event;

public class AttitudeEvent extends BaseEvent {
    public static final int REFRESH = 0;

    private boolean hasAttitude;

    public AttitudeEvent(int eventType) {
        super();
        setEventType(eventType);
    }

    public boolean isHasAttitude() {
        return hasAttitude;
    }

    public void setHasAttitude(boolean hasAttitude) {
        this.hasAttitude = hasAttitude;
    }
}
