/*
 * Reads and writes Conversation rows through the ConversationDao of the session shared by
 * BaseDBProxy, fetched again by openDao on each call. Lookups go by primary id, by event id plus
 * user id, or by event id plus user guid. Unread totals come from raw SQL sums over the
 * unread_count column. Each method needs the logged-in state, because getDaoSession returns null
 * otherwise and openDao dereferences it.
 */
package com.lanlatra.him.dao.proxy;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lanlatra.him.dao.Conversation;
import com.lanlatra.him.dao.ConversationDao;

import java.util.List;

public class ConversationDBProxy extends BaseDBProxy {

    public ConversationDBProxy() {

    }

    /**
     * @return long > 0 is insert successful.
     * @see Conversation
     */
    public long insertConversation(Conversation conversation) {
        // Checks the id first, so a duplicate is skipped and 0 is returned instead of the row id
        // that greenDAO's insert gives.
        if (!hasConversation(conversation.getId())) {
            return openDao().insert(conversation);
        }

        return 0;
    }

    /**
     * @see Conversation
     */
    public void deleteConversation(long conversationId) {
        // Deletes in SQL without detaching, so Conversation objects already loaded stay in the
        // DAO's identity scope.
        openDao().queryBuilder().where(ConversationDao.Properties.Id.eq(conversationId)).
                buildDelete().executeDeleteWithoutDetachingEntities();
    }

    public void updateConversation(Conversation conversation) {
        openDao().update(conversation);
    }

    public boolean hasConversation(long conversationId) {
        return openDao().queryBuilder().where(ConversationDao.Properties.Id.eq(conversationId)).buildCount().count() > 0;
    }

    public boolean hasConversation(long eventId, long userId) {
        return openDao().queryBuilder().where(ConversationDao.Properties.EventId.eq(eventId),
                ConversationDao.Properties.UserId.eq(userId)).buildCount().count() > 0;
    }

    public Conversation getConversation(long conversationId) {
        // unique returns null when no row has this id.
        return openDao().queryBuilder().where(ConversationDao.Properties.Id.eq(conversationId)).unique();
    }

    public Conversation getConversation(long eventId, String fromUserGuid) {
        return openDao().queryBuilder().where(ConversationDao.Properties.EventId.eq(eventId),
                ConversationDao.Properties.UserGuid.eq(fromUserGuid)).unique();
    }

    public Conversation getConversation(long eventId, long userId) {
        return openDao().queryBuilder().where(ConversationDao.Properties.EventId.eq(eventId),
                ConversationDao.Properties.UserId.eq(userId)).unique();
    }

    public List<Conversation> getConversations() {
        // The most recently updated conversations come first.
        return openDao().queryBuilder().orderDesc(ConversationDao.Properties.UpdateTime).list();
    }

    public int getUnreadCount() {
        Cursor cursor = null;
        try {
            SQLiteDatabase database = openDao().getDatabase();
            // An aggregate without GROUP BY yields exactly one row, and over an empty table the
            // sum is NULL.
            cursor = database.rawQuery("select sum(unread_count) as unread_total from Conversation", null);
            cursor.moveToFirst();
            if (cursor.getCount() > 0) {
                return cursor.getInt(cursor.getColumnIndex("unread_total"));
            }
        } finally {
            // Closing in finally also releases the cursor on the early return above.
            if (cursor != null) {
                cursor.close();
            }
        }

        return 0;
    }

    public int getUnreadCountWeChat(long conversationId) {
        Cursor cursor = null;
        try {
            SQLiteDatabase database = openDao().getDatabase();

            // Same total, but one conversation is left out. For example, with rows (id 1, 3
            // unread) and (id 2, 5 unread) and conversationId 2, the result is 3.
            String sql = String.format("select sum(unread_count) as unread_total from Conversation where id!=%1$d", conversationId);

            cursor = database.rawQuery(sql, null);
            cursor.moveToFirst();
            if (cursor.getCount() > 0) {
                return cursor.getInt(cursor.getColumnIndex("unread_total"));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return 0;
    }

    private ConversationDao openDao() {
        return getDaoSession().getConversationDao();
    }
}
