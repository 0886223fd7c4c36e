/*
 * Maps PingBackEvent objects to rows of the PING_BACK_EVENT SQLite table for greenDAO. The
 * Properties ordinals, the 1-based bind positions in bindValues and the 0-based cursor offsets in
 * readEntity all follow one column order: id, event_id, content, timestamp. A new column must
 * therefore be added to all three and to createTable together. AbstractDao calls bindValues when
 * writing and readKey or readEntity when reading, and updateKeyAfterInsert copies SQLite's row id
 * back into the entity.
 */
package com.evrovan.yhgamebox.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.evrovan.yhgamebox.stat.PingBackEvent;

import java.util.Date;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class PingBackEventDao extends AbstractDao<PingBackEvent, Long> {

    public static final String TABLENAME = "PING_BACK_EVENT";

    /**
     * Properties of entity PingBackEvent.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The fourth argument marks this property as the primary key, stored in the column "_id".
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Event_id = new Property(1, String.class, "event_id", false, "EVENT_ID");
        public final static Property Content = new Property(2, String.class, "content", false, "CONTENT");
        public final static Property Timestamp = new Property(3, Date.class, "timestamp", false, "TIMESTAMP");
    }


    public PingBackEventDao(DaoConfig config) {
        super(config);
    }

    public PingBackEventDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        // The ifNotExists form is what DaoMaster.createAllTables(db, true) in onUpgrade relies on
        // to leave an existing table intact.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"PING_BACK_EVENT\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"EVENT_ID\" TEXT," + // 1: event_id
                "\"CONTENT\" TEXT," + // 2: content
                "\"TIMESTAMP\" INTEGER);"); // 3: timestamp
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"PING_BACK_EVENT\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, PingBackEvent entity) {
        // Bindings are cleared first because statements are reused. Without this, a null field
        // would keep the previous entity's value instead of being written as NULL.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String event_id = entity.getEvent_id();
        if (event_id != null) {
            stmt.bindString(2, event_id);
        }

        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(3, content);
        }

        Date timestamp = entity.getTimestamp();
        if (timestamp != null) {
            // The Date is stored as epoch milliseconds in an INTEGER column, and readEntity
            // rebuilds it with new Date(long).
            stmt.bindLong(4, timestamp.getTime());
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, PingBackEvent entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String event_id = entity.getEvent_id();
        if (event_id != null) {
            stmt.bindString(2, event_id);
        }

        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(3, content);
        }

        Date timestamp = entity.getTimestamp();
        if (timestamp != null) {
            stmt.bindLong(4, timestamp.getTime());
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset lets the entity's columns start partway through a wider cursor. A NULL key is
        // returned as null rather than 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /**
     * @inheritdoc
     */
    @Override
    public PingBackEvent readEntity(Cursor cursor, int offset) {
        PingBackEvent entity = new PingBackEvent();
        readEntity(cursor, entity, offset);
        return entity;
    }

    /**
     * @inheritdoc
     */
    @Override
    public void readEntity(Cursor cursor, PingBackEvent entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setEvent_id(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setContent(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        // A NULL column stays null instead of becoming a Date at epoch zero.
        entity.setTimestamp(cursor.isNull(offset + 3) ? null : new Date(cursor.getLong(offset + 3)));
    }

    /**
     * @inheritdoc
     */
    @Override
    protected final Long updateKeyAfterInsert(PingBackEvent entity, long rowId) {
        // Writing the row id back lets later updates and deletes by key, such as deleteEvent, find
        // this row.
        entity.setId(rowId);
        return rowId;
    }

    /**
     * @inheritdoc
     */
    @Override
    public Long getKey(PingBackEvent entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /**
     * @inheritdoc
     */
    @Override
    public boolean hasKey(PingBackEvent entity) {
        // A null id means the entity has no row yet, so save chooses insert over update.
        return entity.getId() != null;
    }

    /**
     * @inheritdoc
     */
    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true permits update and updateInTx on these entities, which
        // DbManager.updateEvent uses.
        return true;
    }

}
