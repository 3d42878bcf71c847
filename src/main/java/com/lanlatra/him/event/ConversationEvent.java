/*
 * Codes 0 to 4 name changes to the conversation list (add, delete, update, refresh, due) and
 * become the BaseEvent type. The no-argument constructor sets no type here.
 */
package com.lanlatra.him.event;

public class ConversationEvent extends BaseEvent {
    public static final int CONVERSATION_ADD = 0;
    public static final int CONVERSATION_DELETE = 1;
    public static final int CONVERSATION_UPDATE = 2;
    public static final int CONVERSATION_REFRESH = 3;
    public static final int CONVERSATION_DUE = 4;

    public ConversationEvent(int eventType) {
        super(eventType);
    }

    public ConversationEvent(){

    }
}
