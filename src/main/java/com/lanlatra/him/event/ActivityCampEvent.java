/*
 * Marker subclass of BaseEvent that carries no fields or type codes of its own.
 */
package com.lanlatra.him.event;

public class ActivityCampEvent extends BaseEvent {

    public ActivityCampEvent() {
    }
}
