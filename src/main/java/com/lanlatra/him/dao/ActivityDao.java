/*
 * Maps Activity objects to the ACTIVITY table for greenDAO. The column order is fixed in four
 * places that must agree: the Properties ordinals, the CREATE TABLE list, the cursor offsets in
 * readEntity and the bind positions in bindValues, which are each one higher. The local _id is the
 * primary key. After an insert, greenDAO passes the new row id to updateKeyAfterInsert, which
 * writes it into the entity so that getKey can find the row again later.
 */
package com.lanlatra.him.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table ACTIVITY.
 */
public class ActivityDao extends AbstractDao<Activity, Long> {

    public static final String TABLENAME = "ACTIVITY";

    /**
     * Properties of entity Activity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinal 0 is the only property whose primary-key flag is true. The ordinals must follow
         * the column order of createTable and the offsets used in readEntity.
         */
        public final static Property _id = new Property(0, Long.class, "_id", true, "_id");
        /**
         * ID has no unique constraint, so the same server activity can be stored twice under
         * different _id values.
         */
        public final static Property Id = new Property(1, Long.class, "id", false, "ID");
        public final static Property Title = new Property(2, String.class, "title", false, "TITLE");
        public final static Property Content = new Property(3, String.class, "content", false, "CONTENT");
        public final static Property EndTime = new Property(4, Long.class, "endTime", false, "END_TIME");
        public final static Property UseCount = new Property(5, Integer.class, "useCount", false, "USE_COUNT");
        public final static Property ShareUrl = new Property(6, String.class, "shareUrl", false, "SHARE_URL");
        public final static Property CoverMediumUrl = new Property(7, String.class, "coverMediumUrl", false, "COVER_MEDIUM_URL");
        public final static Property Forcast_coverMediumUrl = new Property(8, String.class, "forcast_coverMediumUrl", false, "FORCAST_COVER_MEDIUM_URL");
    };

    public ActivityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // When ifNotExists is true, the statement becomes CREATE TABLE IF NOT EXISTS and does
        // nothing on an existing table. When it is false, the statement fails if the table is
        // already there.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // '_id' INTEGER PRIMARY KEY makes that column SQLite's rowid, so an insert that leaves it
        // NULL gets a fresh id. Every other column here accepts NULL.
        db.execSQL("CREATE TABLE " + constraint + "'ACTIVITY' (" + //
                "'_id' INTEGER PRIMARY KEY," + // 0: _id
                "'ID' INTEGER," + // 1: id
                "'TITLE' TEXT," + // 2: title
                "'CONTENT' TEXT," + // 3: content
                "'END_TIME' INTEGER," + // 4: endTime
                "'USE_COUNT' INTEGER," + // 5: useCount
                "'SHARE_URL' TEXT," + // 6: shareUrl
                "'COVER_MEDIUM_URL' TEXT," + // 7: coverMediumUrl
                "'FORCAST_COVER_MEDIUM_URL' TEXT);"); // 8: forcast_coverMediumUrl
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // When ifExists is true, IF EXISTS is added so that a missing table is not an error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'ACTIVITY'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, Activity entity) {
        // Clearing first makes every position left unbound below go in as NULL, instead of keeping
        // a value from the statement's previous use.
        stmt.clearBindings();

        // Statement positions are one-based, so column 0 binds at 1 and each later field binds at
        // its column number plus one. A null _id stays unbound, which lets SQLite assign the key.
        Long _id = entity.get_id();
        if (_id != null) {
            stmt.bindLong(1, _id);
        }

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(2, id);
        }

        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(3, title);
        }

        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(4, content);
        }

        Long endTime = entity.getEndTime();
        if (endTime != null) {
            stmt.bindLong(5, endTime);
        }

        // The Integer is widened for bindLong, and readEntity reads it back with getInt.
        Integer useCount = entity.getUseCount();
        if (useCount != null) {
            stmt.bindLong(6, useCount);
        }

        String shareUrl = entity.getShareUrl();
        if (shareUrl != null) {
            stmt.bindString(7, shareUrl);
        }

        String coverMediumUrl = entity.getCoverMediumUrl();
        if (coverMediumUrl != null) {
            stmt.bindString(8, coverMediumUrl);
        }

        String forcast_coverMediumUrl = entity.getForcast_coverMediumUrl();
        if (forcast_coverMediumUrl != null) {
            stmt.bindString(9, forcast_coverMediumUrl);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the key column, returning null for a NULL cell. offset is where this entity's
        // columns begin in the cursor.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public Activity readEntity(Cursor cursor, int offset) {
        // Uses the no-arg constructor plus the setter-based overload below, so a new column has to
        // be added only in that overload.
        Activity entity = new Activity();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, Activity entity, int offset) {
        // Each cell is tested with isNull first because the primitive getters cannot return null;
        // this test is the only way a NULL column becomes a null field.
        entity.set_id(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setTitle(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setContent(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setEndTime(cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4));
        entity.setUseCount(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
        entity.setShareUrl(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setCoverMediumUrl(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setForcast_coverMediumUrl(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
     }

    @Override
    protected Long updateKeyAfterInsert(Activity entity, long rowId) {
        // rowId is the rowid of the inserted row, which equals _id because _id is INTEGER PRIMARY
        // KEY. Writing it back lets a later update or delete of the same object find its row.
        entity.set_id(rowId);
        return rowId;
    }

    @Override
    public Long getKey(Activity entity) {
        // A null entity yields a null key instead of throwing.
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
