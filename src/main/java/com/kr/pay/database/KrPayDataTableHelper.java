/*
 * Stores and reads purchase receipts in the table defined by KrPayDataBase, keyed by purchase
 * token. The constructor opens one writable database and keeps it for the object's life. If the
 * context is null or opening fails, the handle stays null and every public method returns an empty
 * list or false without touching disk. save checks for an existing row with the private query
 * method and then updates or inserts, queryAll converts every row through getInfoFrom, and delete
 * removes rows by token.
 */
package com.kr.pay.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import androidx.annotation.WorkerThread;

import com.kr.libcommon.tools.LogUtil;
import com.kr.pay.database.bean.KrPayReceipt;

import java.util.ArrayList;

public class KrPayDataTableHelper {
    private final static String TAG = "KrPayDataTableHelper";
    /**
     * Set together with the database handle, and both stay null when the constructor returns
     * early.
     */
    private String mTableName;
    private SQLiteDatabase mSQLiteDatabase;

    public KrPayDataTableHelper(Context ctx) {
        if (ctx == null) {
            LogUtil.e(TAG, "ctx is null");
            return;
        }

        mTableName = KrPayDataBase.getTableName();
        try {
            mSQLiteDatabase = new KrPayDataBase(ctx).getWritableDatabase();
        } catch (Exception e) {
            LogUtil.e(e);
        }
    }

    /**
     * Returns null when the cursor has no cpOrderId column. Every other column is optional and
     * keeps the bean's default when the cursor lacks it, which is what happens with the
     * single-column projection used by query.
     */
    private KrPayReceipt getInfoFrom(Cursor cursor) {
        if (cursor == null) {
            return null;
        }

        int cpOrderIdIndex = cursor.getColumnIndex("cpOrderId");
        if (cpOrderIdIndex < 0) {
            return null;
        }

        KrPayReceipt dataInfo = new KrPayReceipt();
        dataInfo.setCpOrderId(cursor.getString(cpOrderIdIndex));
        int sdkOrderIdIndex = cursor.getColumnIndex("sdkOrderId");
        if (sdkOrderIdIndex >= 0) {
            String sdkOrderId = cursor.getString(sdkOrderIdIndex);
            dataInfo.setSdkOrderId(sdkOrderId);
        }
        int signatureIndex = cursor.getColumnIndex("signature");
        if (signatureIndex >= 0) {
            String signature = cursor.getString(signatureIndex);
            dataInfo.setSignature(signature);
        }
        int originalJsonIndex = cursor.getColumnIndex("originalJson");
        if (originalJsonIndex >= 0) {
            String originalJson = cursor.getString(originalJsonIndex);
            dataInfo.setOriginalJson(originalJson);
        }
        int extendInfoIndex = cursor.getColumnIndex("extendInfo");
        if (extendInfoIndex >= 0) {
            String extendInfo = cursor.getString(extendInfoIndex);
            dataInfo.setExtendInfo(extendInfo);
        }
        int purchaseTokenIndex = cursor.getColumnIndex("purchaseToken");
        if (purchaseTokenIndex >= 0) {
            String purchaseToken = cursor.getString(purchaseTokenIndex);
            dataInfo.setPurchaseToken(purchaseToken);
        }
        int consumedIndex = cursor.getColumnIndex("consumed");
        if (consumedIndex >= 0) {
            int consumed = cursor.getInt(consumedIndex);
            dataInfo.setConsumed(consumed);
        }
        return dataInfo;
    }

    /**
     * Writes all seven data columns, nulls included, so an update overwrites every stored field
     * for that token. _id is left to the table's autoincrement.
     */
    private ContentValues getValuesFromDataInfo(KrPayReceipt dataInfo) {
        if (dataInfo == null) {
            return null;
        }
        ContentValues values = new ContentValues();
        values.put("cpOrderId", dataInfo.getCpOrderId());
        values.put("sdkOrderId", dataInfo.getSdkOrderId());
        values.put("signature", dataInfo.getSignature());
        values.put("originalJson", dataInfo.getOriginalJson());
        values.put("extendInfo", dataInfo.getExtendInfo());
        values.put("purchaseToken", dataInfo.getPurchaseToken());
        values.put("consumed", dataInfo.getConsumed());
        return values;
    }

    /**
     * Fetches only cpOrderId, so the returned receipt serves as an existence check and carries no
     * other fields. It returns the first matching row, or null when none match, the database is
     * missing or the query throws.
     */
    private KrPayReceipt query(String purchaseToken) {
        KrPayReceipt dataInfo = null;
        if (mSQLiteDatabase == null) {
            return null;
        }
        try {
            Cursor cursor = mSQLiteDatabase.query(mTableName, new String[]{"cpOrderId"}, "purchaseToken = ?", new String[]{purchaseToken}, null, null, null);
            if (cursor == null) {
                return null;
            }
            while (cursor.moveToNext()) {
                dataInfo = getInfoFrom(cursor);
                if (dataInfo != null) {
                    break;
                }
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return dataInfo;
    }

    @WorkerThread
    public ArrayList<KrPayReceipt> queryAll() {
        ArrayList<KrPayReceipt> dataInfoArrayList = new ArrayList<>();
        if (mSQLiteDatabase == null) {
            return dataInfoArrayList;
        }
        try {
            // A null projection selects every column, so getInfoFrom can fill all fields.
            Cursor cursor = mSQLiteDatabase.query(mTableName, null, null, null, null, null, null);
            if (cursor == null) {
                return dataInfoArrayList;
            }
            // moveToFirst returns false on an empty table, leaving the list empty.
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    KrPayReceipt dataInfo = getInfoFrom(cursor);
                    if (dataInfo != null) {
                        dataInfoArrayList.add(dataInfo);
                    }
                    cursor.moveToNext();
                }
            }
            cursor.close();
        } catch (Exception e) {
            LogUtil.e(e);
        }
        return dataInfoArrayList;
    }

    @WorkerThread
    public boolean save(KrPayReceipt dataInfo, boolean hasConsumed) {
        boolean bSuccess = false;
        if (mSQLiteDatabase == null || dataInfo == null) {
            return false;
        }
        try {
            ContentValues values = getValuesFromDataInfo(dataInfo);
            if (values == null) {
                return false;
            }
            KrPayReceipt storedReceipt = query(dataInfo.getPurchaseToken());
            if (storedReceipt != null || hasConsumed) {
                int updateCount = mSQLiteDatabase.update(mTableName, values, "purchaseToken = ?", new String[]{dataInfo.getPurchaseToken()});
                if (updateCount > 0) {
                    bSuccess = true;
                }
            } else {
                long id = mSQLiteDatabase.insert(mTableName, null, values);
                // insert returns the new row id, or -1 when it fails.
                if (id > 0) {
                    bSuccess = true;
                }
            }
        } catch (Exception e) {
            LogUtil.e(e);
        }
        return bSuccess;
    }

    @WorkerThread
    public boolean delete(String orderId) {
        if (mSQLiteDatabase == null) {
            return false;
        }
        if (TextUtils.isEmpty(orderId)) {
            return false;
        }

        boolean bSuccess = false;
        try {
            int delete = mSQLiteDatabase.delete(mTableName, "purchaseToken = ?", new String[]{orderId});
            // delete returns the number of removed rows, so zero matches still counts as success.
            // Only an empty argument, a missing database or an exception gives false.
            if (delete >= 0) {
                bSuccess = true;
            }
        } catch (Exception e) {
            LogUtil.e(e);
        }
        return bSuccess;
    }
}
