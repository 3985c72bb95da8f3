/*
 * Opens the SQLite file holding one receipts table at schema version 1 and defines how that table
 * is created and migrated. onCreate runs the table DDL on a fresh database. onUpgrade reads the
 * existing table's column list through getColumnNames and getColumnNamesStr, then upgradeTables
 * rebuilds the table from the same DDL and copies those columns across inside one transaction. The
 * table name comes from getTableName, which KrPayDataTableHelper also uses for every query.
 */
package com.kr.pay.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

class KrPayDataBase extends SQLiteOpenHelper {
    private static final int DB_VERSION = 1;
    private static final String m_dbName = "kr_sdk_pay_db";

    public KrPayDataBase(Context context) {
        super(context, m_dbName, null, DB_VERSION);
    }

    private String getCreateSQL() {
        // "if not exists" lets the same statement serve both onCreate and the rebuild in
        // upgradeTables, where the old table has just been renamed away.
        return "create table if not exists " + getTableName() + " (" +
                "_id integer primary key autoincrement, " +
                "cpOrderId String, " +
                "sdkOrderId String, " +
                "signature String, " +
                "originalJson String, " +
                "consumed integer, " +
                "purchaseToken String, " +
                "extendInfo String)";
    }

    private String[] getColumnNames(SQLiteDatabase sqLiteDatabase, String tableName) {
        String[] names = null;
        Cursor cursor = null;
        try {
            cursor = sqLiteDatabase.rawQuery("PRAGMA table_info(" + tableName + ")", null);
            if (cursor == null) {
                return null;
            }

            int nameIndex = cursor.getColumnIndex("name");
            if (-1 == nameIndex) {
                return null;
            }

            // The array is sized from the row count so the loop below fills each slot once.
            names = new String[cursor.getCount()];
            cursor.moveToFirst();
            int i = 0;
            while (!cursor.isAfterLast()) {
                names[i] = cursor.getString(nameIndex);
                i += 1;
                cursor.moveToNext();
            }
        } catch (Exception e) {
            Log.e("[KR]", "get error : " + e.getMessage());
        } finally {
            if(cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e) {
                    Log.e("[KR]", "get nums error : " + e.getMessage());
                }
            }
        }
        return names;
    }

    /**
     * Joins names with commas for the INSERT ... SELECT column list, so ["_id","cpOrderId"]
     * becomes "_id,cpOrderId". It yields an empty string when the lookup returned null or no
     * names.
     */
    private String getColumnNamesStr(SQLiteDatabase sqLiteDatabase, String tableName) {
        String[] columnNames = getColumnNames(sqLiteDatabase, tableName);
        StringBuilder builder = new StringBuilder();
        if (columnNames != null && columnNames.length > 0) {
            builder.append(columnNames[0]);
            for (int i = 1; i < columnNames.length; i++) {
                builder.append(",").append(columnNames[i]);
            }
        }
        return builder.toString();
    }

    public static String getTableName() {
        return "gp_pay";
    }

    /**
     * The copy requires every listed column to exist in the new table. If any statement throws,
     * setTransactionSuccessful is skipped and endTransaction rolls back, leaving the original
     * table in place under its own name.
     */
    private void upgradeTables(SQLiteDatabase sqLiteDatabase, String tableName, String sql, String columnNames) {
        try {
            sqLiteDatabase.beginTransaction();
            // 1.重命名旧表
            String oldTableName = tableName + "_temp";
            sqLiteDatabase.execSQL("ALTER TABLE " + tableName + " RENAME TO " + oldTableName, new Object[0]);

            // 2.创建新表
            sqLiteDatabase.execSQL(sql, new Object[0]);

            // 3.将旧表数据插入到新表中
            sqLiteDatabase.execSQL("INSERT INTO " + tableName + " (" + columnNames + ")  SELECT " + columnNames + " FROM " + oldTableName, new Object[0]);

            // 4.移除旧表
            sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + oldTableName, new Object[0]);
            sqLiteDatabase.setTransactionSuccessful();
        } catch (Exception e) {
            Log.e("[KR]", "upgrade error : " + e.getMessage());
        } finally {
            // Runs on every path so the transaction begun above is always closed, committing only
            // when it was marked successful.
            sqLiteDatabase.endTransaction();
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String createSQL = getCreateSQL();
        if (createSQL != null && !createSQL.isEmpty()) {
            db.execSQL(createSQL);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion < DB_VERSION) {
            // Column names are read before the rebuild, so they describe the table as it exists on
            // disk rather than the new DDL.
            String createSQL = getCreateSQL();
            if (createSQL != null && !createSQL.isEmpty()) {
                upgradeTables(db, getTableName(), createSQL, getColumnNamesStr(db, getTableName()));
            }
        }
    }
}
