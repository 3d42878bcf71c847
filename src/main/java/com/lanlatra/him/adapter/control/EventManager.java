/*
 * Turns a JSON array of events from the server into EventBean rows, storing events, users and
 * conversations locally as it goes. getEventBeans first deletes expired events from the database.
 * Then, for each event that has a creationUser, it updates the event, the user and their
 * conversation through the three builders and fills a bean with user details, the distance to the
 * current user, time text, the picture, the activity title and the mark titles. Activity and mark
 * titles become SpannableStrings colored yellow and white. When spannableClick is true, tapping
 * them opens the activity or mark screen through the Context given to the constructor.
 */
package com.lanlatra.him.adapter.control;

import android.content.Context;
import android.content.Intent;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.lanlatra.him.BaseApplication;
import com.lanlatra.him.R;
import com.lanlatra.him.activity.ActivityCampActivity;
import com.lanlatra.him.activity.MarkCampActivity;
import com.lanlatra.him.adapter.bean.EventBean;
import com.lanlatra.him.dao.Activity;
import com.lanlatra.him.dao.Conversation;
import com.lanlatra.him.dao.Event;
import com.lanlatra.him.dao.Mark;
import com.lanlatra.him.dao.User;
import com.lanlatra.him.dao.proxy.EventDBProxy;
import com.lanlatra.him.net.controller.ConversationBuilder;
import com.lanlatra.him.net.controller.EventBuilder;
import com.lanlatra.him.net.controller.UserBuilder;
import com.lanlatra.him.utils.TimeUtils;
import com.lanlatra.him.wrapper.MLocationClient;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 事件管理类，将事件JSON解析成可显示的列表
 */
public class EventManager {

    /**
     * Used both for resource colors and to start screens from the click spans.
     */
    private Context mContext;
    private EventBuilder mEventBuilder;
    private ConversationBuilder mConversationBuilder;
    private UserBuilder mUserBuilder;

    public EventManager(Context context) {
        this.mContext = context;
        this.mConversationBuilder = new ConversationBuilder();
        this.mEventBuilder = new EventBuilder();
        this.mUserBuilder = new UserBuilder();
    }

    /**
     * Records without creationUser are skipped, and the others keep input order. The conversation
     * is built from the event and user returned just before it, so those two updates must come
     * first.
     */
    public List<EventBean> getEventBeans(JSONArray jsonEvents, boolean spannableClick) throws JSONException {
        //在解析事件前删除数据库中过期的事件
        new EventDBProxy().deleteDueEvent();
        Event event;
        JSONObject jsonEvent;
        JSONObject jsonUser;
        User user;
        Conversation conversation;
        JSONObject jsonActive;
        List<EventBean> eventBeans = new ArrayList<>();
        EventBean bean;
        //对获取的每个元事件JSON进行解析
        for (int i = 0; i < jsonEvents.length(); i++) {
            jsonEvent = jsonEvents.getJSONObject(i);
            //首先必须保证JSON包含创建者信息
            if (!jsonEvent.has("creationUser")) {
                continue;
            }
            jsonUser = jsonEvent.getJSONObject("creationUser");
            //更新元事件
            event = mEventBuilder.updateEvent(jsonEvent);
            //更新元事件所隶属的用户
            user = mUserBuilder.updateUser(jsonUser);
            //更新元事件的会话
            conversation = mConversationBuilder.updateConversation(event, user);

            bean = new EventBean();
            bean.setType(event.getEventType());
            bean.setEvent(event);
            bean.setUser(user);
            bean.setConversation(conversation);
            bean.setAvatar(user.getAvatarThumbUrl());
            bean.setName(user.getUserName());
            bean.setGender(user.getGender());
            //获取距离
            bean.setDistance(MLocationClient.formatDistance(getDistance(event)));
            //设置图片
            bean.setPicture(event.getImageMediumUrl());
            bean.setContent(event.getContent());
            bean.setShareUrl(event.getShareUrl());
            // A positive lifespan shows the remaining time; zero or less shows the creation date.
            if (event.getEventLifeSpan() > 0) {
                bean.setTime(TimeUtils.getRemainCHZ(event.getEventLifeSpan()));
            } else {
                bean.setTime(TimeUtils.getDate(event.getCreationTime()));
            }

            //设置元事件所属的活动
            if (jsonEvent.has("activity")) {
                jsonActive = jsonEvent.getJSONObject("activity");
                final Activity activity = JSON.parseObject(jsonActive.toString(), Activity.class);
                // If the activity parses to null, setActive receives null and no spans are made.
                bean.setActive(getActivitySpannable(activity, spannableClick));
            }
            //设置Mark
            if (jsonEvent.has("marks")) {
                List<Mark> marks = JSON.parseArray(jsonEvent.getJSONArray("marks").toString(), Mark.class);
                if (marks.size() > 0) {
                    // Only the first mark's color sets the background, while every title is joined
                    // with no separator. For example, "Food" and "Run" give "FoodRun" with white
                    // ranges [0,4) and [4,7).
                    bean.setMark(getMarkSpannable(marks, "", spannableClick));
                    bean.setMarkBackgroundColor(marks.get(0).getColor());
                }
            }

            //设置态度类型
            bean.setAttitudeType(event.getHasSendAttitude());
            //设置5种态度数目
            bean.setAttitude1(event.getAttitude1Count());
            bean.setAttitude2(event.getAttitude2Count());
            bean.setAttitude3(event.getAttitude3Count());
            bean.setAttitude4(event.getAttitude4Count());
            bean.setAttitude5(event.getAttitude5Count());
            // Set only when the key is present; otherwise the bean keeps its own default.
            if (jsonUser.has("isNotRealUser")) {
                bean.setIsNotRealUser(jsonUser.getInt("isNotRealUser"));
            }
            eventBeans.add(bean);
        }
        return eventBeans;
    }

