/*
 * Stores Mark objects in the MARK SQLite table through greenDAO's AbstractDao, using the same
 * column order in Properties, createTable, bindValues and both readEntity methods. Column 0 is the
 * local _id key, separate from the server id in column 1; SQLite assigns _id on insert and
 * updateKeyAfterInsert copies it back into the Mark.
 */
package com.lanlatra.him.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table MARK.
 */
public class MarkDao extends AbstractDao<Mark, Long> {

    public static final String TABLENAME = "MARK";

    /**
     * Properties of entity Mark.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinals give the cursor indexes and, plus one, the bind positions; USE_COUNT is the
         * only Integer column.
         */
        public final static Property _id = new Property(0, Long.class, "_id", true, "_id");
        public final static Property Id = new Property(1, Long.class, "id", false, "ID");
        public final static Property Title = new Property(2, String.class, "title", false, "TITLE");
        public final static Property Color = new Property(3, String.class, "color", false, "COLOR");
        public final static Property ShareUrl = new Property(4, String.class, "shareUrl", false, "SHARE_URL");
        public final static Property UseCount = new Property(5, Integer.class, "useCount", false, "USE_COUNT");
        public final static Property IconThumbUrl = new Property(6, String.class, "iconThumbUrl", false, "ICON_THUMB_URL");
    };

    public MarkDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // _id as INTEGER PRIMARY KEY aliases the SQLite row id, so an insert with no _id bound
        // gets a new key.
        db.execSQL("CREATE TABLE " + constraint + "'MARK' (" + //
                "'_id' INTEGER PRIMARY KEY," + // 0: _id
                "'ID' INTEGER," + // 1: id
                "'TITLE' TEXT," + // 2: title
                "'COLOR' TEXT," + // 3: color
                "'SHARE_URL' TEXT," + // 4: shareUrl
                "'USE_COUNT' INTEGER," + // 5: useCount
                "'ICON_THUMB_URL' TEXT);"); // 6: iconThumbUrl
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'MARK'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, Mark entity) {
        // Needed because the statement is reused and null fields are not bound; cleared positions
        // are inserted as NULL, so a Mark with no color leaves COLOR NULL rather than holding
        // another mark's color.
        stmt.clearBindings();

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

        String color = entity.getColor();
        if (color != null) {
            stmt.bindString(4, color);
        }

        String shareUrl = entity.getShareUrl();
        if (shareUrl != null) {
            stmt.bindString(5, shareUrl);
        }

        Integer useCount = entity.getUseCount();
        if (useCount != null) {
            // The Integer is widened to long for binding; USE_COUNT is stored as INTEGER either
            // way.
            stmt.bindLong(6, useCount);
        }

        String iconThumbUrl = entity.getIconThumbUrl();
        if (iconThumbUrl != null) {
            stmt.bindString(7, iconThumbUrl);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public Mark readEntity(Cursor cursor, int offset) {
        // Unlike MarkContainerDao, which passes all columns to a constructor, this creates an
        // empty Mark and lets the in-place readEntity fill it, so both read paths share one column
        // mapping.
        Mark entity = new Mark();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, Mark entity, int offset) {
        entity.set_id(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setTitle(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setColor(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setShareUrl(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        // getInt reads USE_COUNT back into the Integer field; a NULL count stays null rather than
        // becoming 0.
        entity.setUseCount(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
        entity.setIconThumbUrl(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
     }

    @Override
    protected Long updateKeyAfterInsert(Mark entity, long rowId) {
        // Writes the row id SQLite assigned into _id only, leaving the server id untouched.
        entity.set_id(rowId);
        return rowId;
    }

    @Override
    public Long getKey(Mark entity) {
        if(entity != null) {
            return entity.get_id();
        } else {
            return null;
        }
    }

    @Override
    protected boolean isEntityUpdateable() {
        // True lets AbstractDao write the new key into the Mark after an insert.
        return true;
    }

}
