/*
 * Holds one record made of two Long ids, a time range, a cover image reference with three URL
 * strings, and a mark string with its id, all nullable and changed only through plain accessors.
 * Unlike Event it is not Serializable and does not override equals or hashCode, so two instances
 * compare by identity. Its set_id has no JSON annotation.
 */
package com.lanlatra.him.dao;

public class MarkContainer {

    private Long _id;
    private Long id;
    /**
     * Neither the setters nor the constructor check that startTime comes before endTime; either
     * may also be null.
     */
    private Long startTime;
    private Long endTime;
    private Long cover_id;
    /**
     * The three cover URLs and cover_id are set independently, so nothing here keeps them
     * consistent with one another.
     */
    private String coverOriginUrl;
    private String coverMediumUrl;
    private String coverThumbUrl;
    private String mark;
    private Long mark_id;

    public MarkContainer() {
    }

    public MarkContainer(Long _id) {
        this._id = _id;
    }

    /**
     * Assigns all ten fields positionally in declaration order; six of the parameters are Long, so
     * arguments passed in the wrong order still compile.
     */
    public MarkContainer(Long _id, Long id, Long startTime, Long endTime, Long cover_id, String coverOriginUrl, String coverMediumUrl, String coverThumbUrl, String mark, Long mark_id) {
        this._id = _id;
        this.id = id;
        this.startTime = startTime;
        this.endTime = endTime;
        this.cover_id = cover_id;
        this.coverOriginUrl = coverOriginUrl;
        this.coverMediumUrl = coverMediumUrl;
        this.coverThumbUrl = coverThumbUrl;
        this.mark = mark;
        this.mark_id = mark_id;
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

    public Long getStartTime() {
        return startTime;
    }

    public void setStartTime(Long startTime) {
        this.startTime = startTime;
    }

    public Long getEndTime() {
        return endTime;
    }

    public void setEndTime(Long endTime) {
        this.endTime = endTime;
    }

    public Long getCover_id() {
        return cover_id;
    }

    public void setCover_id(Long cover_id) {
        this.cover_id = cover_id;
    }

    public String getCoverOriginUrl() {
        return coverOriginUrl;
    }

    public void setCoverOriginUrl(String coverOriginUrl) {
        this.coverOriginUrl = coverOriginUrl;
    }

    public String getCoverMediumUrl() {
        return coverMediumUrl;
    }

    public void setCoverMediumUrl(String coverMediumUrl) {
        this.coverMediumUrl = coverMediumUrl;
    }

    public String getCoverThumbUrl() {
        return coverThumbUrl;
    }

    public void setCoverThumbUrl(String coverThumbUrl) {
        this.coverThumbUrl = coverThumbUrl;
    }

    public String getMark() {
        return mark;
    }

    public void setMark(String mark) {
        this.mark = mark;
    }

    public Long getMark_id() {
        return mark_id;
    }

    public void setMark_id(Long mark_id) {
        this.mark_id = mark_id;
    }


}
