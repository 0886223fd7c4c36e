/*
 * Decides whether a message id is new by keeping each seen id with its arrival time in the message
 * table, through DatabaseManager. A call first checks the database-exists flag, then queries for
 * the id and inserts it if unseen, and finally scans every stored row to delete those older than
 * thirty days.
 */
package com.evrovan.udp.push.storage;

import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;

import com.evrovan.udp.push.config.PushConstants;
import com.evrovan.udp.push.storage2.AssistPrefs;
import com.evrovan.udp.push.util.PushLog;

import java.util.ArrayList;
import java.util.HashMap;

public class MessageDeduplicator {

    private static final long ONE_MINUTE_MS = 60 * 1000;
    private static final long ONE_HOUR_MS = 1 * 60 * 60 * 1000;
    private static final long ONE_DAY_MS = 24 * 60 * 60 * 1000;
    /**
     * Computed in long because ONE_DAY_MS is long; the result, 2,592,000,000, is larger than the
     * int maximum of 2,147,483,647.
     */
    private static final long THIRTY_DAYS_MS = 30 * ONE_DAY_MS;

    private Context context;
    private static MessageDeduplicator instance = null;

    public static synchronized MessageDeduplicator getInstance(Context ctx) {
        if (instance == null) {
            instance = new MessageDeduplicator(ctx);
        }
        return instance;
    }

    private MessageDeduplicator(Context context) {
        this.context = context;
    }

    /**
     * @return true 检测通过，数据中心可以使用，false 检测不通过，过滤掉
     */
    public boolean checkMessage(String msgId,String pack) {
        // A pack value of 1 forces the lookup path even when the flag says the file was absent.
        boolean result = false;
        // 获取数据库查询结果
        // 1、如果数据库中有相关记录，返回false
        // 2、如果数据中都没有相关记录
        // 2.1、保存该messageId至数据库
        // 2.2、返回true
        // 最后将30天前的messageId从数据库中删除
        boolean dbExist = AssistPrefs.getInstance(context).isDbExist();
        if (dbExist || "1".equals(pack)){
        ArrayList<HashMap<String, String>> result2 = queryRecords(msgId);
        // An empty or null msgId makes the query unfiltered and saveRecord then skips it, so such
        // an id passes only while the table is empty.
        if (result2 == null || result2.size() == 0) {
            PushLog.log(PushConstants.LOG_TAG, "checkMsg--2" );
            MessageRecord record = new MessageRecord();
            record.setMsgId(msgId);
            long currentTimestamp = System.currentTimeMillis();
            record.setTimestamp("" + currentTimestamp);
            saveRecord(record);
            result = true;
        } else {
            PushLog.log(PushConstants.LOG_TAG, "checkMsg--3");
            result = false;
        }
        }else{
            // The id is still stored here although the result is false, so the same id later is
            // also rejected; the prune query below reopens the now-created file and sets the flag
            // to true, so the next call takes the lookup path.
            PushLog.log(PushConstants.LOG_TAG, "checkMsg--1");
            MessageRecord record = new MessageRecord();
            record.setMsgId(msgId);
            long currentTimestamp = System.currentTimeMillis();
            record.setTimestamp("" + currentTimestamp);
            saveRecord(record);
            result = false;
        }

        // Passing null drops the id filter and returns every stored row.
        ArrayList<HashMap<String, String>> result3 = queryRecords(null);
        if (result3 != null){
            for (int i=0;i<result3.size();i++){
                String timestamp = result3.get(i).get(MessageRecord.COL_TIMESTAMP);
                // Example: with now at 3,000,000,000 and a stored 400,000,000 the difference is
                // 2,600,000,000, above the 2,592,000,000 limit, so the row is deleted.
                if (System.currentTimeMillis()-Long.parseLong(timestamp) > THIRTY_DAYS_MS){
                    // Deletion goes by id, so every row carrying that id is removed at once.
                    deleteRecord(result3.get(i).get(MessageRecord.COL_MSG_ID));
                }
            }
        }
        
        return result;
    }


    /**
     * Records without an id are skipped; the timestamp is stored as the text of the epoch
     * milliseconds, as checkMessage builds it.
     */
    private void saveRecord(MessageRecord record) {
        if (record == null || TextUtils.isEmpty(record.getMsgId()))
            return ;

        ContentValues values = new ContentValues();
        values.put(MessageRecord.COL_MSG_ID, record.getMsgId());
        values.put(MessageRecord.COL_TIMESTAMP, record.getTimestamp());

        DatabaseManager.getInstance(context).insert(MessageRecord.TABLE_NAME, values);
    }
    
    private void deleteRecord(String msgId) {
        if (TextUtils.isEmpty(msgId)) {
            return;
        }
        DatabaseManager.getInstance(context).delete(MessageRecord.TABLE_NAME, msgId, MessageRecord.COL_MSG_ID);
    }

    /**
     * Asks for only the id and timestamp columns, the two keys the pruning loop reads back.
     */
    private ArrayList<HashMap<String, String>> queryRecords(String msgId) {
        return DatabaseManager.getInstance(context).query(MessageRecord.TABLE_NAME, msgId, MessageRecord.COL_MSG_ID,
                new String[]{MessageRecord.COL_MSG_ID, MessageRecord.COL_TIMESTAMP});
    }
}
