/*
 * Builds the GET request that lists one page of posts for an activity, signed with the token of
 * BaseApplication.mUser, and hands the JSON reply to the caller's handler.
 */
package com.lanlatra.him.net.changer;

import com.lanlatra.him.BaseApplication;
import com.lanlatra.him.constant.URLConstant;
import com.lanlatra.him.wrapper.JHResponseHandler;

/**
 * 通过活动ID获得帖子
 */
public class ActiveChanger extends Changer {

	public void getEventsByActivity(int page, long activityId,
			JHResponseHandler jhResponseHandler) {
		String url = URLConstant.server
				+ String
						.format("/events/geteventsbyactivity?page=%1$d&activity_id=%2$d&token=%3$s",
								page, activityId, BaseApplication.mUser.getToken());
		get(url, jhResponseHandler);
	}
}
