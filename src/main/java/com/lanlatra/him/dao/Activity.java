/*
 * Holds one campaign in memory, filled either by fastjson from the server or by ActivityDao from
 * the ACTIVITY table, and implements ExternalShare. Two keys live side by side: _id is the local
 * row key that ActivityDao writes back after an insert, and id carries the server's value.
 */
package com.lanlatra.him.dao;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * A campaign an event can join, parsed by fastjson from an event's "activity". endTime is in
 * seconds.
 */
public class Activity implements ExternalShare {

    private Long _id;
    /**
     * The server-side id. ActivityDao stores it as a plain column and keys rows only by _id.
     */
    private Long id;
    private String title;
    private String content;
    /**
     * Boxed like the other numbers, so a missing value stays null through both JSON parsing and
     * the database.
     */
    private Long endTime;
    private Integer useCount;
    private String shareUrl;
    private String coverMediumUrl;
    private String forcast_coverMediumUrl;

    /**
     * Two callers need the no-arg constructor. fastjson creates the object before calling setters,
     * and ActivityDao.readEntity creates an empty instance before filling each column.
     */
    public Activity() {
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

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public Long getEndTime() {
        return endTime;
    }

    public void setEndTime(Long endTime) {
        this.endTime = endTime;
    }

    public Integer getUseCount() {
        return useCount;
    }

    public void setUseCount(Integer useCount) {
        this.useCount = useCount;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public String getCoverMediumUrl() {
        return coverMediumUrl;
    }

    public void setCoverMediumUrl(String coverMediumUrl) {
        this.coverMediumUrl = coverMediumUrl;
    }

    public String getForcast_coverMediumUrl() {
        return forcast_coverMediumUrl;
    }

    public void setForcast_coverMediumUrl(String forcast_coverMediumUrl) {
        this.forcast_coverMediumUrl = forcast_coverMediumUrl;
    }

}
