/*
 * Wraps MessageDbHelper in a process-wide singleton offering insert, delete-by-column and select
 * operations on a named table. Each call opens the writable database, runs one statement and
 * closes the database again, so callers never hold a connection between calls.
 */
package com.evrovan.udp.push.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.evrovan.udp.push.config.PushConstants;
import com.evrovan.udp.push.util.PushLog;

import java.util.ArrayList;
import java.util.HashMap;

public class DatabaseManager {

    private static DatabaseManager instance;
    private MessageDbHelper dbHelper;

    private DatabaseManager(Context context) {
        this.dbHelper = new MessageDbHelper(context);
    }

    /**
     * Only the Context from the first call builds the helper; later Contexts are ignored.
     */
    public static synchronized DatabaseManager getInstance(Context context) {
        if (instance == null) {
            instance = new DatabaseManager(context);
        }

        return instance;
    }

    public void insert(String table,ContentValues values) {
        // A null ContentValues or an empty table name makes the call a silent no-op.
        if (values == null || TextUtils.isEmpty(table)) {
           return;
        }

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.insert(table, null, values);
        PushLog.log(PushConstants.LOG_TAG, "insert-succ");
        // Closing here means the next call reopens through the helper, which also refreshes the
        // database-exists flag.
        db.close();
    }

    public void delete(String table, String value, String columnName) {
        if (TextUtils.isEmpty(table) || TextUtils.isEmpty(value) || TextUtils.isEmpty(columnName)) {
            return ;
        }

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // The value is bound as a query argument, while columnName is concatenated into the clause
        // and must be a real column; every row whose column equals the value is removed, not just
        // one.
        db.delete(table, columnName + "=?", new String[]{value});
        db.close();
    }

    public ArrayList<HashMap<String, String>> query(String table,String value,String columnName,String[] fields){
        // Returns null for an empty table name or null fields, but an empty list when no rows
        // match.
        if (TextUtils.isEmpty(table) || fields == null) {
            return null;
        }

        ArrayList<HashMap<String, String>> recordList = new ArrayList<HashMap<String, String>>();
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Cursor cursor;
        // If either the column or the value is empty the filter is dropped and every row comes
        // back; MessageDeduplicator relies on this to scan the whole table by passing a null id.
        if (TextUtils.isEmpty(columnName) || TextUtils.isEmpty(value)){
            cursor = db.query(table, fields, null, null,null, null, null);
        }else{
            cursor = db.query(table, fields, columnName + "=?", new String[] {value},null, null, null);
        }
        PushLog.log(PushConstants.LOG_TAG, "cursorCount:"+cursor.getCount());
        // On an empty cursor moveToFirst leaves it after the last row, so the loop body never
        // runs.
        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
            HashMap<String, String> record = new HashMap<String, String>();
            for (int i = 0; i < fields.length; i++) {
                // Each row becomes a map keyed by the requested field names, with every value read
                // as a string and SQL NULL kept as null.
                String fieldValue = cursor.getString(cursor.getColumnIndex(fields[i]));
                record.put(fields[i], fieldValue);
            }
            recordList.add(record);
        }
        if (cursor != null) {
            cursor.close();
        }

        db.close();
        return recordList;
    }
}
