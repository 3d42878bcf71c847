/*
 * Maps MarkContainer objects to rows of the MARK_CONTAINER SQLite table for greenDAO's
 * AbstractDao. createTable and dropTable manage the schema, bindValues turns an entity into
 * statement parameters, and readKey and the two readEntity methods turn cursor columns back into
 * an entity. All of them share one fixed column order, the same as the Properties ordinals, so a
 * column that is added or moved has to change in every method at once. The local key is _id:
 * SQLite assigns it on insert, updateKeyAfterInsert copies it into the entity, and getKey returns
 * it.
 */
package com.lanlatra.him.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table MARK_CONTAINER.
 */
public class MarkContainerDao extends AbstractDao<MarkContainer, Long> {

    /**
     * Same name as the quoted literal in createTable and dropTable, so a rename must change all
     * three.
     */
    public static final String TABLENAME = "MARK_CONTAINER";

    /**
     * Properties of entity MarkContainer.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Each ordinal is the column's index in the cursor and one less than its bind position;
         * only _id is flagged as the primary key.
         */
        public final static Property _id = new Property(0, Long.class, "_id", true, "_id");
        public final static Property Id = new Property(1, Long.class, "id", false, "ID");
        public final static Property StartTime = new Property(2, Long.class, "startTime", false, "START_TIME");
        public final static Property EndTime = new Property(3, Long.class, "endTime", false, "END_TIME");
        public final static Property Cover_id = new Property(4, Long.class, "cover_id", false, "COVER_ID");
        public final static Property CoverOriginUrl = new Property(5, String.class, "coverOriginUrl", false, "COVER_ORIGIN_URL");
        public final static Property CoverMediumUrl = new Property(6, String.class, "coverMediumUrl", false, "COVER_MEDIUM_URL");
        public final static Property CoverThumbUrl = new Property(7, String.class, "coverThumbUrl", false, "COVER_THUMB_URL");
        public final static Property Mark = new Property(8, String.class, "mark", false, "MARK");
        public final static Property Mark_id = new Property(9, Long.class, "mark_id", false, "MARK_ID");
    };

    public MarkContainerDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the SQL starts CREATE TABLE IF NOT EXISTS, so running it on a
        // database that already has the table does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // INTEGER PRIMARY KEY makes _id the SQLite row id, so a row inserted with _id left unbound
        // gets the next free value.
        db.execSQL("CREATE TABLE " + constraint + "'MARK_CONTAINER' (" + //
                "'_id' INTEGER PRIMARY KEY," + // 0: _id
                "'ID' INTEGER," + // 1: id
                "'START_TIME' INTEGER," + // 2: startTime
                "'END_TIME' INTEGER," + // 3: endTime
                "'COVER_ID' INTEGER," + // 4: cover_id
                "'COVER_ORIGIN_URL' TEXT," + // 5: coverOriginUrl
                "'COVER_MEDIUM_URL' TEXT," + // 6: coverMediumUrl
                "'COVER_THUMB_URL' TEXT," + // 7: coverThumbUrl
                "'MARK' TEXT," + // 8: mark
                "'MARK_ID' INTEGER);"); // 9: mark_id
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'MARK_CONTAINER'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, MarkContainer entity) {
        // The statement is reused and null fields are skipped, so clearing first leaves those
        // positions NULL rather than holding the previous entity's values.
        stmt.clearBindings();

        Long _id = entity.get_id();
        if (_id != null) {
            // Bind positions are one-based: the field at ordinal 0 goes to position 1, and ordinal
            // 9 (mark_id) goes to position 10.
            stmt.bindLong(1, _id);
        }

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(2, id);
        }

        Long startTime = entity.getStartTime();
        if (startTime != null) {
            stmt.bindLong(3, startTime);
        }

        Long endTime = entity.getEndTime();
        if (endTime != null) {
            stmt.bindLong(4, endTime);
        }

        Long cover_id = entity.getCover_id();
        if (cover_id != null) {
            stmt.bindLong(5, cover_id);
        }

        String coverOriginUrl = entity.getCoverOriginUrl();
        if (coverOriginUrl != null) {
            stmt.bindString(6, coverOriginUrl);
        }

        String coverMediumUrl = entity.getCoverMediumUrl();
        if (coverMediumUrl != null) {
            stmt.bindString(7, coverMediumUrl);
        }

        String coverThumbUrl = entity.getCoverThumbUrl();
        if (coverThumbUrl != null) {
            stmt.bindString(8, coverThumbUrl);
        }

        String mark = entity.getMark();
        if (mark != null) {
            stmt.bindString(9, mark);
        }

        Long mark_id = entity.getMark_id();
        if (mark_id != null) {
            stmt.bindLong(10, mark_id);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is the cursor index of this entity's first column, so the key is read at offset +
        // 0; a NULL key gives null.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public MarkContainer readEntity(Cursor cursor, int offset) {
        // Arguments follow the column order; the isNull checks keep SQL NULL as null instead of
        // reading it as a number, so for example a row with no END_TIME gives endTime null.
        MarkContainer entity = new MarkContainer( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // _id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // id
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // startTime
            cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3), // endTime
            cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4), // cover_id
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // coverOriginUrl
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // coverMediumUrl
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // coverThumbUrl
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // mark
            cursor.isNull(offset + 9) ? null : cursor.getLong(offset + 9) // mark_id
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, MarkContainer entity, int offset) {
        // Refills an existing object in place, overwriting every field, with null wherever the
        // column is NULL.
        entity.set_id(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setStartTime(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setEndTime(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
        entity.setCover_id(cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4));
        entity.setCoverOriginUrl(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setCoverMediumUrl(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setCoverThumbUrl(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setMark(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setMark_id(cursor.isNull(offset + 9) ? null : cursor.getLong(offset + 9));
     }

    @Override
    protected Long updateKeyAfterInsert(MarkContainer entity, long rowId) {
        // After an insert with _id null, the new row id SQLite assigned, say 7, is stored so later
        // getKey calls return 7.
        entity.set_id(rowId);
        return rowId;
    }

    @Override
    public Long getKey(MarkContainer entity) {
        // A null entity yields a null key rather than an exception.
        if(entity != null) {
            return entity.get_id();
        } else {
            return null;
        }
    }

    @Override
    protected boolean isEntityUpdateable() {
        // Returning true tells AbstractDao these entities are mutable, which is what lets
        // updateKeyAfterInsert write the new key into them.
        return true;
    }

}
