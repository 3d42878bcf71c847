/*
 * Holds one conversation in memory and is written to the CONVERSATION table by ConversationDao. It
 * is Serializable, so it can be put into an Intent or Bundle extra. Most fields are boxed and may
 * be null. unreadCount, creationTime and updateTime are primitives that match NOT NULL columns, so
 * they always hold a number.
 */
package com.lanlatra.him.dao;

import java.io.Serializable;

/**
 * A chat about one event with one other user (userId, userGuid = that user's chatGuid). Built
 * locally by ConversationBuilder, never from JSON. content is the last message shown in the list,
 * unreadCount the messages not yet seen; times are in seconds.
 */
public class Conversation implements Serializable {

    /**
     * _id is the local row key that ConversationDao fills in after an insert. The DAO keys rows
     * only by _id, never by id.
     */
    private Long _id;
    private Long id;
    private String type;
    private Long eventId;
    private Long userId;
    private String userGuid;
    private String content;
    /**
     * A primitive, so it can never be null. Anything built with 0 reads 0, and the setter accepts
     * negatives too.
     */
    private int unreadCount;
    private long creationTime;
    private long updateTime;
    /**
     * Unlike the other two times, dueTime is boxed and may be null, and its column allows NULL.
     */
    private Long dueTime;

    /**
     * Arguments are assigned in the order listed, as ConversationBuilder passes them.
     */
    public Conversation(Long _id, Long id, String type, Long eventId, Long userId, String userGuid, String content, int unreadCount, long creationTime, long updateTime, Long dueTime) {
        // There is no no-arg constructor, so ConversationDao's readEntity must pass all eleven
        // values positionally. Swapping two Long arguments would compile and fill the wrong
        // fields.
        this._id = _id;
        this.id = id;
        this.type = type;
        this.eventId = eventId;
        this.userId = userId;
        this.userGuid = userGuid;
        this.content = content;
        this.unreadCount = unreadCount;
        this.creationTime = creationTime;
        this.updateTime = updateTime;
        this.dueTime = dueTime;
    }

    public Long get_id() {
        return _id;
    }

    public void set_id(Long _id) {
        this._id = _id;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Long getEventId() {
        return eventId;
    }

    public void setEventId(Long eventId) {
        this.eventId = eventId;
    }

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public String getUserGuid() {
        return userGuid;
    }

    public void setUserGuid(String userGuid) {
        this.userGuid = userGuid;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public void setUnreadCount(int unreadCount) {
        // Any int is stored; nothing here keeps the count at or above zero.
        this.unreadCount = unreadCount;
    }

    public long getCreationTime() {
        return creationTime;
    }

    public void setCreationTime(long creationTime) {
        this.creationTime = creationTime;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public Long getDueTime() {
        return dueTime;
    }

    public void setDueTime(Long dueTime) {
        this.dueTime = dueTime;
    }

}
