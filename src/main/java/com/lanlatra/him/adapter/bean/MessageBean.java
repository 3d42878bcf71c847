/*
 * Carries the values one chat row needs; setters fill it one field at a time and the list reads
 * them back, with nothing derived or checked here. type picks one of four row kinds and direction
 * picks the side of the screen. displayAvatar and displayTime let whoever fills the bean switch
 * those parts off for each row.
 */
package com.lanlatra.him.adapter.bean;

/**
 * 会话页消息Item的显示类
 */
public class MessageBean {
    //消息的本地_id，元事件为0
    private Long id;
    //0元事件文字，1元事件图片，2文字消息，3图片消息
    private int type;
    //发送或接收状态
    private int status;
    //0左（对方），1右（自己）
    private int direction;
    //时间，单位秒
    private long time;
    private String name;
    private String gender;
    private String avatar;
    private String picture;
    private String content;
    //第一个Mark的标题和颜色
    private String mark;
    private String markColor;
    //图片尺寸
    private int width;
    private int height;
    //是否显示头像和时间
    private boolean displayAvatar;
    private boolean displayTime;

    public Long getId() {
        return id;
    }

    /**
     * Boxed, so an id that was never set is null, which is different from the 0 used for event
     * rows.
     */
    public void setId(Long id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getStatus() {
        return status;
    }

    /**
     * Any int is stored; the meaning of each status value lives with the code that sets it.
     */
    public void setStatus(int status) {
        this.status = status;
    }

    public int getDirection() {
        return direction;
    }

    /**
     * Only 0 and 1 have a meaning on the field, and nothing rejects other values.
     */
    public void setDirection(int direction) {
        this.direction = direction;
    }

    /**
     * The value is in seconds, not milliseconds. Multiply it by 1000L before handing it to Date or
     * comparing it with System.currentTimeMillis().
     */
    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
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

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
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

    public String getMark() {
        return mark;
    }

    public void setMark(String mark) {
        this.mark = mark;
    }

    public String getMarkColor() {
        return markColor;
    }

    public void setMarkColor(String markColor) {
        this.markColor = markColor;
    }

    public int getWidth() {
        return width;
    }

    /**
     * Width and height stay 0 unless set, as on rows without a picture, so any sizing math on them
     * has to allow for 0.
     */
    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public boolean isDisplayAvatar() {
        return displayAvatar;
    }

    /**
     * Both display flags default to false, so a row shows neither avatar nor time until they are
     * set to true.
     */
    public void setDisplayAvatar(boolean displayAvatar) {
        this.displayAvatar = displayAvatar;
    }

    public boolean isDisplayTime() {
        return displayTime;
    }

    public void setDisplayTime(boolean displayTime) {
        this.displayTime = displayTime;
    }

}
