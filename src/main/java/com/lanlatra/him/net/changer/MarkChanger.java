/*
 * Looks up marks and their posts: one mark by id, a keyword search, and a paged list of posts for
 * a mark. Each is sent as a GET, with the reply passed to the handler.
 */
package com.lanlatra.him.net.changer;

import com.lanlatra.him.BaseApplication;
import com.lanlatra.him.constant.URLConstant;
import com.lanlatra.him.wrapper.JHResponseHandler;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 通过标记ID，获得相应的帖子
 */
public class MarkChanger extends Changer {

	// --------------------获得标记详细信息-------------------------
	public void queryMark(long id, JHResponseHandler jhResponseHandler) {
		String url = URLConstant.server + String.format("/marks/%1$d", id);
		get(url, jhResponseHandler);
	}

	// -------------------搜索功能-------------------------
	public void queryMarks(String keyword, int isHot, JHResponseHandler jhResponseHandler) {
		// 关键字需编码后再放入查询串
		String encodedKeyword = keyword;
		// A null keyword skips encoding, and %s then writes it as the text null. Otherwise spaces
		// become plus signs, e.g. "a b" is sent as a+b.
		if (keyword != null) {
			try {
				encodedKeyword = URLEncoder.encode(keyword, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		String url = URLConstant.server
				+ String.format("/marks?keyword=%1$s&isHot=%2$d",
						encodedKeyword,isHot);
		get(url, jhResponseHandler);
	}

	public void getEventsByMark(int page, long markId,
							JHResponseHandler jhResponseHandler) {
		// Reads the token from BaseApplication.mUser, which must already be set.
		String url = URLConstant.server
				+ String
						.format("/events/geteventsbymark?page=%1$d&mark_id=%2$d&token=%3$s",
								page, markId, BaseApplication.mUser.getToken());
		get(url, jhResponseHandler);
	}

}
