/*
 * Wraps two GET requests about likes the current user received: a paged list and an unread count.
 * Both are signed with the token from BaseApplication.mUser, which must be set first.
 */
package com.lanlatra.him.net.changer;

import com.lanlatra.him.BaseApplication;
import com.lanlatra.him.constant.URLConstant;
import com.lanlatra.him.wrapper.JHResponseHandler;

/**
 * 我收到的赞
 */
public class AttitudeChanger extends Changer {

    /**
     * 分页列出赞 GET
     */
    public void listAttitude(int page, JHResponseHandler jhResponseHandler) {
        String url = URLConstant.server
                + String
                .format("/events/listattitude?token=%1$s&page=%2$d",
                        BaseApplication.mUser.getToken(),page);

        get(url, jhResponseHandler);
    }

    /**
     * 统计未读赞  GET
     */
    public void countUnreadAttitude(JHResponseHandler jhResponseHandler) {
        // The unread count comes from the users notification endpoint, not the events one used for
        // the list.
        String url = URLConstant.server
                + String
                .format("/users/countunreadnotification?token=%1$s",
                        BaseApplication.mUser.getToken());

        get(url, jhResponseHandler);
    }
}
