/*
 * Holds one discover-list row that is fixed at construction and read back through getters. type
 * tells the list which row layout to use, and a mark row also carries its Mark so that a click can
 * pass it on.
 */
package com.lanlatra.him.adapter.bean;

import com.lanlatra.him.dao.Mark;

/**
 * 发现页Item的显示类，0为标签，1为中间的Label（其余各项为null）
 */
public class DiscoverBean {
    private int type;
    //标签图标URL
    private String icon;
    //标签标题
    private String content;
    //使用人数
    private String userCount;
    //标签颜色
    private String color;
    //点击时传给MarkCampActivity的标签
    private Mark mark;

    /**
     * Nothing is checked here. Each getter returns the same reference it was given, so the Mark
     * passed in is the very object a click hands on.
     */
    public DiscoverBean(int type, String icon, String content, String userCount, String color, Mark mark) {
        this.type = type;
        this.icon = icon;
        this.content = content;
        this.userCount = userCount;
        this.color = color;
        this.mark = mark;
    }

    public int getType() {
        return type;
    }

    public String getIcon() {
        return icon;
    }

    public String getContent() {
        return content;
    }

    public String getUserCount() {
        return userCount;
    }

    public String getColor() {
        return color;
    }

    public Mark getMark() {
        return mark;
    }
}
