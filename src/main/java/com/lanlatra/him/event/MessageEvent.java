/*
 * Bundles the objects a subscriber needs about an arriving message. The constructor sets only the
 * type code, and each of the four objects is attached afterwards by its setter, so any that is
 * left unset stays null.
 */
package com.lanlatra.him.event;

import com.lanlatra.him.dao.Conversation;
import com.lanlatra.him.dao.Event;
import com.lanlatra.him.dao.Message;
import com.lanlatra.him.dao.User;

/**
 * Type 0: one message was received, with its conversation, event and sender. Type 3: a batch of
 * offline messages was stored, with none of these.
 */
public class MessageEvent extends BaseEvent {

    private Message message;
    private Conversation conversation;
    private Event event;
    private User user;

    public MessageEvent(int eventType) {
        super(eventType);
    }

    public void setMessage(Message message) {
        this.message = message;
    }

    public Conversation getConversation() {
        return conversation;
    }

    public void setConversation(Conversation conversation) {
        this.conversation = conversation;
    }

    public void setEvent(Event event) {
        this.event = event;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }
}
