/*
 * Sends and fetches posts. sendEvent posts a new post as request params, with fields chosen by its
 * type. The list, count and attitude methods build query strings, formatting coordinates in
 * Locale.US, and pass the caller's handler straight to Changer's get or post. Every method takes
 * the token as a parameter instead of reading BaseApplication.mUser.
 */
package com.lanlatra.him.net.changer;

import com.lanlatra.him.constant.EventType;
import com.lanlatra.him.constant.URLConstant;
import com.lanlatra.him.dao.Event;
import com.lanlatra.him.wrapper.JHResponseHandler;
import com.lanlatra.him.wrapper.MRequestParams;
import com.loopj.android.http.JsonHttpResponseHandler;

import org.json.JSONObject;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Locale;

public class EventChanger extends Changer {

	/**
	 * 发送event
	 */
	public void sendEvent(String token, Event event, String photoPath,
			JsonHttpResponseHandler jsonHttpResponseHandler) {
		try {
			String url = URLConstant.server
					+ String.format("/events?token=%1$s", token);
			MRequestParams params = new MRequestParams();
			String eventType = event.getEventType();

				// These fields go out for every type. topic_id, sticker_id and package_id are
				// always 0, and types other than TEXT, PICTURE and POI get only these fields.
				params.put("eventType", eventType);
				params.put("longitude", String.valueOf(event.getLongitude()));
				params.put("latitude", String.valueOf(event.getLatitude()));
				params.put("province", event.getProvince());
				params.put("city", event.getCity());
				params.put("district", event.getDistrict());
				params.put("topic_id", 0);
				params.put("sticker_id", 0);
				params.put("package_id", 0);
				params.put("mark_ids", event.getMarks());
				params.put("activity_id", event.getActivity_id());
				params.put("sendGuid",event.getSendGuid());

			if (EventType.TEXT.equals(eventType)) {
				// A null content is sent as an empty string rather than omitted.
				params.put("content", event.getContent() == null?"":event.getContent());

			} else if (EventType.PICTURE.equals(eventType)) {
				// photoPath is read only for PICTURE events. If the file can't be opened, the
				// catch below runs, nothing is posted and the handler hears of the failure.
				File photo = new File(photoPath);
				params.put("content", event.getContent() == null?"":event.getContent());
				// The image part is labelled image/jpeg whatever the file's actual format.
				params.put("image", photo, "image/jpeg");

			} else if (EventType.POI.equals(eventType)) {
				// POI posts carry the place fields but no content field.
				params.put("poi_id", event.getPoi_id());
				params.put("poi_title", event.getPoi_title());
				params.put("poi_address", event.getPoi_address());
				params.put("poi_category", event.getPoi_category());
				params.put("poi_type", event.getPoi_type());

			}

			post(url, params, jsonHttpResponseHandler);

		} catch (FileNotFoundException e) {
			e.printStackTrace();
			// Status 0 with null headers and body tells the handler that no HTTP reply exists; the
			// cast selects the JSONObject overload of onFailure.
			jsonHttpResponseHandler.onFailure(0, null, e, (JSONObject) null);
		}
	}


	/**
	 * 主页功能：用户刷新和加载更多帖子,分页
	 */
	public void listByHome(int page, double lon, double lat, long lastRefreshTime,
						   String token,JHResponseHandler jhResponseHandler) {
		// Locale.US keeps a decimal point in %f, which prints six decimals: longitude 116.4
		// becomes 116.400000. A locale with a decimal comma would break the query string.
		String url = URLConstant.server
				+ String
						.format(Locale.US, "/events/listbyhome?page=%1$d&longitude=%2$f&latitude=%3$f&lastRefreshTime=%4$d&token=%5$s",
								page, lon, lat, lastRefreshTime,token);
		get(url, jhResponseHandler);
	}

	/**
	 * 用户刷新和加载更多帖子,分页
	 */
	public void refreshEvents(int page, double lon, double lat, String token,long lastRefreshTime,
			JsonHttpResponseHandler jsonHttpResponseHandler) {
		String url = URLConstant.server
				+ String
						.format(Locale.US, "/events?page=%1$d&longitude=%2$f&latitude=%3$f&token=%4$s&lastRefreshTime=%5$d",
								page, lon, lat, token,lastRefreshTime);
		get(url, jsonHttpResponseHandler);
	}

	/**
	 * 用户刷新和加载更多帖子,分页
	 */
	public void loadEvents(int page, double lon, double lat, String token,long lastRefreshTime,
			JsonHttpResponseHandler jsonHttpResponseHandler) {
		// Builds the same URL as refreshEvents; the two differ only by name.
		String url = URLConstant.server
				+ String
						.format(Locale.US, "/events?page=%1$d&longitude=%2$f&latitude=%3$f&token=%4$s&lastRefreshTime=%5$d",
								page, lon, lat, token,lastRefreshTime);
		get(url, jsonHttpResponseHandler);
	}

	/**
	 * 查询未读的帖子数
	 */
	public void queryEventsCount(long lastRefreshTime, double lon, double lat, String token,
								 JsonHttpResponseHandler jsonHttpResponseHandler) {
		String url = URLConstant.server
				+ String
						.format(Locale.US, "/events/countunreadevent?lastRefreshTime=%1$d&longitude=%2$f&latitude=%3$f&token=%4$s",
								lastRefreshTime,lon,lat,token);
		// Uses POST with every value in the query string and no body.
		post(url, jsonHttpResponseHandler);

	}

	/**
	 * 对帖子赞和取消赞
	 */
	public void sendAttitude(String token, long eventId, int attitude,
			JsonHttpResponseHandler jsonHttpResponseHandler) {
		String url = URLConstant.server
				+ String.format("/events/sendattitude?token=%1$s", token);
		MRequestParams params = new MRequestParams();
		// Sent as form fields, with attitude under the name attitude_id.
		params.put("event_id", eventId);
		params.put("attitude_id", attitude);
		post(url, params, jsonHttpResponseHandler);
	}

}
