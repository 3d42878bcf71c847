/*
 * Holds one mark as a plain bean whose getter and setter pairs let both fastjson and MarkDao fill
 * it one field at a time. Two identifiers stay apart: _id is the local row key, which MarkDao
 * reads from column 0 and writes back after an insert, while id carries the server's value.
 */
package com.lanlatra.him.dao;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * A mark (tag) from the server, parsed by fastjson from the "marks" of an event or from the mark
 * lists. color is a string for Color.parseColor.
 */
public class Mark implements ExternalShare {

    /**
     * Null until MarkDao stores or loads the mark; MarkDao.getKey returns it as the row key.
     */
    private Long _id;
    private Long id;
    private String title;
    private String color;
    private String shareUrl;
    private Integer useCount;
    private String iconThumbUrl;

    /**
     * MarkDao.readEntity relies on this empty constructor, creating the object before setting each
     * column.
     */
    public Mark() {
    }

    public Long get_id() {
        return _id;
    }

    /**
     * Not taken from JSON: fastjson would otherwise also map set_id to "id" and may fill _id with
     * the server's id.
     */
    @JSONField(deserialize = false)
    public void set_id(Long _id) {
        this._id = _id;
    }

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

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public Integer getUseCount() {
        return useCount;
    }

    public void setUseCount(Integer useCount) {
        this.useCount = useCount;
    }

    public String getIconThumbUrl() {
        return iconThumbUrl;
    }

    public void setIconThumbUrl(String iconThumbUrl) {
        this.iconThumbUrl = iconThumbUrl;
    }

}