    /**
     * Builds the text by appending titles back to back and recording each one's range, then
     * appends content, which getEventBeans passes as "". Every range is white and is clickable
     * when spannableClick is true. SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at a range's edge
     * out of its style.
     */
    private SpannableString getMarkSpannable(List<Mark> marks, String content, boolean spannableClick) {
        List<MarkSpace> markSpaces = new ArrayList<>();
        StringBuilder builder = new StringBuilder();
        String title;
        MarkSpace markSpace;
        int start = 0;
        //记录每个Mark的起止位置
        for (Mark mark : marks) {
            title = mark.getTitle();
            builder.append(title);
            markSpace = new MarkSpace(start, builder.length());
            markSpaces.add(markSpace);
            start = builder.length();
        }
        builder.append(content);
        SpannableString spannableString = new SpannableString(builder);
        ForegroundColorSpan span;
        for (int i = 0; i < markSpaces.size(); i++) {
            markSpace = markSpaces.get(i);
            // final so the anonymous ClickableSpan can capture the mark that belongs to this
            // range.
            final Mark markEntity = marks.get(i);
            //Mark文字设为白色
            span = new ForegroundColorSpan(mContext.getResources().getColor(R.color.white));
            spannableString.setSpan(span, markSpace.start, markSpace.end,
                    SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
            if (spannableClick) {
                spannableString.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        Intent intent = new Intent(mContext, MarkCampActivity.class);
                        intent.putExtra("mark", markEntity);
                        mContext.startActivity(intent);
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        ds.setColor(mContext.getResources().getColor(R.color.white));
                        ds.setUnderlineText(false);
                    }
                }, markSpace.start, markSpace.end, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return spannableString;
    }

    /**
     * Returns null for a null activity; otherwise the whole title is yellow and, with
     * spannableClick, opens ActivityCampActivity.
     */
    private SpannableString getActivitySpannable(final Activity activity, boolean spannableClick) {
        SpannableString spannableString;
        if (activity == null) {
            spannableString = null;
        } else {
            spannableString = new SpannableString(activity.getTitle());
            spannableString.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.yellow)),
                    0, activity.getTitle().length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
            if (spannableClick) {
                spannableString.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        Intent intent = new Intent(mContext, ActivityCampActivity.class);
                        intent.putExtra("activity", activity);
                        mContext.startActivity(intent);
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        ds.setColor(mContext.getResources().getColor(R.color.yellow));
                        ds.setUnderlineText(false);
                    }
                }, 0, activity.getTitle().length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return spannableString;
    }

    //获取某元事件与自己的距离
    private double getDistance(Event event) {
        // Longitude is passed before latitude for both points, in the order
        // MLocationClient.getDistance takes them.
        double lon1 = event.getLongitude();
        double lat1 = event.getLatitude();
        double lon2 = BaseApplication.mUser.getLongitude();
        double lat2 = BaseApplication.mUser.getLatitude();
        return MLocationClient.getDistance(lon1, lat1, lon2, lat2);
    }

    /**
     * Half-open range [start, end) of one mark title within the built text.
     */
    private class MarkSpace {
        public int start;
        public int end;

        public MarkSpace(int start, int end) {
            this.start = start;
            this.end = end;
        }
    }
}
