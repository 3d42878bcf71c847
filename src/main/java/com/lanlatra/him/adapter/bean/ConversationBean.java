/*
 * Holds the display data for one row of the home conversation list, filled by
 * ConversationManager.refresh and read by the list display. conversationType decides which other
 * fields matter: TEXT rows carry eventText, PICTURE rows carry the event picture URLs and the
 * origin avatar, and DUE rows are expired conversations drawn grey. The Conversation, Event and
 * User objects travel with the row so a click can open the matching chat. The accessors only get
 * and set fields and do no checks.
 */
package com.lanlatra.him.adapter.bean;

import com.lanlatra.him.dao.Conversation;
import com.lanlatra.him.dao.Event;
import com.lanlatra.him.dao.User;

/**
 * 首页会话Item封装类,Item有三种，一是纯文字类型，可以是Mark,也可以是纯文字事件
 * 二是图片类型；三是过期类型，表示过去的事件
 */
public class ConversationBean {
    /**
     * Values for conversationType; refresh picks TEXT for an unexpired event whose type equals
     * EventType.TEXT, and 0 is also the int default for rows that never get a type set.
     */
    public static final int TEXT = 0; //纯文字消息，需要设置背景色
    public static final int PICTURE = 1;//图片消息，需要加载图片
    /**
     * refresh picks DUE when the conversation's due time is earlier than the current second, and
     * it zeroes and saves the unread count for that row.
     */
    public static final int DUE = 2; //过期消息，需要将其下的会话（消息）显示为灰色
    //会话的类型，如图片类型、文字类型、过期类型
    private int conversationType;
    //元事件显示的文字，如果是图片事件，此项为null
    private String eventText;
    //元事件显示图片的URL,如果是文字事件，此项为null
    private String eventThumbPictureUrl;
    /**
     * Full-size picture paired with eventThumbPictureUrl; refresh fills both only for PICTURE
     * rows.
     */
    private String eventOriginPictureUrl;
    //元事件的拥有者的头像
    private String thumbAvatarUrl;
    /**
     * refresh fills the full-size avatar only for PICTURE rows, while thumbAvatarUrl is filled for
     * every row it returns.
     */
    private String originAvatarUrl;
    //最后一条消息的时间
    private String chatTime;
    //距离
    private String distance;
    //会话未读数
    private String chatUnreadCount;
    //最后一条消息的内容
    private String chatContent;
    //会话的拥有者的性别图标id
    private int chatUserGenderRes;
    //会话拥有者的名字
    private String chatUserName;
    //元事件时间过期时间
    private long dueTime;
    //数据库的会话和元事件两个类，用于在点击条目的时候转到对应的ChatActivity
    private Conversation conversation;
    /**
     * The event found by the conversation's event id; refresh never puts a row with a missing
     * event or user into its list.
     */
    private Event event;
    //会话的拥有者类
    private User user;

    public int getConversationType() {
        return conversationType;
    }

    public void setConversationType(int conversationType) {
        this.conversationType = conversationType;
    }

    public String getThumbAvatarUrl() {
        return thumbAvatarUrl;
    }

    public void setThumbAvatarUrl(String thumbAvatarUrl) {
        this.thumbAvatarUrl = thumbAvatarUrl;
    }

    public String getOriginAvatarUrl() {
        return originAvatarUrl;
    }

    public void setOriginAvatarUrl(String originAvatarUrl) {
        this.originAvatarUrl = originAvatarUrl;
    }

    public String getEventThumbPictureUrl() {
        return eventThumbPictureUrl;
    }

    public void setEventThumbPictureUrl(String eventThumbPictureUrl) {
        this.eventThumbPictureUrl = eventThumbPictureUrl;
    }

    public String getEventOriginPictureUrl() {
        return eventOriginPictureUrl;
    }

    public void setEventOriginPictureUrl(String eventOriginPictureUrl) {
        this.eventOriginPictureUrl = eventOriginPictureUrl;
    }

    public String getEventText() {
        return eventText;
    }

    public void setEventText(String eventText) {
        this.eventText = eventText;
    }

    public String getChatUserName() {
        return chatUserName;
    }

    public void setChatUserName(String chatUserName) {
        this.chatUserName = chatUserName;
    }

    public int getChatUserGenderRes() {
        return chatUserGenderRes;
    }

    /**
     * Holds a drawable id, ic_male or ic_female, not the gender text itself.
     */
    public void setChatUserGenderRes(int chatUserGenderRes) {
        this.chatUserGenderRes = chatUserGenderRes;
    }

    public String getChatContent() {
        return chatContent;
    }

    public void setChatContent(String chatContent) {
        this.chatContent = chatContent;
    }

    public String getChatTime() {
        return chatTime;
    }

    public void setChatTime(String chatTime) {
        // Already formatted text from TimeUtils.getConversationTime, not a raw timestamp.
        this.chatTime = chatTime;
    }

    public String getChatUnreadCount() {
        return chatUnreadCount;
    }

    public void setChatUnreadCount(String chatUnreadCount) {
        // Display text: empty for zero, the number itself from 1 to 98, and "99+" from 99 up.
        this.chatUnreadCount = chatUnreadCount;
    }

    public long getDueTime() {
        return dueTime;
    }

    /**
     * Seconds, the same unit as TimeUtils.currentSecond, against which refresh compares it.
     */
    public void setDueTime(long dueTime) {
        this.dueTime = dueTime;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public Conversation getConversation() {
        return conversation;
    }

    public void setConversation(Conversation conversation) {
        this.conversation = conversation;
    }

    public Event getEvent() {
        return event;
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
