/*
 * Maps JpushMessageEntity objects to rows of one SQLite table and back for greenDAO. Each of the
 * 18 properties has an ordinal that fixes its column: writes bind it at ordinal plus one, reads
 * take it from cursor offset plus ordinal, and createTable lists the columns in that same order.
 * An insert leaves a null id unbound so SQLite picks the row id, and updateKeyAfterInsert then
 * writes that id back into the entity.
 */
package com.evdanix.notice.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.evdanix.notice.model.JpushMessageEntity;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "JPUSH_MESSAGE_ENTITY", in the form greenDAO's generator writes. Column order is
 * the order of the entity's 18-argument constructor.
 */
public class JpushMessageEntityDao extends AbstractDao<JpushMessageEntity, Long> {

    /**
     * greenDAO's DaoConfig reads this field to name the table in the statements it builds, so it
     * must match the name used in createTable and dropTable.
     */
    public static final String TABLENAME = "JPUSH_MESSAGE_ENTITY";

    /**
     * Properties of entity JpushMessageEntity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first argument is the ordinal and must equal the column's position in createTable
         * and readEntity. Only Id is the primary key, and its column is named _id.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Type = new Property(1, int.class, "type", false, "TYPE");
        public final static Property LinkType = new Property(2, int.class, "linkType", false, "LINK_TYPE");
        public final static Property Sku = new Property(3, int.class, "sku", false, "SKU");
        public final static Property AppType = new Property(4, int.class, "appType", false, "APP_TYPE");
        public final static Property Title = new Property(5, String.class, "title", false, "TITLE");
        public final static Property Content = new Property(6, String.class, "content", false, "CONTENT");
        public final static Property Image = new Property(7, String.class, "image", false, "IMAGE");
        public final static Property Platform = new Property(8, int.class, "platform", false, "PLATFORM");
        public final static Property VipFlag = new Property(9, int.class, "vipFlag", false, "VIP_FLAG");
        public final static Property State = new Property(10, int.class, "state", false, "STATE");
        public final static Property CreateTime = new Property(11, long.class, "createTime", false, "CREATE_TIME");
        public final static Property EndTime = new Property(12, long.class, "endTime", false, "END_TIME");
        public final static Property LinkUrl = new Property(13, String.class, "linkUrl", false, "LINK_URL");
        public final static Property LinkId = new Property(14, int.class, "linkId", false, "LINK_ID");
        public final static Property Sort = new Property(15, int.class, "sort", false, "SORT");
        public final static Property IsShow = new Property(16, boolean.class, "isShow", false, "IS_SHOW");
        public final static Property NotificationId = new Property(17, int.class, "notificationId", false, "NOTIFICATION_ID");
    }


    /**
     * Builds the DAO from a bare DaoConfig with no session; DaoSession uses the two-argument form.
     */
    public JpushMessageEntityDao(DaoConfig config) {
        super(config);
    }

