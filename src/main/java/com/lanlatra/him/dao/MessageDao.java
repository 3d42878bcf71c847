/*
 * Maps Message objects to rows of the SQLite table MESSAGE for AbstractDao, which drives inserts,
 * loads and updates through these callbacks. createTable and dropTable are static so they can run
 * on a bare SQLiteDatabase before any DAO exists. Each field has one fixed position: Properties
 * ordinal n is column n in createTable, statement parameter n+1 in bindValues and cursor column
 * offset+n in readEntity. Adding or moving a field therefore means changing all four in step. The
 * primary key is the local _id, which updateKeyAfterInsert copies back into the entity.
 */
package com.lanlatra.him.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table MESSAGE.
 */
public class MessageDao extends AbstractDao<Message, Long> {

    public static final String TABLENAME = "MESSAGE";

    /**
     * Properties of entity Message.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The arguments are ordinal, Java type, field name, whether it is the primary key, and
         * column name. Only _id is marked as the key.
         */
        public final static Property _id = new Property(0, Long.class, "_id", true, "_id");
        public final static Property MsgGuid = new Property(1, String.class, "msgGuid", false, "MSG_GUID");
        public final static Property MsgType = new Property(2, String.class, "msgType", false, "MSG_TYPE");
        public final static Property Type = new Property(3, String.class, "type", false, "TYPE");
        /**
         * long.class rather than Long.class marks the fields that can never be null and whose
         * columns are NOT NULL.
         */
        public final static Property ConversationId = new Property(4, long.class, "conversationId", false, "CONVERSATION_ID");
        public final static Property EventId = new Property(5, Long.class, "eventId", false, "EVENT_ID");
        public final static Property FromUserGuid = new Property(6, String.class, "fromUserGuid", false, "FROM_USER_GUID");
        public final static Property ToUserGuid = new Property(7, String.class, "toUserGuid", false, "TO_USER_GUID");
        public final static Property SendState = new Property(8, int.class, "sendState", false, "SEND_STATE");
        public final static Property ReceiveState = new Property(9, int.class, "receiveState", false, "RECEIVE_STATE");
        public final static Property Content = new Property(10, String.class, "content", false, "CONTENT");
        public final static Property CreationTime = new Property(11, Long.class, "creationTime", false, "CREATION_TIME");
        public final static Property Attachment_id = new Property(12, Long.class, "attachment_id", false, "ATTACHMENT_ID");
        public final static Property ImageThumbUrl = new Property(13, String.class, "imageThumbUrl", false, "IMAGE_THUMB_URL");
        public final static Property ImageMediumUrl = new Property(14, String.class, "imageMediumUrl", false, "IMAGE_MEDIUM_URL");
        public final static Property ImageOriginUrl = new Property(15, String.class, "imageOriginUrl", false, "IMAGE_ORIGIN_URL");
        public final static Property Width = new Property(16, int.class, "width", false, "WIDTH");
        public final static Property Height = new Property(17, int.class, "height", false, "HEIGHT");
    };

    public MessageDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // The trailing space keeps the statement well formed once the clause is joined in. With
        // false, CREATE throws if the table already exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // '_id' INTEGER PRIMARY KEY makes the column SQLite's row id, so an insert that leaves it
        // NULL gets a fresh id. Columns for boxed and String fields accept NULL; those for
        // primitive fields are NOT NULL.
        db.execSQL("CREATE TABLE " + constraint + "'MESSAGE' (" + //
                "'_id' INTEGER PRIMARY KEY," + // 0: _id
                "'MSG_GUID' TEXT," + // 1: msgGuid
                "'MSG_TYPE' TEXT," + // 2: msgType
                "'TYPE' TEXT," + // 3: type
                "'CONVERSATION_ID' INTEGER NOT NULL," + // 4: conversationId
                "'EVENT_ID' INTEGER," + // 5: eventId
                "'FROM_USER_GUID' TEXT," + // 6: fromUserGuid
                "'TO_USER_GUID' TEXT," + // 7: toUserGuid
                "'SEND_STATE' INTEGER NOT NULL," + // 8: sendState
                "'RECEIVE_STATE' INTEGER NOT NULL," + // 9: receiveState
                "'CONTENT' TEXT," + // 10: content
                "'CREATION_TIME' INTEGER," + // 11: creationTime
                "'ATTACHMENT_ID' INTEGER," + // 12: attachment_id
                "'IMAGE_THUMB_URL' TEXT," + // 13: imageThumbUrl
                "'IMAGE_MEDIUM_URL' TEXT," + // 14: imageMediumUrl
                "'IMAGE_ORIGIN_URL' TEXT," + // 15: imageOriginUrl
                "'WIDTH' INTEGER NOT NULL," + // 16: width
                "'HEIGHT' INTEGER NOT NULL);"); // 17: height
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, dropping a missing table throws instead of doing nothing.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'MESSAGE'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, Message entity) {
        // Null fields below are skipped rather than bound. Without clearing, a skipped parameter
        // could keep a value bound for an earlier entity on the same statement; after clearing it
        // is NULL.
        stmt.clearBindings();

        Long _id = entity.get_id();
        // An unset _id leaves parameter 1 NULL, so SQLite picks the row id on insert.
        if (_id != null) {
            stmt.bindLong(1, _id);
        }

        String msgGuid = entity.getMsgGuid();
        if (msgGuid != null) {
            stmt.bindString(2, msgGuid);
        }

        String msgType = entity.getMsgType();
        if (msgType != null) {
            stmt.bindString(3, msgType);
        }

        String type = entity.getType();
        if (type != null) {
            stmt.bindString(4, type);
        }
        // Primitive fields are bound unconditionally. A field that was never set gives 0, which
        // satisfies the NOT NULL column.
        stmt.bindLong(5, entity.getConversationId());

        Long eventId = entity.getEventId();
        if (eventId != null) {
            stmt.bindLong(6, eventId);
        }

        String fromUserGuid = entity.getFromUserGuid();
        if (fromUserGuid != null) {
            stmt.bindString(7, fromUserGuid);
        }

        String toUserGuid = entity.getToUserGuid();
        if (toUserGuid != null) {
            stmt.bindString(8, toUserGuid);
        }
        stmt.bindLong(9, entity.getSendState());
        stmt.bindLong(10, entity.getReceiveState());

        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(11, content);
        }

        Long creationTime = entity.getCreationTime();
        if (creationTime != null) {
            stmt.bindLong(12, creationTime);
        }

        Long attachment_id = entity.getAttachment_id();
        if (attachment_id != null) {
            stmt.bindLong(13, attachment_id);
        }

        String imageThumbUrl = entity.getImageThumbUrl();
        if (imageThumbUrl != null) {
            stmt.bindString(14, imageThumbUrl);
        }

        String imageMediumUrl = entity.getImageMediumUrl();
        if (imageMediumUrl != null) {
            stmt.bindString(15, imageMediumUrl);
        }

        String imageOriginUrl = entity.getImageOriginUrl();
        if (imageOriginUrl != null) {
            stmt.bindString(16, imageOriginUrl);
        }
        // For a text message width and height are 0, so the row stores 0 rather than NULL.
        stmt.bindLong(17, entity.getWidth());
        stmt.bindLong(18, entity.getHeight());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the row's first column, read at offset + 0; a NULL there gives a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public Message readEntity(Cursor cursor, int offset) {
        Message entity = new Message();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, Message entity, int offset) {
        // Each nullable column is tested with isNull first so that NULL becomes Java null. getLong
        // alone does not return null for a NULL column, so a NULL CREATION_TIME would otherwise
        // not come back as null.
        entity.set_id(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setMsgGuid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setMsgType(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setType(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        // NOT NULL columns are read directly, with no null test.
        entity.setConversationId(cursor.getLong(offset + 4));
        entity.setEventId(cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5));
        entity.setFromUserGuid(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setToUserGuid(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setSendState(cursor.getInt(offset + 8));
        entity.setReceiveState(cursor.getInt(offset + 9));
        entity.setContent(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setCreationTime(cursor.isNull(offset + 11) ? null : cursor.getLong(offset + 11));
        entity.setAttachment_id(cursor.isNull(offset + 12) ? null : cursor.getLong(offset + 12));
        entity.setImageThumbUrl(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setImageMediumUrl(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setImageOriginUrl(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setWidth(cursor.getInt(offset + 16));
        entity.setHeight(cursor.getInt(offset + 17));
     }

    @Override
    protected Long updateKeyAfterInsert(Message entity, long rowId) {
        // Stores the SQLite row id in the entity so that a later update or delete by key reaches
        // the new row.
        entity.set_id(rowId);
        return rowId;
    }

    @Override
    public Long getKey(Message entity) {
        // A null entity has no key, so null is returned instead of throwing.
        if(entity != null) {
            return entity.get_id();
        } else {
            return null;
        }
    }

    @Override
    protected boolean isEntityUpdateable() {
        // Allows existing rows to be updated from changed Message objects.
        return true;
    }

}
