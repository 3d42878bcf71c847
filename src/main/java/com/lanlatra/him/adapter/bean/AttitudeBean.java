/*
 * Holds the ready-to-show values of one attitude-list item. The constructor sets every field once
 * and the getters only read them back, so an item cannot change after it is built.
 */
package com.lanlatra.him.adapter.bean;

/**
 * 态度列表Item的显示类
 */
public class AttitudeBean {
    //元事件类型，文字事件为0，其他为1
    private int type;
    //态度图标的资源id
    private int attitudeRes;
    //提示文字，如某人对你表达了态度
    private String prompt;
    //元事件的缩略图URL
    private String picture;
    //元事件的文字
    private String text;
    //态度的时间
    private String time;

    /**
     * Values are stored exactly as passed, with no null or range checks, so a type other than 0 or
     * 1 is kept as given.
     */
    public AttitudeBean(int type, int attitudeRes, String prompt, String picture, String text, String time) {
        this.type = type;
        this.attitudeRes = attitudeRes;
        this.prompt = prompt;
        this.picture = picture;
        this.text = text;
        this.time = time;
    }

    public int getType() {
        return type;
    }

    public int getAttitudeRes() {
        return attitudeRes;
    }

    public String getPrompt() {
        return prompt;
    }

    public String getPicture() {
        return picture;
    }

    public String getText() {
        return text;
    }

    public String getTime() {
        return time;
    }
}
