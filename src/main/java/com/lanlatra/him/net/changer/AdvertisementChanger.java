/*
 * Issues a parameterless GET for the advertisement list at the server base address and passes the
 * JSON reply to the caller's handler.
 */
package com.lanlatra.him.net.changer;

import com.lanlatra.him.constant.URLConstant;
import com.lanlatra.him.wrapper.JHResponseHandler;

/**
 * 获得广告
 */
public class AdvertisementChanger extends Changer {

    /**
     *  发现-获取所有广告类表   GET
     */
    public void getAdvertisements(JHResponseHandler jhResponseHandler) {
        String url = URLConstant.server
                + "/advertisements";

        get(url, jhResponseHandler);
    }
}
