/*
 * Gathers the values one home-list item shows; setters fill it field by field and getters read
 * them back, with nothing derived or checked here. Display text and URLs sit beside the database
 * Event, User and Conversation, so one item can both draw itself and open its conversation. The
 * five attitude counters and attitudeType are plain ints that read 0 until set.
 */
package com.lanlatra.him.adapter.bean;

import android.text.SpannableString;

import com.lanlatra.him.dao.Conversation;
import com.lanlatra.him.dao.Event;
import com.lanlatra.him.dao.User;

/**
 * 首页元事件Item的显示类
 */
public class EventBean {
    //元事件类型，文字或图片
    private String type;
    //数据库的元事件、用户和会话，用于点击时打开对应的会话
    private Event event;
    /**
     * user and conversation are kept by reference, like event, so later changes to those objects
     * show through the getters.
     */
    private User user;
    private Conversation conversation;
    //头像URL
    private String avatar;
    private String name;
    private String gender;
    //与自己的距离
    private String distance;
    //图片URL
    private String picture;
    private String content;
    private String shareUrl;
    //剩余时间或创建日期
    private String time;
    //所属活动的标题
    private SpannableString active;
    //各Mark标题连成的文字
    private SpannableString mark;
    //第一个Mark的颜色
    private String markBackgroundColor;
    //已表达的态度，0为未表达，1到5为态度类型
    private int attitudeType;
    //5种态度的数目
    private int attitude1;
    private int attitude2;
    private int attitude3;
    private int attitude4;
    private int attitude5;
    //1为非真实用户
    private int isNotRealUser;

    /**
     * The type is a String here, while AttitudeBean and MessageBean use an int. Compare it with
     * equals, not ==.
     */
    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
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

    public Conversation getConversation() {
        return conversation;
    }

    public void setConversation(Conversation conversation) {
        this.conversation = conversation;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    /**
     * Stores text that is already formatted; no unit or rounding is applied here.
     */
    public void setDistance(String distance) {
        this.distance = distance;
    }

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public SpannableString getActive() {
        return active;
    }

    /**
     * Stores the SpannableString by reference, so spans added to it afterwards also show through
     * getActive.
     */
    public void setActive(SpannableString active) {
        this.active = active;
    }

    public SpannableString getMark() {
        return mark;
    }

    /**
     * Also kept by reference. markBackgroundColor is set on its own and is never taken from this
     * text.
     */
    public void setMark(SpannableString mark) {
        this.mark = mark;
    }

    public String getMarkBackgroundColor() {
        return markBackgroundColor;
    }

    public void setMarkBackgroundColor(String markBackgroundColor) {
        this.markBackgroundColor = markBackgroundColor;
    }

    public int getAttitudeType() {
        return attitudeType;
    }

    /**
     * No check holds the value to the 0 to 5 range noted on the field. A bean that was never set
     * reads 0, which by that rule means no attitude yet.
     */
    public void setAttitudeType(int attitudeType) {
        this.attitudeType = attitudeType;
    }

    public int getAttitude1() {
        return attitude1;
    }

    /**
     * Each counter accepts any int, negatives included. The five counters are set separately, so
     * one left unset reads 0.
     */
    public void setAttitude1(int attitude1) {
        this.attitude1 = attitude1;
    }

    public int getAttitude2() {
        return attitude2;
    }

    public void setAttitude2(int attitude2) {
        this.attitude2 = attitude2;
    }

    public int getAttitude3() {
        return attitude3;
    }

    public void setAttitude3(int attitude3) {
        this.attitude3 = attitude3;
    }

    public int getAttitude4() {
        return attitude4;
    }

    public void setAttitude4(int attitude4) {
        this.attitude4 = attitude4;
    }

    public int getAttitude5() {
        return attitude5;
    }

    public void setAttitude5(int attitude5) {
        this.attitude5 = attitude5;
    }

    public int getIsNotRealUser() {
        return isNotRealUser;
    }

    /**
     * Any int is stored, and only 1 has the meaning given on the field. The default 0 therefore
     * marks a real user.
     */
    public void setIsNotRealUser(int isNotRealUser) {
        this.isNotRealUser = isNotRealUser;
    }

}
