/*
 * Holds one chat message as a mutable bean with one getter and setter per field. MessageDao copies
 * every field to and from a column of the MESSAGE table, so a change to the fields here must be
 * matched in its Properties list and its CREATE TABLE statement.
 */
package com.lanlatra.him.dao;

/**
 * One chat message, parsed by fastjson from the chat server's JSON and kept by MessageDBProxy,
 * deduplicated by msgGuid. sendState: 0 received, 1 sending, 2 sent, 3 failed; receiveState 1 once
 * read into a conversation. creationTime is in seconds. For a picture, attachment_id, the three
 * image URLs and the size are copied from the JSON content.
 */
public class Message {

    /**
     * Local row key, separate from msgGuid. It is null until MessageDao inserts the message and
     * writes the new row id back through set_id.
     */
    private Long _id;
    private String msgGuid;
    private String msgType;
    private String type;
    /**
     * Primitive, so it reads 0 until set. MessageDao always binds it and stores it in a NOT NULL
     * column.
     */
    private long conversationId;
    private Long eventId;
    private String fromUserGuid;
    private String toUserGuid;
    /**
     * Both states are primitives that start at 0 and are always written by MessageDao, so a new
     * Message counts as received and not yet read until they are set.
     */
    private int sendState;
    private int receiveState;
    private String content;
    /**
     * Boxed, so a message without a time is stored as NULL rather than 0.
     */
    private Long creationTime;
    private Long attachment_id;
    private String imageThumbUrl;
    private String imageMediumUrl;
    private String imageOriginUrl;
    /**
     * Width and height start at 0. A message that carries no picture stores 0 here, because both
     * columns are NOT NULL.
     */
    private int width;
    private int height;

    /**
     * MessageDao.readEntity creates each loaded message through this constructor before filling
     * its fields from a cursor row.
     */
    public Message() {
    }

    public Long get_id() {
        return _id;
    }

    /**
     * MessageDao also calls this after an insert to record the assigned row id.
     */
    public void set_id(Long _id) {
        this._id = _id;
    }

    public String getMsgGuid() {
        return msgGuid;
    }

    public void setMsgGuid(String msgGuid) {
        this.msgGuid = msgGuid;
    }

    public String getMsgType() {
        return msgType;
    }

    public void setMsgType(String msgType) {
        this.msgType = msgType;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public long getConversationId() {
        return conversationId;
    }

    public void setConversationId(long conversationId) {
        this.conversationId = conversationId;
    }

    public Long getEventId() {
        return eventId;
    }

    public void setEventId(Long eventId) {
        this.eventId = eventId;
    }

    public String getFromUserGuid() {
        return fromUserGuid;
    }

    public void setFromUserGuid(String fromUserGuid) {
        this.fromUserGuid = fromUserGuid;
    }

    public String getToUserGuid() {
        return toUserGuid;
    }

    public void setToUserGuid(String toUserGuid) {
        this.toUserGuid = toUserGuid;
    }

    public int getSendState() {
        return sendState;
    }

    public void setSendState(int sendState) {
        this.sendState = sendState;
    }

    public int getReceiveState() {
        return receiveState;
    }

    public void setReceiveState(int receiveState) {
        this.receiveState = receiveState;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public Long getCreationTime() {
        return creationTime;
    }

    public void setCreationTime(Long creationTime) {
        this.creationTime = creationTime;
    }

    public Long getAttachment_id() {
        return attachment_id;
    }

    public void setAttachment_id(Long attachment_id) {
        this.attachment_id = attachment_id;
    }

    public String getImageThumbUrl() {
        return imageThumbUrl;
    }

    public void setImageThumbUrl(String imageThumbUrl) {
        this.imageThumbUrl = imageThumbUrl;
    }

    public String getImageMediumUrl() {
        return imageMediumUrl;
    }

    public void setImageMediumUrl(String imageMediumUrl) {
        this.imageMediumUrl = imageMediumUrl;
    }

    public String getImageOriginUrl() {
        return imageOriginUrl;
    }

    public void setImageOriginUrl(String imageOriginUrl) {
        this.imageOriginUrl = imageOriginUrl;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

}
