package com.evrovan.yhgamebox.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.evrovan.yhgamebox.download.TaskModel;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * Maps the download tasks (download.TaskModel) to the TASKS_MANAGER_MODEL table. The key is
 * the FileDownloader task id, so rows are written with insertOrReplace. TaskModel's fields hold
 * other things than their names say: Name is the game's display name (iconUrl), Timestamp the
 * creation time (totalBytes), SoFarBytes the completion time, FilePath the download URL and
 * GameName the local APK path. status is not stored.
 */
public class TasksManagerModelDao extends AbstractDao<TaskModel, Long> {

    public static final String TABLENAME = "TASKS_MANAGER_MODEL";

    /**
     * Properties of entity TaskModel.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, long.class, "id", true, "_id");
        public final static Property Name = new Property(1, String.class, "iconUrl", false, "NAME");
        public final static Property Url = new Property(2, String.class, "url", false, "URL");
        public final static Property FilePath = new Property(3, String.class, "filePath", false, "FILE_PATH");
        public final static Property GameName = new Property(4, String.class, "gameName", false, "GAME_NAME");
        public final static Property PkgName = new Property(5, String.class, "pkgName", false, "PKG_NAME");
        public final static Property ApkVersion = new Property(6, String.class, "apkVersion", false, "APK_VERSION");
        public final static Property Remark = new Property(7, String.class, "remark", false, "REMARK");
        public final static Property GameId = new Property(8, String.class, "gameId", false, "GAME_ID");
        public final static Property SoFarBytes = new Property(9, long.class, "soFarBytes", false, "SO_FAR_BYTES");
        public final static Property Timestamp = new Property(10, long.class, "totalBytes", false, "TIMESTAMP");
        public final static Property Icon = new Property(11, String.class, "icon", false, "ICON");
        public final static Property Banner = new Property(12, String.class, "banner", false, "BANNER");
        public final static Property Summary = new Property(13, String.class, "summary", false, "SUMMARY");
    }

    public TasksManagerModelDao(DaoConfig config) {
        super(config);
    }

    public TasksManagerModelDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"TASKS_MANAGER_MODEL\" (" +
                "\"_id\" INTEGER PRIMARY KEY NOT NULL ," + // 0: id
                "\"NAME\" TEXT," + // 1: iconUrl
                "\"URL\" TEXT," + // 2: url
                "\"FILE_PATH\" TEXT," + // 3: filePath
                "\"GAME_NAME\" TEXT," + // 4: gameName
                "\"PKG_NAME\" TEXT," + // 5: pkgName
                "\"APK_VERSION\" TEXT," + // 6: apkVersion
                "\"REMARK\" TEXT," + // 7: remark
                "\"GAME_ID\" TEXT," + // 8: gameId
                "\"SO_FAR_BYTES\" INTEGER NOT NULL," + // 9: soFarBytes
                "\"TIMESTAMP\" INTEGER NOT NULL," + // 10: totalBytes
                "\"ICON\" TEXT," + // 11: icon
                "\"BANNER\" TEXT," + // 12: banner
                "\"SUMMARY\" TEXT);"); // 13: summary
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"TASKS_MANAGER_MODEL\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, TaskModel entity) {
        stmt.clearBindings();

        stmt.bindLong(1, entity.getId());

        String iconUrl = entity.getIconUrl();
        if (iconUrl != null) {
            stmt.bindString(2, iconUrl);
        }

        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(3, url);
        }

        String filePath = entity.getFilePath();
        if (filePath != null) {
            stmt.bindString(4, filePath);
        }

        String gameName = entity.getGameName();
        if (gameName != null) {
            stmt.bindString(5, gameName);
        }

        String pkgName = entity.getPkgName();
        if (pkgName != null) {
            stmt.bindString(6, pkgName);
        }

        String apkVersion = entity.getApkVersion();
        if (apkVersion != null) {
            stmt.bindString(7, apkVersion);
        }

        String remark = entity.getRemark();
        if (remark != null) {
            stmt.bindString(8, remark);
        }

        String gameId = entity.getGameId();
        if (gameId != null) {
            stmt.bindString(9, gameId);
        }

        stmt.bindLong(10, entity.getSoFarBytes());

        stmt.bindLong(11, entity.getTotalBytes());

        String icon = entity.getIcon();
        if (icon != null) {
            stmt.bindString(12, icon);
        }

        String banner = entity.getBanner();
        if (banner != null) {
            stmt.bindString(13, banner);
        }

        String summary = entity.getSummary();
        if (summary != null) {
            stmt.bindString(14, summary);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, TaskModel entity) {
        stmt.clearBindings();

        stmt.bindLong(1, entity.getId());

        String iconUrl = entity.getIconUrl();
        if (iconUrl != null) {
            stmt.bindString(2, iconUrl);
        }

        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(3, url);
        }

        String filePath = entity.getFilePath();
        if (filePath != null) {
            stmt.bindString(4, filePath);
        }

        String gameName = entity.getGameName();
        if (gameName != null) {
            stmt.bindString(5, gameName);
        }

        String pkgName = entity.getPkgName();
        if (pkgName != null) {
            stmt.bindString(6, pkgName);
        }

        String apkVersion = entity.getApkVersion();
        if (apkVersion != null) {
            stmt.bindString(7, apkVersion);
        }

        String remark = entity.getRemark();
        if (remark != null) {
            stmt.bindString(8, remark);
        }

        String gameId = entity.getGameId();
        if (gameId != null) {
            stmt.bindString(9, gameId);
        }

        stmt.bindLong(10, entity.getSoFarBytes());

        stmt.bindLong(11, entity.getTotalBytes());

        String icon = entity.getIcon();
        if (icon != null) {
            stmt.bindString(12, icon);
        }

        String banner = entity.getBanner();
        if (banner != null) {
            stmt.bindString(13, banner);
        }

        String summary = entity.getSummary();
        if (summary != null) {
            stmt.bindString(14, summary);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.getLong(offset + 0);
    }

    @Override
    public TaskModel readEntity(Cursor cursor, int offset) {
        TaskModel entity = new TaskModel( //
            cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // iconUrl
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // url
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // filePath
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // gameName
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // pkgName
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // apkVersion
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // remark
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // gameId
            cursor.getLong(offset + 9), // soFarBytes
            cursor.getLong(offset + 10), // totalBytes
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // icon
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // banner
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13) // summary
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, TaskModel entity, int offset) {
        entity.setId(cursor.getLong(offset + 0));
        entity.setIconUrl(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setUrl(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setFilePath(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setGameName(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setPkgName(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setApkVersion(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setRemark(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setGameId(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setSoFarBytes(cursor.getLong(offset + 9));
        entity.setTotalBytes(cursor.getLong(offset + 10));
        entity.setIcon(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setBanner(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setSummary(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
    }

    @Override
    protected final Long updateKeyAfterInsert(TaskModel entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(TaskModel entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(TaskModel entity) {
        throw new UnsupportedOperationException("Unsupported for entities with a non-null key");
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
