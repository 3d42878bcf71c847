/*
 * Builds the home screen conversation list from local database tables and prunes those tables
 * while doing so. One lazily created instance owns four DB proxies. add, delete, update and the
 * getters pass straight through to those proxies, and delete removes a conversation's messages
 * before the conversation itself. refresh reads every conversation, joins it with its event and
 * user, deletes broken or long-expired ones, marks recently expired ones DUE with zero unread, and
 * turns the rest into ConversationBean rows. update and refresh post ConversationEvent notices on
 * the default EventBus so other lists can reload.
 */
package com.lanlatra.him.adapter.control;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.lanlatra.him.R;
import com.lanlatra.him.adapter.bean.ConversationBean;
import com.lanlatra.him.constant.EventType;
import com.lanlatra.him.constant.MessageType;
import com.lanlatra.him.dao.Conversation;
import com.lanlatra.him.dao.Event;
import com.lanlatra.him.dao.Mark;
import com.lanlatra.him.dao.User;
import com.lanlatra.him.dao.proxy.ConversationDBProxy;
import com.lanlatra.him.dao.proxy.EventDBProxy;
import com.lanlatra.him.dao.proxy.MessageDBProxy;
import com.lanlatra.him.dao.proxy.UserDBProxy;
import com.lanlatra.him.event.ConversationEvent;
import com.lanlatra.him.utils.App;
import com.lanlatra.him.utils.TimeUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页会话列表管理类，输入数据库数据，输出可显示的列表
 * 显示的列表就可以呈现在首页
 */
public class ConversationManager {
    public static ConversationManager instance;
    private MessageDBProxy mMessageDBProxy;
    private ConversationDBProxy mConversationDBProxy;
    private EventDBProxy mEventDBProxy;
    private UserDBProxy mUserDBProxy;

    /**
     * The first call creates the instance and its proxies; every later call returns that same
     * object.
     */
    public static ConversationManager getInstance() {
        if (instance == null) {
            syncInit();
        }
        return instance;
    }

    private static void syncInit() {
        instance = new ConversationManager();
    }

    private ConversationManager() {
        mMessageDBProxy = new MessageDBProxy();
        mConversationDBProxy = new ConversationDBProxy();
        mEventDBProxy = new EventDBProxy();
        mUserDBProxy = new UserDBProxy();
    }

    /**
     * 添加会话
     */
    public void add(Conversation conversation) {
        mConversationDBProxy.insertConversation(conversation);
    }

    /**
     * Messages go first, then the conversation row. refresh also calls this to prune invalid or
     * expired conversations.
     */
    public void delete(long conversationId) {
        mMessageDBProxy.deleteMessages(conversationId);
        mConversationDBProxy.deleteConversation(conversationId);
    }

    public void update(Conversation conversation) {
        // An id not in the database is a silent no-op. The CONVERSATION_UPDATE broadcast goes out
        // only after a real update.
        if (mConversationDBProxy.hasConversation(conversation.getId())) {
            mConversationDBProxy.updateConversation(conversation);
            //更新完所需更新的数据后，所有地方的会话列表也要统一更新
            EventBus.getDefault().post(new ConversationEvent(ConversationEvent.CONVERSATION_UPDATE));
        }
    }

    public int getUnreadCountWeChat(long conversationId) {
        return mConversationDBProxy.getUnreadCountWeChat(conversationId);
    }

    public Conversation getConversation(long id) {
        return mConversationDBProxy.getConversation(id);
    }

