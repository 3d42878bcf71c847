/*
 * Requests one page of all marks by GET with the page number and the current user's token, so
 * BaseApplication.mUser must be set; the reply goes to the handler.
 */
package com.lanlatra.him.net.changer;

import com.lanlatra.him.BaseApplication;
import com.lanlatra.him.constant.URLConstant;
import com.lanlatra.him.wrapper.JHResponseHandler;

/**
 * 发现功能
 *
 */
public class DiscoverChanger extends Changer {

    /**
     *  返回所有标记   GET
     */
    public void listAllMark(int page, JHResponseHandler jhResponseHandler) {
        String url = URLConstant.server
                + String
                .format("/marks/listallmark?page=%1$d&token=%2$s",
                        page,BaseApplication.mUser.getToken());

        get(url, jhResponseHandler);
    }
}
