/*
 * Writes chat messages to the local database, with each method making one MessageDBProxy call and
 * doing no checks of its own. addLeft and addRight run the same insert. delete removes one message
 * by its row id. The conversation, event and user proxies are protected, so subclasses can reach
 * them.
 */
package com.lanlatra.him.adapter.control;

import com.lanlatra.him.dao.Message;
import com.lanlatra.him.dao.proxy.ConversationDBProxy;
import com.lanlatra.him.dao.proxy.EventDBProxy;
import com.lanlatra.him.dao.proxy.MessageDBProxy;
import com.lanlatra.him.dao.proxy.UserDBProxy;

/**
 * 消息管理类，负责消息在数据库中的增删改
 */
public class MessageManager {
    protected MessageDBProxy mMessageDBProxy;
    protected ConversationDBProxy mConversationDBProxy;
    protected EventDBProxy mEventDBProxy;
    protected UserDBProxy mUserDBProxy;

    public MessageManager() {
        mMessageDBProxy = new MessageDBProxy();
        mConversationDBProxy = new ConversationDBProxy();
        mEventDBProxy = new EventDBProxy();
        mUserDBProxy = new UserDBProxy();
    }

    public void addLeft(Message message) {
        //插入消息
        mMessageDBProxy.insertMessage(message);
    }

    public void addRight(Message message) {
        mMessageDBProxy.insertMessage(message);
    }

    public void delete(Long _id) {
        mMessageDBProxy.deleteMessage(_id);
    }

    public void update(Message message) {
        mMessageDBProxy.updateMessage(message);
    }

}
