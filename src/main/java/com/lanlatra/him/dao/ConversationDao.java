/*
 * Maps Conversation objects to the CONVERSATION table for greenDAO, keyed by the local _id. Column
 * positions are shared by four things: the Properties ordinals, the CREATE TABLE list, the bind
 * positions (ordinal plus one) and the cursor offsets. All four must move together when a column
 * is added. Boxed fields are nullable and skipped when null. unreadCount, creationTime and
 * updateTime are primitives stored in NOT NULL columns, so they are always bound and read
 * directly. After an insert, the new row id is copied into the entity's _id.
 */
package com.lanlatra.him.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table CONVERSATION.
 */
public class ConversationDao extends AbstractDao<Conversation, Long> {

    public static final String TABLENAME = "CONVERSATION";

    /**
     * Properties of entity Conversation.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinal 0 is the only primary-key property. EVENT_ID and USER_ID are plain columns with
         * no foreign-key constraint, so nothing enforces a link to EVENT or USER rows.
         */
        public final static Property _id = new Property(0, Long.class, "_id", true, "_id");
        public final static Property Id = new Property(1, Long.class, "id", false, "ID");
        public final static Property Type = new Property(2, String.class, "type", false, "TYPE");
        public final static Property EventId = new Property(3, Long.class, "eventId", false, "EVENT_ID");
        public final static Property UserId = new Property(4, Long.class, "userId", false, "USER_ID");
        public final static Property UserGuid = new Property(5, String.class, "userGuid", false, "USER_GUID");
        public final static Property Content = new Property(6, String.class, "content", false, "CONTENT");
        /**
         * int.class and long.class here match the three NOT NULL columns created below, while
         * every boxed property maps to a nullable column.
         */
        public final static Property UnreadCount = new Property(7, int.class, "unreadCount", false, "UNREAD_COUNT");
        public final static Property CreationTime = new Property(8, long.class, "creationTime", false, "CREATION_TIME");
        public final static Property UpdateTime = new Property(9, long.class, "updateTime", false, "UPDATE_TIME");
        public final static Property DueTime = new Property(10, Long.class, "dueTime", false, "DUE_TIME");
    };

    public ConversationDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // When ifNotExists is true, an existing table is left alone. When it is false, creating
        // over an existing table fails.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Apart from _id, nothing is unique, so two rows may share the same event and user. The
        // three NOT NULL columns would reject an insert that left them unbound.
        db.execSQL("CREATE TABLE " + constraint + "'CONVERSATION' (" + //
                "'_id' INTEGER PRIMARY KEY," + // 0: _id
                "'ID' INTEGER," + // 1: id
                "'TYPE' TEXT," + // 2: type
                "'EVENT_ID' INTEGER," + // 3: eventId
                "'USER_ID' INTEGER," + // 4: userId
                "'USER_GUID' TEXT," + // 5: userGuid
                "'CONTENT' TEXT," + // 6: content
                "'UNREAD_COUNT' INTEGER NOT NULL," + // 7: unreadCount
                "'CREATION_TIME' INTEGER NOT NULL," + // 8: creationTime
                "'UPDATE_TIME' INTEGER NOT NULL," + // 9: updateTime
                "'DUE_TIME' INTEGER);"); // 10: dueTime
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // IF EXISTS is added only when ifExists is true; without it, dropping a missing table is
        // an error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'CONVERSATION'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, Conversation entity) {
        // Positions skipped below must go in as NULL. Clearing first stops a value bound during
        // the statement's previous use from leaking into this row.
        stmt.clearBindings();

        // A null _id stays unbound at position 1, so SQLite's INTEGER PRIMARY KEY hands out a new
        // rowid.
        Long _id = entity.get_id();
        if (_id != null) {
            stmt.bindLong(1, _id);
        }

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(2, id);
        }

        String type = entity.getType();
        if (type != null) {
            stmt.bindString(3, type);
        }

        Long eventId = entity.getEventId();
        if (eventId != null) {
            stmt.bindLong(4, eventId);
        }

        // userId and userGuid are bound independently, so a row can hold either one without the
        // other.
        Long userId = entity.getUserId();
        if (userId != null) {
            stmt.bindLong(5, userId);
        }

        String userGuid = entity.getUserGuid();
        if (userGuid != null) {
            stmt.bindString(6, userGuid);
        }

        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(7, content);
        }
        // These three are bound without a null check because the getters return primitives. For
        // example, unreadCount 3, creationTime 1000 and updateTime 1200 bind 3, 1000 and 1200 at
        // positions 8 to 10.
        stmt.bindLong(8, entity.getUnreadCount());
        stmt.bindLong(9, entity.getCreationTime());
        stmt.bindLong(10, entity.getUpdateTime());

        // When dueTime is null it stays unbound, so the column receives NULL.
        Long dueTime = entity.getDueTime();
        if (dueTime != null) {
            stmt.bindLong(11, dueTime);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads just the key at the entity's starting offset, mapping a NULL cell to null.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public Conversation readEntity(Cursor cursor, int offset) {
        // Builds the object through the eleven-argument constructor, so the argument order must
        // match both that constructor and the column order. Offsets 7 to 9 are read without isNull
        // because those columns are NOT NULL.
        Conversation entity = new Conversation( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // _id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // id
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // type
            cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3), // eventId
            cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4), // userId
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // userGuid
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // content
            cursor.getInt(offset + 7), // unreadCount
            cursor.getLong(offset + 8), // creationTime
            cursor.getLong(offset + 9), // updateTime
            cursor.isNull(offset + 10) ? null : cursor.getLong(offset + 10) // dueTime
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, Conversation entity, int offset) {
        // Refreshes an existing instance in place through its setters, using the same offsets as
        // the constructor form above; keep the two in step.
        entity.set_id(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setType(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setEventId(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
        entity.setUserId(cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4));
        entity.setUserGuid(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setContent(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        // No isNull check here because the column is NOT NULL. The other boxed columns go through
        // isNull, so a NULL cell becomes null instead of a number.
        entity.setUnreadCount(cursor.getInt(offset + 7));
        entity.setCreationTime(cursor.getLong(offset + 8));
        entity.setUpdateTime(cursor.getLong(offset + 9));
        entity.setDueTime(cursor.isNull(offset + 10) ? null : cursor.getLong(offset + 10));
     }

    @Override
    protected Long updateKeyAfterInsert(Conversation entity, long rowId) {
        // rowId equals the new _id because _id is the rowid alias. Storing it lets later updates
        // and deletes of this object address the same row.
        entity.set_id(rowId);
        return rowId;
    }

    @Override
    public Long getKey(Conversation entity) {
        // A null entity gives a null key rather than an exception.
        if(entity != null) {
            return entity.get_id();
        } else {
            return null;
        }
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }

}
