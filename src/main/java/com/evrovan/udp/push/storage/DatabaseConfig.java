/*
 * Supplies the SQLite file name and schema version that MessageDbHelper opens with.
 */
package com.evrovan.udp.push.storage;

public class DatabaseConfig {
    public static final int VERSION = 1;
    public static final String DB_NAME = "sogou_push";
}
