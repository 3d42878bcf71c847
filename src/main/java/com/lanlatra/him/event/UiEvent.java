/*
 * BaseEvent with a single type code, LOGIN_FINISH, or built with none.
 */
package com.lanlatra.him.event;

public class UiEvent extends BaseEvent {
	public static final int LOGIN_FINISH = 0;

	public UiEvent() {
		
	}

	public UiEvent(int eventType) {
		super(eventType);
	}
}
