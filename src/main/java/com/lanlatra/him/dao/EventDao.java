/*
 * Maps Event objects to the EVENT table for greenDAO, with one column per field across 38
 * positions. The layout is kept in four parallel places: Properties ordinals 0 to 37, the CREATE
 * TABLE column list, the bind positions in bindValues (ordinal plus one) and the cursor offsets in
 * both readEntity methods (equal to the ordinal). Every field is boxed, so any column may be NULL;
 * bindValues skips nulls and both readers turn NULL cells back into null. The local _id is the
 * only key. The server id, marks text, attitude counters, place and location fields are plain
 * columns with no constraints, indexes or links to other tables.
 */
package com.lanlatra.him.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table EVENT.
 */
public class EventDao extends AbstractDao<Event, Long> {

    public static final String TABLENAME = "EVENT";

    /**
     * Properties of entity Event.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Only _id has the primary-key flag set. The last argument is the column name that queries
         * built from these Properties put into their SQL.
         */
        public final static Property _id = new Property(0, Long.class, "_id", true, "_id");
        /**
         * The server id has no unique index. Saving the same server event twice without first
         * looking it up by this column gives two rows with different _id values.
         */
        public final static Property Id = new Property(1, Long.class, "id", false, "ID");
        public final static Property Content = new Property(2, String.class, "content", false, "CONTENT");
        public final static Property Image_id = new Property(3, Long.class, "image_id", false, "IMAGE_ID");
        public final static Property ImageOriginUrl = new Property(4, String.class, "imageOriginUrl", false, "IMAGE_ORIGIN_URL");
        public final static Property ImageMediumUrl = new Property(5, String.class, "imageMediumUrl", false, "IMAGE_MEDIUM_URL");
        public final static Property ImageThumbUrl = new Property(6, String.class, "imageThumbUrl", false, "IMAGE_THUMB_URL");
        /**
         * CreationTime, EventLifeSpan, EventLifeTime, LastAttitudeCreationTime and DueTime are all
         * stored as INTEGER. Their unit is whatever the entity holds; nothing in this DAO converts
         * them.
         */
        public final static Property CreationTime = new Property(7, Long.class, "creationTime", false, "CREATION_TIME");
        /**
         * Longitude comes before latitude, at ordinals 8 and 9. Swapping the two in any one of the
         * four parallel places would still compile but would exchange the coordinates on disk.
         */
        public final static Property Longitude = new Property(8, Double.class, "longitude", false, "LONGITUDE");
        public final static Property Latitude = new Property(9, Double.class, "latitude", false, "LATITUDE");
        /**
         * CreationUserId is a Long and is read with getLong. LastAttitudeCreationUserId at ordinal
         * 31 is an Integer and is read with getInt, although both columns are INTEGER.
         */
        public final static Property CreationUserId = new Property(10, Long.class, "creationUserId", false, "CREATION_USER_ID");
        public final static Property EventLifeSpan = new Property(11, Long.class, "eventLifeSpan", false, "EVENT_LIFE_SPAN");
        public final static Property ShareUrl = new Property(12, String.class, "shareUrl", false, "SHARE_URL");
        public final static Property EventLifeTime = new Property(13, Long.class, "eventLifeTime", false, "EVENT_LIFE_TIME");
        /**
         * Sticker_id, Package_id, Topic_id, Activity_id and Poi_id are bare numbers. No foreign
         * key ties them to rows in ACTIVITY or any other table.
         */
        public final static Property Sticker_id = new Property(14, Long.class, "sticker_id", false, "STICKER_ID");
        public final static Property Package_id = new Property(15, Long.class, "package_id", false, "PACKAGE_ID");
        public final static Property Topic_id = new Property(16, Long.class, "topic_id", false, "TOPIC_ID");
        public final static Property Activity_id = new Property(17, Long.class, "activity_id", false, "ACTIVITY_ID");
        public final static Property Poi_id = new Property(18, Long.class, "poi_id", false, "POI_ID");
        public final static Property Poi_title = new Property(19, String.class, "poi_title", false, "POI_TITLE");
        public final static Property Poi_address = new Property(20, String.class, "poi_address", false, "POI_ADDRESS");
        public final static Property Poi_category = new Property(21, String.class, "poi_category", false, "POI_CATEGORY");
        /**
         * Poi_type is the only Integer among the place fields; the other four place properties are
         * Long or String.
         */
        public final static Property Poi_type = new Property(22, Integer.class, "poi_type", false, "POI_TYPE");
        public final static Property Status = new Property(23, String.class, "status", false, "STATUS");
        public final static Property EventType = new Property(24, String.class, "eventType", false, "EVENT_TYPE");
        /**
         * Marks is a single TEXT column, so all of an event's marks are stored together as one
         * string on the event row.
         */
        public final static Property Marks = new Property(25, String.class, "marks", false, "MARKS");
        /**
         * The five attitude counters sit at ordinals 26 to 30 in order, so counter n has ordinal
         * 25 + n and binds at position 26 + n.
         */
        public final static Property Attitude1Count = new Property(26, Integer.class, "attitude1Count", false, "ATTITUDE1_COUNT");
        public final static Property Attitude2Count = new Property(27, Integer.class, "attitude2Count", false, "ATTITUDE2_COUNT");
        public final static Property Attitude3Count = new Property(28, Integer.class, "attitude3Count", false, "ATTITUDE3_COUNT");
        public final static Property Attitude4Count = new Property(29, Integer.class, "attitude4Count", false, "ATTITUDE4_COUNT");
        public final static Property Attitude5Count = new Property(30, Integer.class, "attitude5Count", false, "ATTITUDE5_COUNT");
        public final static Property LastAttitudeCreationUserId = new Property(31, Integer.class, "lastAttitudeCreationUserId", false, "LAST_ATTITUDE_CREATION_USER_ID");
        /**
         * HasSendAttitude is an Integer, not a boolean. SQLite has no boolean type, so any int the
         * entity holds is stored unchanged.
         */
        public final static Property HasSendAttitude = new Property(32, Integer.class, "hasSendAttitude", false, "HAS_SEND_ATTITUDE");
        public final static Property Province = new Property(33, String.class, "province", false, "PROVINCE");
        public final static Property City = new Property(34, String.class, "city", false, "CITY");
        public final static Property District = new Property(35, String.class, "district", false, "DISTRICT");
        public final static Property LastAttitudeCreationTime = new Property(36, Long.class, "lastAttitudeCreationTime", false, "LAST_ATTITUDE_CREATION_TIME");
        /**
         * DueTime holds the last ordinal, 37. A new column has to take 38 and be appended at the
         * end of the Properties, the CREATE TABLE list, bindValues and both readers.
         */
        public final static Property DueTime = new Property(37, Long.class, "dueTime", false, "DUE_TIME");
    };

    public EventDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // When ifNotExists is true, an existing EVENT table is kept as it is, even if its columns
        // differ from this list. When it is false, the create fails on an existing table.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // All 38 columns are nullable. LONGITUDE and LATITUDE are REAL; the rest are INTEGER or
        // TEXT to match the Long, Integer and String fields.
        db.execSQL("CREATE TABLE " + constraint + "'EVENT' (" + //
                "'_id' INTEGER PRIMARY KEY," + // 0: _id
                "'ID' INTEGER," + // 1: id
                "'CONTENT' TEXT," + // 2: content
                "'IMAGE_ID' INTEGER," + // 3: image_id
                "'IMAGE_ORIGIN_URL' TEXT," + // 4: imageOriginUrl
                "'IMAGE_MEDIUM_URL' TEXT," + // 5: imageMediumUrl
                "'IMAGE_THUMB_URL' TEXT," + // 6: imageThumbUrl
                "'CREATION_TIME' INTEGER," + // 7: creationTime
                "'LONGITUDE' REAL," + // 8: longitude
                "'LATITUDE' REAL," + // 9: latitude
                "'CREATION_USER_ID' INTEGER," + // 10: creationUserId
                "'EVENT_LIFE_SPAN' INTEGER," + // 11: eventLifeSpan
                "'SHARE_URL' TEXT," + // 12: shareUrl
                "'EVENT_LIFE_TIME' INTEGER," + // 13: eventLifeTime
                "'STICKER_ID' INTEGER," + // 14: sticker_id
                "'PACKAGE_ID' INTEGER," + // 15: package_id
                "'TOPIC_ID' INTEGER," + // 16: topic_id
                "'ACTIVITY_ID' INTEGER," + // 17: activity_id
                "'POI_ID' INTEGER," + // 18: poi_id
                "'POI_TITLE' TEXT," + // 19: poi_title
                "'POI_ADDRESS' TEXT," + // 20: poi_address
                "'POI_CATEGORY' TEXT," + // 21: poi_category
                "'POI_TYPE' INTEGER," + // 22: poi_type
                "'STATUS' TEXT," + // 23: status
                "'EVENT_TYPE' TEXT," + // 24: eventType
                "'MARKS' TEXT," + // 25: marks
                "'ATTITUDE1_COUNT' INTEGER," + // 26: attitude1Count
                "'ATTITUDE2_COUNT' INTEGER," + // 27: attitude2Count
                "'ATTITUDE3_COUNT' INTEGER," + // 28: attitude3Count
                "'ATTITUDE4_COUNT' INTEGER," + // 29: attitude4Count
                "'ATTITUDE5_COUNT' INTEGER," + // 30: attitude5Count
                "'LAST_ATTITUDE_CREATION_USER_ID' INTEGER," + // 31: lastAttitudeCreationUserId
                "'HAS_SEND_ATTITUDE' INTEGER," + // 32: hasSendAttitude
                "'PROVINCE' TEXT," + // 33: province
                "'CITY' TEXT," + // 34: city
                "'DISTRICT' TEXT," + // 35: district
                "'LAST_ATTITUDE_CREATION_TIME' INTEGER," + // 36: lastAttitudeCreationTime
                "'DUE_TIME' INTEGER);"); // 37: dueTime
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // ifExists decides whether dropping an absent EVENT table is silently skipped or raises an
        // error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'EVENT'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, Event entity) {
        // The statement can be reused across inserts, so clearing it first keeps a value from a
        // previous Event out of any position this Event leaves null.
        stmt.clearBindings();

        // A null _id stays unbound, so SQLite picks a new rowid on insert. A set _id makes the
        // statement target that exact key.
        Long _id = entity.get_id();
        if (_id != null) {
            stmt.bindLong(1, _id);
        }

        // Positions run one ahead of the ordinals: id has ordinal 1 and binds at 2, and dueTime
        // has ordinal 37 and binds at 38.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(2, id);
        }

        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(3, content);
        }

        // Each image field is optional on its own. A text-only event leaves positions 4 to 7 NULL,
        // and they come back as null.
        Long image_id = entity.getImage_id();
        if (image_id != null) {
            stmt.bindLong(4, image_id);
        }

        String imageOriginUrl = entity.getImageOriginUrl();
        if (imageOriginUrl != null) {
            stmt.bindString(5, imageOriginUrl);
        }

        String imageMediumUrl = entity.getImageMediumUrl();
        if (imageMediumUrl != null) {
            stmt.bindString(6, imageMediumUrl);
        }

        String imageThumbUrl = entity.getImageThumbUrl();
        if (imageThumbUrl != null) {
            stmt.bindString(7, imageThumbUrl);
        }

        // Example: an event with creationTime 500 and no image binds 500 at position 8 and leaves
        // positions 4 to 7 unbound.
        Long creationTime = entity.getCreationTime();
        if (creationTime != null) {
            stmt.bindLong(8, creationTime);
        }

        // Coordinates use bindDouble and land in the REAL columns. A null longitude leaves
        // position 9 NULL rather than 0.0, so a missing location stays distinct from the point at
        // 0.
        Double longitude = entity.getLongitude();
        if (longitude != null) {
            stmt.bindDouble(9, longitude);
        }

        Double latitude = entity.getLatitude();
        if (latitude != null) {
            stmt.bindDouble(10, latitude);
        }

        // Bound as a full long, unlike lastAttitudeCreationUserId further down, which is an
        // Integer widened for binding.
        Long creationUserId = entity.getCreationUserId();
        if (creationUserId != null) {
            stmt.bindLong(11, creationUserId);
        }

        // eventLifeSpan binds at 12 and eventLifeTime at 14, with shareUrl between them, because
        // positions follow ordinal order, not meaning.
        Long eventLifeSpan = entity.getEventLifeSpan();
        if (eventLifeSpan != null) {
            stmt.bindLong(12, eventLifeSpan);
        }

        String shareUrl = entity.getShareUrl();
        if (shareUrl != null) {
            stmt.bindString(13, shareUrl);
        }

        Long eventLifeTime = entity.getEventLifeTime();
        if (eventLifeTime != null) {
            stmt.bindLong(14, eventLifeTime);
        }

        // sticker_id, package_id, topic_id and activity_id are stored as plain numbers. Nothing
        // here checks that a matching row exists anywhere.
        Long sticker_id = entity.getSticker_id();
        if (sticker_id != null) {
            stmt.bindLong(15, sticker_id);
        }

        Long package_id = entity.getPackage_id();
        if (package_id != null) {
            stmt.bindLong(16, package_id);
        }

        Long topic_id = entity.getTopic_id();
        if (topic_id != null) {
            stmt.bindLong(17, topic_id);
        }

        Long activity_id = entity.getActivity_id();
        if (activity_id != null) {
            stmt.bindLong(18, activity_id);
        }

        // The place fields are stored flat on the event row: id, title, address, category and type
        // at positions 19 to 23.
        Long poi_id = entity.getPoi_id();
        if (poi_id != null) {
            stmt.bindLong(19, poi_id);
        }

        String poi_title = entity.getPoi_title();
        if (poi_title != null) {
            stmt.bindString(20, poi_title);
        }

        String poi_address = entity.getPoi_address();
        if (poi_address != null) {
            stmt.bindString(21, poi_address);
        }

        String poi_category = entity.getPoi_category();
        if (poi_category != null) {
            stmt.bindString(22, poi_category);
        }

        // poi_type is widened to long for binding, and readEntity narrows it back with getInt.
        Integer poi_type = entity.getPoi_type();
        if (poi_type != null) {
            stmt.bindLong(23, poi_type);
        }

        // status and eventType are free TEXT. Any string is accepted, and nothing here checks
        // against a list of allowed values.
        String status = entity.getStatus();
        if (status != null) {
            stmt.bindString(24, status);
        }

        String eventType = entity.getEventType();
        if (eventType != null) {
            stmt.bindString(25, eventType);
        }

        // marks is bound as the whole string the entity holds; the DAO neither splits nor parses
        // it.
        String marks = entity.getMarks();
        if (marks != null) {
            stmt.bindString(26, marks);
        }

        // Each of the five attitude counters is optional on its own. An event may store some
        // counts and leave others NULL, and readEntity returns those as null, not 0.
        Integer attitude1Count = entity.getAttitude1Count();
        if (attitude1Count != null) {
            stmt.bindLong(27, attitude1Count);
        }

        Integer attitude2Count = entity.getAttitude2Count();
        if (attitude2Count != null) {
            stmt.bindLong(28, attitude2Count);
        }

        Integer attitude3Count = entity.getAttitude3Count();
        if (attitude3Count != null) {
            stmt.bindLong(29, attitude3Count);
        }

        Integer attitude4Count = entity.getAttitude4Count();
        if (attitude4Count != null) {
            stmt.bindLong(30, attitude4Count);
        }

        Integer attitude5Count = entity.getAttitude5Count();
        if (attitude5Count != null) {
            stmt.bindLong(31, attitude5Count);
        }

        // The Integer is widened to long for bindLong. A value read back with getInt must fit in
        // an int to come back unchanged.
        Integer lastAttitudeCreationUserId = entity.getLastAttitudeCreationUserId();
        if (lastAttitudeCreationUserId != null) {
            stmt.bindLong(32, lastAttitudeCreationUserId);
        }

        // Stored as an INTEGER like the counters and, like them, skipped when null.
        Integer hasSendAttitude = entity.getHasSendAttitude();
        if (hasSendAttitude != null) {
            stmt.bindLong(33, hasSendAttitude);
        }

        // province, city and district bind at 34 to 36. Each is optional, so an event can carry a
        // city without a province.
        String province = entity.getProvince();
        if (province != null) {
            stmt.bindString(34, province);
        }

        String city = entity.getCity();
        if (city != null) {
            stmt.bindString(35, city);
        }

        String district = entity.getDistrict();
        if (district != null) {
            stmt.bindString(36, district);
        }

        // lastAttitudeCreationTime binds at 37, just before dueTime.
        Long lastAttitudeCreationTime = entity.getLastAttitudeCreationTime();
        if (lastAttitudeCreationTime != null) {
            stmt.bindLong(37, lastAttitudeCreationTime);
        }

        // dueTime binds at 38, the highest position; any new field binds after it.
        Long dueTime = entity.getDueTime();
        if (dueTime != null) {
            stmt.bindLong(38, dueTime);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the _id cell at the entity's starting offset and returns null when it is
        // NULL.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public Event readEntity(Cursor cursor, int offset) {
        // The 38 arguments are passed positionally, so their order must match the Event
        // constructor and the columns. Runs of same-typed arguments, such as the five Long ids at
        // offsets 14 to 18, mean a swap would compile without any error.
        Event entity = new Event( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // _id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // id
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // content
            cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3), // image_id
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // imageOriginUrl
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // imageMediumUrl
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // imageThumbUrl
            cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7), // creationTime
            cursor.isNull(offset + 8) ? null : cursor.getDouble(offset + 8), // longitude
            cursor.isNull(offset + 9) ? null : cursor.getDouble(offset + 9), // latitude
            cursor.isNull(offset + 10) ? null : cursor.getLong(offset + 10), // creationUserId
            cursor.isNull(offset + 11) ? null : cursor.getLong(offset + 11), // eventLifeSpan
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // shareUrl
            cursor.isNull(offset + 13) ? null : cursor.getLong(offset + 13), // eventLifeTime
            cursor.isNull(offset + 14) ? null : cursor.getLong(offset + 14), // sticker_id
            cursor.isNull(offset + 15) ? null : cursor.getLong(offset + 15), // package_id
            cursor.isNull(offset + 16) ? null : cursor.getLong(offset + 16), // topic_id
            cursor.isNull(offset + 17) ? null : cursor.getLong(offset + 17), // activity_id
            cursor.isNull(offset + 18) ? null : cursor.getLong(offset + 18), // poi_id
            cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19), // poi_title
            cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20), // poi_address
            cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21), // poi_category
            cursor.isNull(offset + 22) ? null : cursor.getInt(offset + 22), // poi_type
            cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23), // status
            cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24), // eventType
            cursor.isNull(offset + 25) ? null : cursor.getString(offset + 25), // marks
            cursor.isNull(offset + 26) ? null : cursor.getInt(offset + 26), // attitude1Count
            cursor.isNull(offset + 27) ? null : cursor.getInt(offset + 27), // attitude2Count
            cursor.isNull(offset + 28) ? null : cursor.getInt(offset + 28), // attitude3Count
            cursor.isNull(offset + 29) ? null : cursor.getInt(offset + 29), // attitude4Count
            cursor.isNull(offset + 30) ? null : cursor.getInt(offset + 30), // attitude5Count
            cursor.isNull(offset + 31) ? null : cursor.getInt(offset + 31), // lastAttitudeCreationUserId
            cursor.isNull(offset + 32) ? null : cursor.getInt(offset + 32), // hasSendAttitude
            cursor.isNull(offset + 33) ? null : cursor.getString(offset + 33), // province
            cursor.isNull(offset + 34) ? null : cursor.getString(offset + 34), // city
            cursor.isNull(offset + 35) ? null : cursor.getString(offset + 35), // district
            cursor.isNull(offset + 36) ? null : cursor.getLong(offset + 36), // lastAttitudeCreationTime
            cursor.isNull(offset + 37) ? null : cursor.getLong(offset + 37) // dueTime
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, Event entity, int offset) {
        // Refreshes an existing Event in place through its setters with the same offsets as the
        // constructor form above; the two must be kept in step.
        entity.set_id(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setContent(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setImage_id(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
        entity.setImageOriginUrl(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setImageMediumUrl(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setImageThumbUrl(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setCreationTime(cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7));
        // getDouble is used only for the two REAL columns. Every other number uses getLong or
        // getInt, matching the field's type.
        entity.setLongitude(cursor.isNull(offset + 8) ? null : cursor.getDouble(offset + 8));
        entity.setLatitude(cursor.isNull(offset + 9) ? null : cursor.getDouble(offset + 9));
        entity.setCreationUserId(cursor.isNull(offset + 10) ? null : cursor.getLong(offset + 10));
        entity.setEventLifeSpan(cursor.isNull(offset + 11) ? null : cursor.getLong(offset + 11));
        entity.setShareUrl(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setEventLifeTime(cursor.isNull(offset + 13) ? null : cursor.getLong(offset + 13));
        entity.setSticker_id(cursor.isNull(offset + 14) ? null : cursor.getLong(offset + 14));
        entity.setPackage_id(cursor.isNull(offset + 15) ? null : cursor.getLong(offset + 15));
        entity.setTopic_id(cursor.isNull(offset + 16) ? null : cursor.getLong(offset + 16));
        // The isNull check keeps an event without an activity at null here, instead of reading a
        // value that looks like an id.
        entity.setActivity_id(cursor.isNull(offset + 17) ? null : cursor.getLong(offset + 17));
        entity.setPoi_id(cursor.isNull(offset + 18) ? null : cursor.getLong(offset + 18));
        entity.setPoi_title(cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19));
        entity.setPoi_address(cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20));
        entity.setPoi_category(cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21));
        // Read with getInt because poi_type is an Integer field, which mirrors the widening done
        // in bindValues.
        entity.setPoi_type(cursor.isNull(offset + 22) ? null : cursor.getInt(offset + 22));
        entity.setStatus(cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23));
        entity.setEventType(cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24));
        entity.setMarks(cursor.isNull(offset + 25) ? null : cursor.getString(offset + 25));
        // Each counter is checked for NULL separately, so counts that were never stored come back
        // null while stored zeros come back as 0.
        entity.setAttitude1Count(cursor.isNull(offset + 26) ? null : cursor.getInt(offset + 26));
        entity.setAttitude2Count(cursor.isNull(offset + 27) ? null : cursor.getInt(offset + 27));
        entity.setAttitude3Count(cursor.isNull(offset + 28) ? null : cursor.getInt(offset + 28));
        entity.setAttitude4Count(cursor.isNull(offset + 29) ? null : cursor.getInt(offset + 29));
        entity.setAttitude5Count(cursor.isNull(offset + 30) ? null : cursor.getInt(offset + 30));
        entity.setLastAttitudeCreationUserId(cursor.isNull(offset + 31) ? null : cursor.getInt(offset + 31));
        entity.setHasSendAttitude(cursor.isNull(offset + 32) ? null : cursor.getInt(offset + 32));
        entity.setProvince(cursor.isNull(offset + 33) ? null : cursor.getString(offset + 33));
        entity.setCity(cursor.isNull(offset + 34) ? null : cursor.getString(offset + 34));
        entity.setDistrict(cursor.isNull(offset + 35) ? null : cursor.getString(offset + 35));
        entity.setLastAttitudeCreationTime(cursor.isNull(offset + 36) ? null : cursor.getLong(offset + 36));
        // dueTime is the last offset, 37. Any new column is read after it.
        entity.setDueTime(cursor.isNull(offset + 37) ? null : cursor.getLong(offset + 37));
     }

    @Override
    protected Long updateKeyAfterInsert(Event entity, long rowId) {
        // rowId equals the new _id because _id is INTEGER PRIMARY KEY. Copying it into the entity
        // lets the same object later be updated or deleted by key.
        entity.set_id(rowId);
        return rowId;
    }

    @Override
    public Long getKey(Event entity) {
        // Returns the local _id, never the server id, and returns null for a null entity instead
        // of throwing.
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
