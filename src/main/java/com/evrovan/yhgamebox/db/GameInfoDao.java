package com.evrovan.yhgamebox.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.evrovan.yhgamebox.pojo.GameInfo;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * Maps the downloaded H5 games (GameInfo) to the GAME_INFO table. The row key is dbId; ID is
 * the game's own id. Only the fields that open and describe a game are stored.
 */
public class GameInfoDao extends AbstractDao<GameInfo, Long> {

    public static final String TABLENAME = "GAME_INFO";

    /**
     * Properties of entity GameInfo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property DbId = new Property(0, Long.class, "dbId", true, "_id");
        public final static Property Id = new Property(1, String.class, "id", false, "ID");
        public final static Property Name = new Property(2, String.class, "name", false, "NAME");
        public final static Property IconImg = new Property(3, String.class, "iconImg", false, "ICON_IMG");
        public final static Property GameUrl = new Property(4, String.class, "gameUrl", false, "GAME_URL");
        public final static Property TypeKey = new Property(5, String.class, "typeKey", false, "TYPE_KEY");
        public final static Property Classify = new Property(6, int.class, "classify", false, "CLASSIFY");
        public final static Property ScreenStyle = new Property(7, String.class, "screenStyle", false, "SCREEN_STYLE");
        public final static Property AndroidDefaultWebCore = new Property(8, boolean.class, "androidDefaultWebCore", false, "ANDROID_DEFAULT_WEB_CORE");
        public final static Property PkgDetail = new Property(9, String.class, "pkgDetail", false, "PKG_DETAIL");
        public final static Property GameSize = new Property(10, String.class, "gameSize", false, "GAME_SIZE");
        public final static Property DownloadUrl = new Property(11, String.class, "downloadUrl", false, "DOWNLOAD_URL");
        public final static Property DownloadUrlVersion = new Property(12, String.class, "downloadUrlVersion", false, "DOWNLOAD_URL_VERSION");
        public final static Property Md5 = new Property(13, String.class, "md5", false, "MD5");
        public final static Property PageName = new Property(14, String.class, "pageName", false, "PAGE_NAME");
        public final static Property PagePath = new Property(15, String.class, "pagePath", false, "PAGE_PATH");
        public final static Property GameFilePath = new Property(16, String.class, "gameFilePath", false, "GAME_FILE_PATH");
        public final static Property DirectoryPath = new Property(17, String.class, "directoryPath", false, "DIRECTORY_PATH");
        public final static Property Status = new Property(18, int.class, "status", false, "STATUS");
        public final static Property Description = new Property(19, String.class, "description", false, "DESCRIPTION");
        public final static Property ShortDescription = new Property(20, String.class, "shortDescription", false, "SHORT_DESCRIPTION");
    }

    public GameInfoDao(DaoConfig config) {
        super(config);
    }

    public GameInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"GAME_INFO\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: dbId
                "\"ID\" TEXT," + // 1: id
                "\"NAME\" TEXT," + // 2: name
                "\"ICON_IMG\" TEXT," + // 3: iconImg
                "\"GAME_URL\" TEXT," + // 4: gameUrl
                "\"TYPE_KEY\" TEXT," + // 5: typeKey
                "\"CLASSIFY\" INTEGER NOT NULL," + // 6: classify
                "\"SCREEN_STYLE\" TEXT," + // 7: screenStyle
                "\"ANDROID_DEFAULT_WEB_CORE\" INTEGER NOT NULL," + // 8: androidDefaultWebCore
                "\"PKG_DETAIL\" TEXT," + // 9: pkgDetail
                "\"GAME_SIZE\" TEXT," + // 10: gameSize
                "\"DOWNLOAD_URL\" TEXT," + // 11: downloadUrl
                "\"DOWNLOAD_URL_VERSION\" TEXT," + // 12: downloadUrlVersion
                "\"MD5\" TEXT," + // 13: md5
                "\"PAGE_NAME\" TEXT," + // 14: pageName
                "\"PAGE_PATH\" TEXT," + // 15: pagePath
                "\"GAME_FILE_PATH\" TEXT," + // 16: gameFilePath
                "\"DIRECTORY_PATH\" TEXT," + // 17: directoryPath
                "\"STATUS\" INTEGER NOT NULL," + // 18: status
                "\"DESCRIPTION\" TEXT," + // 19: description
                "\"SHORT_DESCRIPTION\" TEXT);"); // 20: shortDescription
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"GAME_INFO\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, GameInfo entity) {
        stmt.clearBindings();

        Long dbId = entity.getDbId();
        if (dbId != null) {
            stmt.bindLong(1, dbId);
        }

        String id = entity.getId();
        if (id != null) {
            stmt.bindString(2, id);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }

        String iconImg = entity.getIconImg();
        if (iconImg != null) {
            stmt.bindString(4, iconImg);
        }

        String gameUrl = entity.getGameUrl();
        if (gameUrl != null) {
            stmt.bindString(5, gameUrl);
        }

        String typeKey = entity.getTypeKey();
        if (typeKey != null) {
            stmt.bindString(6, typeKey);
        }

        stmt.bindLong(7, entity.getClassify());

        String screenStyle = entity.getScreenStyle();
        if (screenStyle != null) {
            stmt.bindString(8, screenStyle);
        }

        stmt.bindLong(9, entity.isAndroidDefaultWebCore() ? 1L: 0L);

        String pkgDetail = entity.getPkgDetail();
        if (pkgDetail != null) {
            stmt.bindString(10, pkgDetail);
        }

        String gameSize = entity.getGameSize();
        if (gameSize != null) {
            stmt.bindString(11, gameSize);
        }

        String downloadUrl = entity.getDownloadUrl();
        if (downloadUrl != null) {
            stmt.bindString(12, downloadUrl);
        }

        String downloadUrlVersion = entity.getDownloadUrlVersion();
        if (downloadUrlVersion != null) {
            stmt.bindString(13, downloadUrlVersion);
        }

        String md5 = entity.getMd5();
        if (md5 != null) {
            stmt.bindString(14, md5);
        }

        String pageName = entity.getPageName();
        if (pageName != null) {
            stmt.bindString(15, pageName);
        }

        String pagePath = entity.getPagePath();
        if (pagePath != null) {
            stmt.bindString(16, pagePath);
        }

        String gameFilePath = entity.getGameFilePath();
        if (gameFilePath != null) {
            stmt.bindString(17, gameFilePath);
        }

        String directoryPath = entity.getDirectoryPath();
        if (directoryPath != null) {
            stmt.bindString(18, directoryPath);
        }

        stmt.bindLong(19, entity.getStatus());

        String description = entity.getDescription();
        if (description != null) {
            stmt.bindString(20, description);
        }

        String shortDescription = entity.getShortDescription();
        if (shortDescription != null) {
            stmt.bindString(21, shortDescription);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, GameInfo entity) {
        stmt.clearBindings();

        Long dbId = entity.getDbId();
        if (dbId != null) {
            stmt.bindLong(1, dbId);
        }

        String id = entity.getId();
        if (id != null) {
            stmt.bindString(2, id);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }

        String iconImg = entity.getIconImg();
        if (iconImg != null) {
            stmt.bindString(4, iconImg);
        }

        String gameUrl = entity.getGameUrl();
        if (gameUrl != null) {
            stmt.bindString(5, gameUrl);
        }

        String typeKey = entity.getTypeKey();
        if (typeKey != null) {
            stmt.bindString(6, typeKey);
        }

        stmt.bindLong(7, entity.getClassify());

        String screenStyle = entity.getScreenStyle();
        if (screenStyle != null) {
            stmt.bindString(8, screenStyle);
        }

        stmt.bindLong(9, entity.isAndroidDefaultWebCore() ? 1L: 0L);

        String pkgDetail = entity.getPkgDetail();
        if (pkgDetail != null) {
            stmt.bindString(10, pkgDetail);
        }

        String gameSize = entity.getGameSize();
        if (gameSize != null) {
            stmt.bindString(11, gameSize);
        }

        String downloadUrl = entity.getDownloadUrl();
        if (downloadUrl != null) {
            stmt.bindString(12, downloadUrl);
        }

        String downloadUrlVersion = entity.getDownloadUrlVersion();
        if (downloadUrlVersion != null) {
            stmt.bindString(13, downloadUrlVersion);
        }

        String md5 = entity.getMd5();
        if (md5 != null) {
            stmt.bindString(14, md5);
        }

        String pageName = entity.getPageName();
        if (pageName != null) {
            stmt.bindString(15, pageName);
        }

        String pagePath = entity.getPagePath();
        if (pagePath != null) {
            stmt.bindString(16, pagePath);
        }

        String gameFilePath = entity.getGameFilePath();
        if (gameFilePath != null) {
            stmt.bindString(17, gameFilePath);
        }

        String directoryPath = entity.getDirectoryPath();
        if (directoryPath != null) {
            stmt.bindString(18, directoryPath);
        }

        stmt.bindLong(19, entity.getStatus());

        String description = entity.getDescription();
        if (description != null) {
            stmt.bindString(20, description);
        }

        String shortDescription = entity.getShortDescription();
        if (shortDescription != null) {
            stmt.bindString(21, shortDescription);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public GameInfo readEntity(Cursor cursor, int offset) {
        GameInfo entity = new GameInfo();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, GameInfo entity, int offset) {
        entity.setDbId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setIconImg(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setGameUrl(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setTypeKey(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setClassify(cursor.getInt(offset + 6));
        entity.setScreenStyle(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setAndroidDefaultWebCore(cursor.getShort(offset + 8) != 0);
        entity.setPkgDetail(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setGameSize(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setDownloadUrl(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setDownloadUrlVersion(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setMd5(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setPageName(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setPagePath(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setGameFilePath(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setDirectoryPath(cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17));
        entity.setStatus(cursor.getInt(offset + 18));
        entity.setDescription(cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19));
        entity.setShortDescription(cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20));
    }

    @Override
    protected final Long updateKeyAfterInsert(GameInfo entity, long rowId) {
        entity.setDbId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(GameInfo entity) {
        if (entity != null) {
            return entity.getDbId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(GameInfo entity) {
        return entity.getDbId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
