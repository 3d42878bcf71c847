/*
 * Stores chat messages through the shared session's MessageDao and de-duplicates them by msgGuid,
 * not by row id. getMessages pages through one conversation newest-first in SQL and returns the
 * page oldest-first. resetMessages rewrites the send state of pending messages in one batch.
 */
package com.lanlatra.him.dao.proxy;

import com.lanlatra.him.dao.Message;
import com.lanlatra.him.dao.MessageDao;

import de.greenrobot.dao.query.WhereCondition;

import java.util.ArrayList;
import java.util.List;

public class MessageDBProxy extends BaseDBProxy {

    public void insertMessage(Message message) {
        // A message whose guid is already stored is dropped without notice.
        if (!hasMessage(message.getMsgGuid())) {
            openDao().insert(message);
        }
    }

    public void deleteMessages(long conversationId) {
        openDao().queryBuilder().where(MessageDao.Properties.ConversationId.eq(conversationId)).
                buildDelete().executeDeleteWithoutDetachingEntities();
    }

    public void deleteMessage(Long _id) {
        openDao().deleteByKey(_id);
    }

    public void updateMessage(Message message) {
        openDao().update(message);
    }

    public Message getMessage(String msgGuid) {
        return openDao().queryBuilder().where(MessageDao.Properties.MsgGuid.eq(msgGuid)).build().unique();
    }

    public List<Message> getMessages(int startPage, int pageSize, long conversationId) {

        // startPage is bound as the LIMIT offset in rows and pageSize as the count. With startPage
        // 20 and pageSize 10, the 20 newest are skipped and the next 10 are returned.
        List<Message> newestFirst = openDao().queryBuilder().where(new WhereCondition.StringCondition("conversation_id=? order by creation_time desc limit ?,?",
                conversationId, startPage, pageSize)).build().list();

        List<Message> results = new ArrayList<>();
        // Reversing puts the oldest message of the page first: newest-first [m9, m8, m7] becomes
        // [m7, m8, m9].
        for (int i = newestFirst.size() - 1; i >= 0; i--) {
            results.add(newestFirst.get(i));
        }
        return results;
    }

    public boolean hasMessage(String msgGuid) {
        return openDao().queryBuilder().where(MessageDao.Properties.MsgGuid.eq(msgGuid)).buildCount().count() > 0;
    }

    public void resetMessages() {
        // messages still in sending state (1) are marked as failed (3)
        List<Message> messages = openDao().queryBuilder().where(MessageDao.Properties.SendState.eq(1)).build().list();
        for (Message message : messages) {
            message.setSendState(3);
        }
        // updateInTx writes every changed message inside one transaction.
        openDao().updateInTx(messages);
    }

    public MessageDao openDao() {
        return getDaoSession().getMessageDao();
    }
}
