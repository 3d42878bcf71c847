/*
 * Turns a JSON array of attitude records into AttitudeBean rows for the attitude list. Each record
 * holds a nested user and event that are parsed with fastjson. getAttitudes skips records whose
 * user or event parse to null, maps attitude_id 1 to 5 to a large icon and a prompt that contains
 * the user's name, and takes the text to show from the event. The class keeps no state, so calls
 * do not affect each other.
 */
package com.lanlatra.him.adapter.control;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.lanlatra.him.R;
import com.lanlatra.him.adapter.bean.AttitudeBean;
import com.lanlatra.him.constant.EventType;
import com.lanlatra.him.dao.Event;
import com.lanlatra.him.dao.Mark;
import com.lanlatra.him.dao.User;
import com.lanlatra.him.utils.App;
import com.lanlatra.him.utils.TimeUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 态度信息列表的管理类，输入JSON数据，返回态度列表
 */
public class AttitudeManager {


    /**
     * Rows keep the input order minus skipped records, and an empty array gives an empty list. A
     * missing user, event, attitude_id or creationTime key throws JSONException and stops the
     * whole parse.
     */
    public List<AttitudeBean> getAttitudes(JSONArray jsonAttitudes) throws JSONException {
        List<AttitudeBean> attitudeBeans = new ArrayList<>();
        JSONObject jsonAttitude;
        //态度信息
        User user;
        Event event;
        int attitudeId;
        Long lastAttitudeCreationTime;
        String time;
        int attitudeRes;
        String prompt;
        int type;
        String content;
        //解析态度字符串
        for (int i = 0; i < jsonAttitudes.length(); i++) {
            jsonAttitude = jsonAttitudes.getJSONObject(i);
            user = JSON.parseObject(jsonAttitude.get("user").toString(), User.class);
            if (user == null) {
                continue;
            }
            event = JSON.parseObject(jsonAttitude.get("event").toString(), Event.class);
            if (event == null) {
                continue;
            }
            attitudeId = jsonAttitude.getInt("attitude_id");
            lastAttitudeCreationTime = jsonAttitude.getLong("creationTime");
            // The creation time becomes relative "time ago" text through TimeUtils.getPastTime.
            time = TimeUtils.getPastTime(lastAttitudeCreationTime);
            // For example, id 3 gives ic_attitude_3_large and the attitude_type_3 string formatted
            // with the user's name. An id outside 1 to 5 still gives a row, but with icon 0, an
            // empty prompt and an empty time.
            switch (attitudeId) {
                case 1:
                    attitudeRes = R.drawable.ic_attitude_1_large;
                    prompt = String.format(App.getString(R.string.attitude_type_1), user.getUserName());
                    break;
                case 2:
                    attitudeRes = R.drawable.ic_attitude_2_large;
                    prompt = String.format(App.getString(R.string.attitude_type_2), user.getUserName());
                    break;
                case 3:
                    attitudeRes = R.drawable.ic_attitude_3_large;
                    prompt = String.format(App.getString(R.string.attitude_type_3), user.getUserName());
                    break;
                case 4:
                    attitudeRes = R.drawable.ic_attitude_4_large;
                    prompt = String.format(App.getString(R.string.attitude_type_4), user.getUserName());
                    break;
                case 5:
                    attitudeRes = R.drawable.ic_attitude_5_large;
                    prompt = String.format(App.getString(R.string.attitude_type_5), user.getUserName());
                    break;
                default:
                    attitudeRes = 0;
                    prompt = "";
                    time = "";
                    break;
            }
            //文字事件为0，其他为1
            type = event.getEventType().equals(EventType.TEXT) ? 0 : 1;
            // The first mark's title is used only when content is empty and the marks JSON is
            // non-empty. If that JSON parses to an empty list, content keeps its empty value.
            content = event.getContent();
            //没有文字内容时，content取第一个Mark的标题
            if (TextUtils.isEmpty(content) && !TextUtils.isEmpty(event.getMarks())) {
                List<Mark> marks = JSON.parseArray(event.getMarks(), Mark.class);
                if (marks.size() > 0) {
                    content = marks.get(0).getTitle();
                }
            }
            // The thumbnail URL is passed for every type; for text events it is whatever the event
            // holds.
            AttitudeBean bean = new AttitudeBean(type, attitudeRes,
                    prompt, event.getImageThumbUrl(), content, time);
            attitudeBeans.add(bean);
        }
        return attitudeBeans;
    }

}
