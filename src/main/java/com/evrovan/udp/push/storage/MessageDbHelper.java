/*
 * Opens the single message table database, creating it on first use, and before every open records
 * in AssistPrefs whether the database file was already on disk. That flag is what
 * MessageDeduplicator reads to choose its path, and it is refreshed by the constructor and every
 * getWritableDatabase call.
 */
package com.evrovan.udp.push.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.evrovan.udp.push.config.PushConstants;
import com.evrovan.udp.push.storage2.AssistPrefs;
import com.evrovan.udp.push.util.PushLog;

import java.io.File;

public class MessageDbHelper extends SQLiteOpenHelper {
    private Context context;

    public MessageDbHelper(Context context) {
        super(context, DatabaseConfig.DB_NAME, null, DatabaseConfig.VERSION);
        this.context = context;
        // Checking before any open makes the flag report whether the file existed before this
        // helper touched it.
        checkDatabaseExists();
    }

    @Override
    public SQLiteDatabase getWritableDatabase() {
        // The check runs before super opens the database, so the open that first creates the file
        // still records false; the next open records true.
        checkDatabaseExists();
        return super.getWritableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // Runs only when the file is new; the IF NOT EXISTS clause makes the statement harmless if
        // the table is already there.
        sqLiteDatabase.execSQL(MessageRecord.CREATE_TABLE_SQL);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i2) {
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The default SQLiteOpenHelper behaviour throws an SQLiteException, so opening a file
        // written with a higher version fails.
        super.onDowngrade(db, oldVersion, newVersion);
    }

    private void checkDatabaseExists(){
        if (context == null){
            PushLog.log(PushConstants.LOG_TAG, "dbHelper--context==null");
            return;
        }
        // getDatabasePath returns a path whether or not the file exists, so the flag is decided by
        // the exists test.
        File file = context.getDatabasePath(DatabaseConfig.DB_NAME);
        if (file != null && file.exists()){
            PushLog.log(PushConstants.LOG_TAG, "dbHelper--dbPath.exist");
            AssistPrefs.getInstance(context).setDbExist(true);
        }else{
            PushLog.log(PushConstants.LOG_TAG, "dbHelper--dbPath.noExist");
            AssistPrefs.getInstance(context).setDbExist(false);
        }
    }
}