    /**
     * Also prunes the database as it goes: conversations with a missing user or event, and
     * long-expired ones, are deleted. CONVERSATION_REFRESH is posted every time, even when the
     * returned list is empty.
     */
    public List<ConversationBean> refresh() {
        List<ConversationBean> list = new ArrayList<>();
        List<Conversation> conversations = mConversationDBProxy.getConversations();
        Conversation conversation;
        // Slots for skipped conversations stay filled but never reach the list, so the returned
        // list holds only built rows, in the order the database gave them.
        ConversationBean[] conversationBeans = new ConversationBean[conversations.size()];
        // One timestamp serves the whole pass, so every conversation is judged against the same
        // moment.
        long currentSecond = TimeUtils.currentSecond();
        for (int i = 0; i < conversationBeans.length; i++) {
            conversation = conversations.get(i);
            conversationBeans[i] = new ConversationBean();
            //必须要解析这个会话才能显示在列表上
            Event event = mEventDBProxy.getEvent(conversation.getEventId());
            User user = mUserDBProxy.getUser(conversation.getUserGuid());
            //表明是一个无效的事件
            if (user == null || event == null) {
                delete(conversation.getId());
                continue;
            }
            conversationBeans[i].setConversation(conversation);
            conversationBeans[i].setEvent(event);
            conversationBeans[i].setUser(user);
            // Example with now 10000: dueTime 9300 and updateTime 9200 give gaps of 700 and 800,
            // both over 600, so the row is deleted. With updateTime 9500 the gap is 500, so the
            // row stays as DUE.
            if (conversation.getDueTime() < currentSecond) {
                //事件过期超过十分钟、且十分钟内会话没有更新，就删除
                if (currentSecond - conversation.getUpdateTime() > 600
                        && currentSecond - conversation.getDueTime() > 600) {
                    delete(conversation.getId());
                    continue;
                } else {
                    //更新点击状态变灰,变灰后将会话未读数归零
                    conversation.setUnreadCount(0);
                    mConversationDBProxy.updateConversation(conversation);
                    conversationBeans[i].setConversationType(ConversationBean.DUE);
                }
            } else {
                //此元事件为文字，需要将标签转化为文字
                if (event.getEventType().equals(EventType.TEXT)) {
                    conversationBeans[i].setConversationType(ConversationBean.TEXT);
                    String content = event.getContent();
                    if (TextUtils.isEmpty(content)) {
                        List<Mark> marks = JSON.parseArray(event.getMarks(), Mark.class);
                        content = marks.get(0).getTitle();
                    }
                    conversationBeans[i].setEventText(content);
                }
                //此元事件为图片，需要设置图片
                if (event.getEventType().equals(EventType.PICTURE)) {
                    conversationBeans[i].setConversationType(ConversationBean.PICTURE);
                    conversationBeans[i].setOriginAvatarUrl(user.getAvatarOriginUrl());
                    conversationBeans[i].setEventThumbPictureUrl(event.getImageThumbUrl());
                    conversationBeans[i].setEventOriginPictureUrl(event.getImageOriginUrl());
                }
            }
            //非系统消息需要显示在主界面上
            if (!MessageType.EVENT.equals(conversation.getType())) {
                conversationBeans[i].setChatUnreadCount(conversation.getUnreadCount() == 0 ? "" :
                        String.valueOf(conversation.getUnreadCount() < 99 ? conversation.getUnreadCount() : "99+"));
                conversationBeans[i].setChatContent(conversation.getContent());
                conversationBeans[i].setDueTime(conversation.getDueTime());
                conversationBeans[i].setChatTime(TimeUtils.getConversationTime(conversation.getUpdateTime()));
                // Any gender text other than the localized male string gets the female icon.
                conversationBeans[i].setChatUserGenderRes(user.getGender().equals(App.getString(R.string.male)) ?
                        R.drawable.ic_male : R.drawable.ic_female);
                conversationBeans[i].setChatUserName(user.getUserName());
                conversationBeans[i].setThumbAvatarUrl(user.getAvatarThumbUrl());
                list.add(conversationBeans[i]);
            }
        }
        //刷新列表后发送刷新消息
        EventBus.getDefault().post(new ConversationEvent(ConversationEvent.CONVERSATION_REFRESH));
        return list;
    }
}
