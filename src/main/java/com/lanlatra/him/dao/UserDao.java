/*
 * Maps User objects to the SQLite table USER for AbstractDao, with the local _id as primary key
 * and the server's id stored as an ordinary column. Every non-key column is nullable, so
 * bindValues binds a field only when it is non-null and readEntity tests each column with isNull
 * before reading it. Positions are tied together: Properties ordinal n, createTable column n,
 * statement parameter n+1 and cursor column offset+n must keep the same order when a field is
 * added or moved. createTable and dropTable are static so they work on a bare SQLiteDatabase.
 */
package com.lanlatra.him.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table USER.
 */
public class UserDao extends AbstractDao<User, Long> {

    public static final String TABLENAME = "USER";

    /**
     * Properties of entity User.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Only _id is flagged as primary key. Id below is an ordinary column for the server's id
         * and carries no uniqueness rule.
         */
        public final static Property _id = new Property(0, Long.class, "_id", true, "_id");
        public final static Property Id = new Property(1, Long.class, "id", false, "ID");
        public final static Property Token = new Property(2, String.class, "token", false, "TOKEN");
        public final static Property ChatGuid = new Property(3, String.class, "chatGuid", false, "CHAT_GUID");
        public final static Property TelPhone = new Property(4, String.class, "telPhone", false, "TEL_PHONE");
        public final static Property Password = new Property(5, String.class, "password", false, "PASSWORD");
        public final static Property LoginMode = new Property(6, String.class, "loginMode", false, "LOGIN_MODE");
        public final static Property Device = new Property(7, String.class, "device", false, "DEVICE");
        public final static Property DeviceToken = new Property(8, String.class, "deviceToken", false, "DEVICE_TOKEN");
        public final static Property UserName = new Property(9, String.class, "userName", false, "USER_NAME");
        public final static Property Gender = new Property(10, String.class, "gender", false, "GENDER");
        public final static Property Birthday = new Property(11, Long.class, "birthday", false, "BIRTHDAY");
        /**
         * Integer.class matches the nullable IS_PUSH_ON column, which is stored as INTEGER and
         * read back with getInt.
         */
        public final static Property IsPushOn = new Property(12, Integer.class, "isPushOn", false, "IS_PUSH_ON");
        public final static Property Avatar_id = new Property(13, Long.class, "avatar_id", false, "AVATAR_ID");
        public final static Property AvatarThumbUrl = new Property(14, String.class, "avatarThumbUrl", false, "AVATAR_THUMB_URL");
        public final static Property AvatarMediumUrl = new Property(15, String.class, "avatarMediumUrl", false, "AVATAR_MEDIUM_URL");
        public final static Property AvatarOriginUrl = new Property(16, String.class, "avatarOriginUrl", false, "AVATAR_ORIGIN_URL");
        /**
         * Double.class maps to REAL columns, written with bindDouble and read with getDouble.
         */
        public final static Property Longitude = new Property(17, Double.class, "longitude", false, "LONGITUDE");
        public final static Property Latitude = new Property(18, Double.class, "latitude", false, "LATITUDE");
    };

    public UserDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // The trailing space keeps the SQL well formed once joined. With false, creating a table
        // that already exists throws.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // '_id' INTEGER PRIMARY KEY is SQLite's row id, so inserting with _id unset assigns a new
        // one. Unlike MESSAGE, no column here is NOT NULL, because every User field is an object
        // type.
        db.execSQL("CREATE TABLE " + constraint + "'USER' (" + //
                "'_id' INTEGER PRIMARY KEY," + // 0: _id
                "'ID' INTEGER," + // 1: id
                "'TOKEN' TEXT," + // 2: token
                "'CHAT_GUID' TEXT," + // 3: chatGuid
                "'TEL_PHONE' TEXT," + // 4: telPhone
                "'PASSWORD' TEXT," + // 5: password
                "'LOGIN_MODE' TEXT," + // 6: loginMode
                "'DEVICE' TEXT," + // 7: device
                "'DEVICE_TOKEN' TEXT," + // 8: deviceToken
                "'USER_NAME' TEXT," + // 9: userName
                "'GENDER' TEXT," + // 10: gender
                "'BIRTHDAY' INTEGER," + // 11: birthday
                "'IS_PUSH_ON' INTEGER," + // 12: isPushOn
                "'AVATAR_ID' INTEGER," + // 13: avatar_id
                "'AVATAR_THUMB_URL' TEXT," + // 14: avatarThumbUrl
                "'AVATAR_MEDIUM_URL' TEXT," + // 15: avatarMediumUrl
                "'AVATAR_ORIGIN_URL' TEXT," + // 16: avatarOriginUrl
                "'LONGITUDE' REAL," + // 17: longitude
                "'LATITUDE' REAL);"); // 18: latitude
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, dropping a missing table throws.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'USER'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, User entity) {
        // Unset fields are skipped rather than bound. Clearing first makes them NULL instead of
        // keeping a value bound for an earlier user on the same statement.
        stmt.clearBindings();

        Long _id = entity.get_id();
        // A null _id leaves parameter 1 NULL, so SQLite assigns the row id on insert.
        if (_id != null) {
            stmt.bindLong(1, _id);
        }

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(2, id);
        }

        String token = entity.getToken();
        if (token != null) {
            stmt.bindString(3, token);
        }

        String chatGuid = entity.getChatGuid();
        if (chatGuid != null) {
            stmt.bindString(4, chatGuid);
        }

        String telPhone = entity.getTelPhone();
        if (telPhone != null) {
            stmt.bindString(5, telPhone);
        }

        String password = entity.getPassword();
        if (password != null) {
            stmt.bindString(6, password);
        }

        String loginMode = entity.getLoginMode();
        if (loginMode != null) {
            stmt.bindString(7, loginMode);
        }

        String device = entity.getDevice();
        if (device != null) {
            stmt.bindString(8, device);
        }

        String deviceToken = entity.getDeviceToken();
        if (deviceToken != null) {
            stmt.bindString(9, deviceToken);
        }

        String userName = entity.getUserName();
        if (userName != null) {
            stmt.bindString(10, userName);
        }

        String gender = entity.getGender();
        if (gender != null) {
            stmt.bindString(11, gender);
        }

        Long birthday = entity.getBirthday();
        if (birthday != null) {
            stmt.bindLong(12, birthday);
        }

        Integer isPushOn = entity.getIsPushOn();
        if (isPushOn != null) {
            // The Integer is unboxed and widened to long, since SQLiteStatement binds whole
            // numbers only as long.
            stmt.bindLong(13, isPushOn);
        }

        Long avatar_id = entity.getAvatar_id();
        if (avatar_id != null) {
            stmt.bindLong(14, avatar_id);
        }

        String avatarThumbUrl = entity.getAvatarThumbUrl();
        if (avatarThumbUrl != null) {
            stmt.bindString(15, avatarThumbUrl);
        }

        String avatarMediumUrl = entity.getAvatarMediumUrl();
        if (avatarMediumUrl != null) {
            stmt.bindString(16, avatarMediumUrl);
        }

        String avatarOriginUrl = entity.getAvatarOriginUrl();
        if (avatarOriginUrl != null) {
            stmt.bindString(17, avatarOriginUrl);
        }

        Double longitude = entity.getLongitude();
        if (longitude != null) {
            // Coordinates are bound as REAL; a null one is left NULL rather than stored as 0.0.
            stmt.bindDouble(18, longitude);
        }

        Double latitude = entity.getLatitude();
        if (latitude != null) {
            stmt.bindDouble(19, latitude);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads column offset + 0, the _id, and gives null if that column is NULL.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public User readEntity(Cursor cursor, int offset) {
        User entity = new User();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, User entity, int offset) {
        // set_id is called directly here, so its JSON setting deserialize = false has no effect on
        // loading from the database.
        entity.set_id(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setToken(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setChatGuid(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setTelPhone(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setPassword(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setLoginMode(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setDevice(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setDeviceToken(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setUserName(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setGender(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setBirthday(cursor.isNull(offset + 11) ? null : cursor.getLong(offset + 11));
        // getInt matches the Integer field. Without the isNull test, a NULL setting would not come
        // back as null.
        entity.setIsPushOn(cursor.isNull(offset + 12) ? null : cursor.getInt(offset + 12));
        entity.setAvatar_id(cursor.isNull(offset + 13) ? null : cursor.getLong(offset + 13));
        entity.setAvatarThumbUrl(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setAvatarMediumUrl(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setAvatarOriginUrl(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        // For example, a row with LONGITUDE NULL gives longitude null, while a stored 0.0 gives
        // 0.0, so the two cases stay distinct.
        entity.setLongitude(cursor.isNull(offset + 17) ? null : cursor.getDouble(offset + 17));
        entity.setLatitude(cursor.isNull(offset + 18) ? null : cursor.getDouble(offset + 18));
     }

    @Override
    protected Long updateKeyAfterInsert(User entity, long rowId) {
        // Puts the SQLite row id into the entity so that later updates and deletes by key reach
        // the new row.
        entity.set_id(rowId);
        return rowId;
    }

    @Override
    public Long getKey(User entity) {
        // A null entity yields a null key instead of an exception.
        if(entity != null) {
            return entity.get_id();
        } else {
            return null;
        }
    }

    @Override
    protected boolean isEntityUpdateable() {
        // Allows existing USER rows to be updated from changed User objects.
        return true;
    }

}
