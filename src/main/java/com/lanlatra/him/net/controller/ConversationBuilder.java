/*
 * Creates Conversation records linking an event to a chat partner, stamping both time fields with
 * the current second and copying the event's due time. A conversation is built either from a
 * received message, taking the message's type and text, or from the event alone, taking the EVENT
 * type and the event's content. updateConversation prefers a stored conversation for the same
 * event and user over a freshly built one.
 */
package com.lanlatra.him.net.controller;

import com.lanlatra.him.constant.MessageType;
import com.lanlatra.him.dao.Conversation;
import com.lanlatra.him.dao.Event;
import com.lanlatra.him.dao.Message;
import com.lanlatra.him.dao.User;
import com.lanlatra.him.dao.proxy.ConversationDBProxy;
import com.lanlatra.him.utils.App;
import com.lanlatra.him.utils.TimeUtils;

import org.json.JSONException;

public class ConversationBuilder extends Builder{

    ConversationDBProxy mConversationDBProxy;//数据库工具

    public ConversationBuilder(){
        mConversationDBProxy = new ConversationDBProxy();
    }


    /**
     * 创建会话
     * @param message 消息
     * @param event 活动
     * @param user 用户
     * @return 会话
     * @throws JSONException
     */
    public Conversation buildConversation(Message message,Event event,User user)
            throws JSONException{
        // A picture message stores the PICTURE type constant as its text instead of the message
        // content; the constant 1 here is 0 in the event-only form below.
        return new Conversation(null, App.generatorIdentity(),message.getMsgType(),
                        event.getId(),user.getId(),user.getChatGuid(),
                        message.getType().equals(MessageType.Message.PICTURE)?MessageType.Message.PICTURE
                                :message.getContent(),1, TimeUtils.currentSecond(),
                        TimeUtils.currentSecond(),event.getDueTime());
    }

    /**
     * 新建会话
     * @param event
     * @param user
     * @return
     * @throws JSONException
     */
    public Conversation buildConversation(Event event,User user)
            throws JSONException{
        return new Conversation(null, App.generatorIdentity(),MessageType.EVENT,
                        event.getId(),user.getId(),user.getChatGuid(),
                        event.getContent(),0, TimeUtils.currentSecond(),
                        TimeUtils.currentSecond(),event.getDueTime());
    }

    /**
     * 更新会话
     * @param event
     * @param user
     * @return
     * @throws JSONException
     */
    public Conversation updateConversation(Event event,User user)
            throws JSONException {
        Conversation conversation = buildConversation(event,user);
        // The fresh conversation built above, with its new identity, is discarded when a stored
        // one exists; neither is written to the database here.
        if(mConversationDBProxy.hasConversation(event.getId(),user.getId()))
            conversation = mConversationDBProxy.getConversation(event.getId(),user.getId());
        return conversation;
    }

}
