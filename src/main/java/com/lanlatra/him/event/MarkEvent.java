/*
 * Carries one string alongside its type code. The constructor takes only the code; content is set
 * afterwards and stays null until then.
 */
package com.lanlatra.him.event;

/**
 * Type 0: a mark was picked; content is its title.
 */
public class MarkEvent extends BaseEvent {

    private String content;

    public MarkEvent(int eventType) {
        super(eventType);
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