    public JpushMessageEntityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // createTable(db, true) yields CREATE TABLE IF NOT EXISTS "JPUSH_MESSAGE_ENTITY" (...).
        // DaoMaster.OpenHelper.onCreate passes false. Only _id, TITLE, CONTENT, IMAGE and LINK_URL
        // may be null, matching the object-typed fields; the rest are NOT NULL, like their
        // primitive fields.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"JPUSH_MESSAGE_ENTITY\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"TYPE\" INTEGER NOT NULL ," + // 1: type
                "\"LINK_TYPE\" INTEGER NOT NULL ," + // 2: linkType
                "\"SKU\" INTEGER NOT NULL ," + // 3: sku
                "\"APP_TYPE\" INTEGER NOT NULL ," + // 4: appType
                "\"TITLE\" TEXT," + // 5: title
                "\"CONTENT\" TEXT," + // 6: content
                "\"IMAGE\" TEXT," + // 7: image
                "\"PLATFORM\" INTEGER NOT NULL ," + // 8: platform
                "\"VIP_FLAG\" INTEGER NOT NULL ," + // 9: vipFlag
                "\"STATE\" INTEGER NOT NULL ," + // 10: state
                "\"CREATE_TIME\" INTEGER NOT NULL ," + // 11: createTime
                "\"END_TIME\" INTEGER NOT NULL ," + // 12: endTime
                "\"LINK_URL\" TEXT," + // 13: linkUrl
                "\"LINK_ID\" INTEGER NOT NULL ," + // 14: linkId
                "\"SORT\" INTEGER NOT NULL ," + // 15: sort
                "\"IS_SHOW\" INTEGER NOT NULL ," + // 16: isShow
                "\"NOTIFICATION_ID\" INTEGER NOT NULL );"); // 17: notificationId
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, SQLite raises an error when the table is not there.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"JPUSH_MESSAGE_ENTITY\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, JpushMessageEntity entity) {
        // Statements are reused between entities, so without this a null title would keep the
        // previous entity's title bound instead of writing NULL.
        stmt.clearBindings();

        // Parameters are 1-based, so each property binds at its ordinal plus one. A null id stays
        // unbound, which SQLite treats as NULL, and the INTEGER PRIMARY KEY column then gets a
        // fresh row id.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getType());
        stmt.bindLong(3, entity.getLinkType());
        stmt.bindLong(4, entity.getSku());
        stmt.bindLong(5, entity.getAppType());

        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(6, title);
        }

        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(7, content);
        }

        String image = entity.getImage();
        if (image != null) {
            stmt.bindString(8, image);
        }
        stmt.bindLong(9, entity.getPlatform());
        stmt.bindLong(10, entity.getVipFlag());
        stmt.bindLong(11, entity.getState());
        stmt.bindLong(12, entity.getCreateTime());
        stmt.bindLong(13, entity.getEndTime());

        String linkUrl = entity.getLinkUrl();
        if (linkUrl != null) {
            stmt.bindString(14, linkUrl);
        }
        stmt.bindLong(15, entity.getLinkId());
        stmt.bindLong(16, entity.getSort());
        // The boolean is stored as 1 or 0, and readEntity turns any nonzero value back into true.
        stmt.bindLong(17, entity.getIsShow() ? 1L : 0L);
        stmt.bindLong(18, entity.getNotificationId());
    }

    /**
     * This is the same binding as the DatabaseStatement overload, for the platform
     * SQLiteStatement, so a change to one must be made in the other too.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, JpushMessageEntity entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getType());
        stmt.bindLong(3, entity.getLinkType());
        stmt.bindLong(4, entity.getSku());
        stmt.bindLong(5, entity.getAppType());

        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(6, title);
        }

        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(7, content);
        }

        String image = entity.getImage();
        if (image != null) {
            stmt.bindString(8, image);
        }
        stmt.bindLong(9, entity.getPlatform());
        stmt.bindLong(10, entity.getVipFlag());
        stmt.bindLong(11, entity.getState());
        stmt.bindLong(12, entity.getCreateTime());
        stmt.bindLong(13, entity.getEndTime());

        String linkUrl = entity.getLinkUrl();
        if (linkUrl != null) {
            stmt.bindString(14, linkUrl);
        }
        stmt.bindLong(15, entity.getLinkId());
        stmt.bindLong(16, entity.getSort());
        stmt.bindLong(17, entity.getIsShow() ? 1L : 0L);
        stmt.bindLong(18, entity.getNotificationId());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor, 0 for a plain select, so the
        // key sits at offset + 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public JpushMessageEntity readEntity(Cursor cursor, int offset) {
        // Reads each column at offset plus its ordinal straight into the 18-argument constructor.
        // The id is checked with isNull so that a NULL key becomes null rather than the 0 that
        // getLong would return.
        JpushMessageEntity entity = new JpushMessageEntity( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.getInt(offset + 1), // type
                cursor.getInt(offset + 2), // linkType
                cursor.getInt(offset + 3), // sku
                cursor.getInt(offset + 4), // appType
                cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // title
                cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // content
                cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // image
                cursor.getInt(offset + 8), // platform
                cursor.getInt(offset + 9), // vipFlag
                cursor.getInt(offset + 10), // state
                cursor.getLong(offset + 11), // createTime
                cursor.getLong(offset + 12), // endTime
                cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // linkUrl
                cursor.getInt(offset + 14), // linkId
                cursor.getInt(offset + 15), // sort
                cursor.getShort(offset + 16) != 0, // isShow
                cursor.getInt(offset + 17) // notificationId
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, JpushMessageEntity entity, int offset) {
        // Fills an existing entity in the same column order as the constructor-based readEntity
        // above, so the two must change together.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setType(cursor.getInt(offset + 1));
        entity.setLinkType(cursor.getInt(offset + 2));
        entity.setSku(cursor.getInt(offset + 3));
        entity.setAppType(cursor.getInt(offset + 4));
        entity.setTitle(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setContent(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setImage(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setPlatform(cursor.getInt(offset + 8));
        entity.setVipFlag(cursor.getInt(offset + 9));
        entity.setState(cursor.getInt(offset + 10));
        entity.setCreateTime(cursor.getLong(offset + 11));
        entity.setEndTime(cursor.getLong(offset + 12));
        entity.setLinkUrl(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setLinkId(cursor.getInt(offset + 14));
        entity.setSort(cursor.getInt(offset + 15));
        // Any nonzero IS_SHOW reads as true: 1 gives true and 0 gives false.
        entity.setIsShow(cursor.getShort(offset + 16) != 0);
        entity.setNotificationId(cursor.getInt(offset + 17));
    }

    /**
     * greenDAO calls this after an insert with the row id SQLite assigned, and storing it in the
     * entity lets later update or delete calls find the row; for example, an entity inserted with
     * a null id into an empty table gets 1.
     */
    @Override
    protected final Long updateKeyAfterInsert(JpushMessageEntity entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    /**
     * A null entity yields a null key instead of an exception.
     */
    @Override
    public Long getKey(JpushMessageEntity entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /**
     * A null id marks an entity that has not been inserted yet, and greenDAO's save() uses this
     * check to choose between update and insert.
     */
    @Override
    public boolean hasKey(JpushMessageEntity entity) {
        return entity.getId() != null;
    }

    /**
     * Returning true allows update calls on this table.
     */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
