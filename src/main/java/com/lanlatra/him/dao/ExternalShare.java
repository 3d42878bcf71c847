/*
 * Serializable contract for objects exposing a title, a share URL and a use count through accessor
 * pairs.
 */
package com.lanlatra.him.dao;

import java.io.Serializable;

public interface ExternalShare extends Serializable {
    public String getTitle();
    public void setTitle(String title);
    public String getShareUrl();
    public void setShareUrl(String url);
    public Integer getUseCount();
    public void setUseCount(Integer count);
}
