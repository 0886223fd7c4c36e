/*
 * Describes one row of the message table, a message id plus its arrival time kept as text, and
 * owns the table and column names and the create statement MessageDbHelper runs. Records are
 * ordered by their timestamp parsed as a number.
 */
package com.evrovan.udp.push.storage;

import java.util.Map;

public class MessageRecord implements Comparable {
    public static final String TABLE_NAME = "message_id";
    public static final String COL_PRIMARY = "col_primary";
    public static final String COL_TIMESTAMP = "col_timestamp";
    public static final String COL_MSG_ID = "col_msg_id";

    /**
     * The autoincrement key is never read elsewhere in the code; timestamps are stored as TEXT, so
     * numeric ordering needs the parsing done in compareByTimestamp.
     */
    public static final String CREATE_TABLE_SQL = "CREATE TABLE IF NOT EXISTS " +
                TABLE_NAME + "(" +
                COL_PRIMARY + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                COL_TIMESTAMP + " TEXT," +
                COL_MSG_ID + " TEXT" + ")";

    private String msgId;
    private String timestamp;

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * A key missing from the map leaves the matching field null.
     */
    public static MessageRecord fromMap(Map<String, String> record){
        MessageRecord messageRecord = new MessageRecord();
        messageRecord.setMsgId(record.get(COL_MSG_ID));
        messageRecord.setTimestamp(record.get(COL_TIMESTAMP));
        return messageRecord;
    }

    /**
     * Compares numerically: timestamps 20 and 100 give -1, whereas comparing the strings would put
     * 100 first; a null or non-numeric timestamp on either side, or a null record, yields 0.
     */
    public int compareByTimestamp(MessageRecord record) {
        try {
            long lhs = Long.parseLong(timestamp);
            long rhs = Long.parseLong(record.getTimestamp());

            if (lhs > rhs) {
                return 1;
            } else if (lhs == rhs) {
                return 0;
            } else {
                return -1;
            }
        } catch (Exception e) {
            return 0;
        }
    }

    @Override
    public int compareTo(Object another) {
        // The cast happens outside the try in compareByTimestamp, so an argument that is not a
        // MessageRecord throws ClassCastException instead of yielding 0.
        return compareByTimestamp((MessageRecord) another);
    }
}
