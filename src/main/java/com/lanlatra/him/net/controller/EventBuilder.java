/*
 * Converts server event JSON into Event objects, setting a local due time, the creator's id and
 * the marks array kept as text. updateEvent does the same conversion and writes the result back to
 * a stored event only when its attitude flag differs.
 */
package com.lanlatra.him.net.controller;

import com.alibaba.fastjson.JSON;
import com.lanlatra.him.dao.Event;
import com.lanlatra.him.dao.proxy.EventDBProxy;
import com.lanlatra.him.utils.TimeUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class EventBuilder extends Builder{

    EventDBProxy mEventDBProxy;

    public EventBuilder(){
        mEventDBProxy = new EventDBProxy();
    }


    /**
     * 插入数据库活动
     * @param eventObj
     * @return
     * @throws JSONException
     */
    public Event buildEvent(JSONObject eventObj) throws JSONException {
        JSONObject userObj = eventObj.getJSONObject("creationUser");

        Event event = JSON.parseObject(eventObj.toString(), Event.class);
        // Due time is lifespan plus now in seconds, e.g. a lifespan of 3600 received at second
        // 1000 gives 4600; both creationUser and marks must be present or JSONException is thrown.
        event.setDueTime(event.getEventLifeSpan()+ TimeUtils.currentSecond());
        long userId = userObj.getLong("id");
        event.setCreationUserId(userId);
        event.setMarks(eventObj.getJSONArray("marks").toString());

        return event;
    }

    /**
     * 更新数据库活动
     * @param eventObj
     * @return
     * @throws JSONException
     */
    public Event updateEvent(JSONObject eventObj) throws JSONException {

        JSONObject userObj = eventObj.getJSONObject("creationUser");

        Event event = JSON.parseObject(eventObj.toString(), Event.class);
        event.setDueTime(event.getEventLifeSpan()+ TimeUtils.currentSecond());
        long userId = userObj.getLong("id");
        event.setCreationUserId(userId);
        event.setMarks(eventObj.getJSONArray("marks").toString());

        Event dbEvent = mEventDBProxy.getEvent(event.getId());

        /*
            本地会话发送了态度
            这里解决只更新态度的请求
         */
        if(dbEvent!=null &&
                dbEvent.getHasSendAttitude()!=event.getHasSendAttitude()){
            // Copying the stored _id makes update target the existing row; when no row exists or
            // the flag matches, nothing is written.
            event.set_id(dbEvent.get_id());
            mEventDBProxy.update(event);
        }

        return event;
    }
}
