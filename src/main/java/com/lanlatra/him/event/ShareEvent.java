/*
 * BaseEvent with a single type code, SHARE_COMPLETE.
 */
package com.lanlatra.him.event;

public class ShareEvent extends BaseEvent {
	public static final int SHARE_COMPLETE = 0;

	public ShareEvent(int eventType) {
		super(eventType);
	}
}
