/*
 * Plain holder for one mark with public setters, so fastjson can fill it by matching each JSON key
 * to a setter name.
 */
package com.lanlatra.him.adapter.bean;

/**
 * 标签的显示类，由fastjson从服务器的标签JSON解析（id、title、color）
 */
public class MarkBean {
    /**
     * A boxed Long, so a mark whose JSON has no id keeps null rather than 0.
     */
    private Long id;
    //标签文字
    private String title;
    //标签背景色，Color.parseColor可解析的字符串
    private String color;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }
}
