/*
 * Carries a connection state code, from CONN_IDLE 0 through DIS 3, as its BaseEvent type.
 */
package com.lanlatra.him.event;

public class EngineEvent extends BaseEvent {

    public static final int CONN_IDLE = 0;
    public static final int CONNECTING = 1;
    public static final int CONNECTED = 2;
    public static final int DIS = 3;

    public EngineEvent(int type) {
        super(type);

    }
}
