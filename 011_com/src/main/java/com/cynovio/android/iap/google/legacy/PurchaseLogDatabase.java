/*
 * Keeps a local SQLite log of store purchases in table purchaseLog of mobill.db, each row holding
 * a payment sequence, receipt JSON, signature and item details under an auto-increment key. The
 * open helper's onCreate and onUpgrade only log, so createTable must run before the other methods
 * can find the table. insertPurchase adds rows, deletePurchase removes them by payment sequence,
 * and getPurchaseRecords reads them back as billing Purchase objects rebuilt from receipt and
 * signature. dropTable removes the table and then deletes the whole database file.
 */
package com.cynovio.android.iap.google.legacy;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.Purchase;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class PurchaseLogDatabase extends SQLiteOpenHelper {
    private final static String TAG = "LegacyGoogleDatabase";

    private static final String DATABASE_NAME = "mobill.db";
    private static final String TABLE_NAME = "purchaseLog";
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade, which only logs, so no schema
     * change follows from it.
     */
    private static final int DATABASE_VERSION = 3;

    private static final String COLUMN_PRIMARY_KEY = "primarykey";
    private static final String COLUMN_PAYMENT_SEQ = "paymentseq";
    private static final String COLUMN_RECEIPT = "receipt";
    private static final String COLUMN_SIGNATURE = "signature";
    private static final String COLUMN_MARKET_ITEM_ID = "marketitemid";
    private static final String COLUMN_USER_IDENTIFIER = "useridentifier";
    private static final String COLUMN_MARKET_TYPE = "markettype";
    private static final String COLUMN_STATUS = "status";
    private static final String COLUMN_PURCHASE_TIME = "purchasetime";

    /**
     * Used by getPurchaseRecords to locate the database file before opening it.
     */
    private final Context appContext;


    public PurchaseLogDatabase(@NonNull Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        appContext = context;
    }

    private void logDebug(@NonNull String format) {
        Log.d(TAG, format);
    }

    private void logInfo(@NonNull String format) {
        Log.i(TAG, format);
    }

    /**
     * Uses CREATE TABLE IF NOT EXISTS, so repeated calls leave an existing table and its rows
     * alone. Returns false if the database cannot be opened or the statement throws.
     */
    public boolean createTable() {
        StringBuilder sb = new StringBuilder();

        sb.append("create table if not exists").append(" ").append(TABLE_NAME);
        // AUTOINCREMENT keeps row ids from being reused after deletes.
        sb.append(" ").append("(").append(" ").append(COLUMN_PRIMARY_KEY).append(" ").append("INTEGER").append(" ").append("PRIMARY KEY AUTOINCREMENT");
        sb.append(", ");

        sb.append(COLUMN_PAYMENT_SEQ).append(" ").append("varchar");
        sb.append(", ");

        sb.append(COLUMN_RECEIPT).append(" ").append("varchar");
        sb.append(", ");

        sb.append(COLUMN_SIGNATURE).append(" ").append("varchar");
        sb.append(", ");

        sb.append(COLUMN_MARKET_ITEM_ID).append(" ").append("varchar");
        sb.append(", ");

        sb.append(COLUMN_USER_IDENTIFIER).append(" ").append("varchar");
        sb.append(", ");

        sb.append(COLUMN_MARKET_TYPE).append(" ").append("varchar");
        sb.append(", ");

        sb.append(COLUMN_STATUS).append(" ").append("varchar");
        sb.append(", ");

        // purchasetime is the only other INTEGER column; the rest are varchar.
        sb.append(COLUMN_PURCHASE_TIME).append(" ").append("INTEGER");

        sb.append(")").append(";");

        logDebug(String.format("QUERY=%s", sb.toString()));

        try {
            SQLiteDatabase db = getWritableDatabase();
            if (db == null) {
                return false;
            }

            db.execSQL(sb.toString());
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    /**
     * Inserts one row in a transaction and returns its row id, or -1 if the database cannot be
     * opened or the insert throws; insertOrThrow turns a failed insert into an exception that the
     * catch absorbs.
     */
    public long insertPurchase(
            @NonNull String paymentSeq,
            @NonNull String receipt,
            @NonNull String signature,
            @NonNull String marketItemId,
            @NonNull String userIdentifier,
            @NonNull String marketType,
            @NonNull String status,
            @NonNull String purchaseTime
    ) {
        final ContentValues newValues = new ContentValues();
        newValues.put(COLUMN_PAYMENT_SEQ, paymentSeq);
        newValues.put(COLUMN_RECEIPT, receipt);
        newValues.put(COLUMN_SIGNATURE, signature);
        newValues.put(COLUMN_MARKET_ITEM_ID, marketItemId);
        newValues.put(COLUMN_USER_IDENTIFIER, userIdentifier);
        newValues.put(COLUMN_MARKET_TYPE, marketType);
        newValues.put(COLUMN_STATUS, status);
        // purchaseTime arrives as a String; SQLite's INTEGER affinity stores it as an integer when
        // the text is a well-formed integer, for example "1700" becomes 1700.
        newValues.put(COLUMN_PURCHASE_TIME, purchaseTime);

        long rowID = -1;
        SQLiteDatabase db = null;
        try {
            db = this.getWritableDatabase();
            if (db == null) {
                return -1;
            }

            // Without setTransactionSuccessful, endTransaction in finally rolls back, so an
            // exception after this point leaves the table unchanged.
            db.beginTransaction();
            rowID = db.insertOrThrow(TABLE_NAME, null, newValues);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.endTransaction();
            }
        }

        return rowID;
    }

    /**
     * Deletes every row whose paymentseq matches; zero matching rows still returns true, so the
     * result only tells whether the statement ran.
     */
    public boolean deletePurchase(@NonNull String paymentSeq) {
        StringBuilder sb = new StringBuilder();
        // The payment sequence is bound as an argument instead of being written into the statement
        sb.append("DELETE FROM").append(" ").append(TABLE_NAME).append(" ").append("WHERE ").append(COLUMN_PAYMENT_SEQ).append("=").append("?");

        logDebug(String.format("QUERY=%s", sb.toString()));

        SQLiteDatabase db = null;
        try {
            db = this.getWritableDatabase();
            if (db == null) {
                return false;
            }

            db.beginTransaction();
            db.execSQL(sb.toString(), new Object[]{paymentSeq});
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (db != null) {
                db.endTransaction();
            }
        }

        return true;
    }

    /**
     * After this, a later open recreates an empty file with no purchaseLog table until createTable
     * runs again.
     */
    public boolean dropTable(@NonNull Context ctx) {
        StringBuilder sb = new StringBuilder();

        sb.append("DROP TABLE IF EXISTS").append(" ").append(TABLE_NAME);

        logDebug(String.format("QUERY=%s", sb.toString()));

        try {
            SQLiteDatabase db = getWritableDatabase();
            if (db == null) {
                return false;
            }

            db.execSQL(sb.toString());
            // Closes this helper's open connection before the file is deleted.
            close();
            ctx.deleteDatabase(DATABASE_NAME);
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    /**
     * Returns null when the database file is absent or cannot be opened, otherwise a list of
     * records that may be empty.
     */
    @Nullable
    public List<PurchaseRecord> getPurchaseRecords() {
        // Checking the file first keeps getReadableDatabase from creating an empty database just
        // to read it.
        File database = appContext.getDatabasePath(DATABASE_NAME);
        if (database == null || !database.exists()) {
            Log.d(TAG, "Database file not exists.");
            return null;
        }

        String query = "SELECT * FROM " + TABLE_NAME;
        logDebug(String.format("QUERY=%s", query));

        List<PurchaseRecord> purchaseRecordList = new ArrayList<>();

        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = this.getReadableDatabase();
            if (db == null) {
                return null;
            }

            cursor = db.rawQuery(query, null);
            if (cursor == null) {
                return null;
            }

            // Rows lacking a column or with an empty payment sequence, receipt or signature are
            // skipped, and a receipt Purchase cannot parse is printed and skipped, so one bad row
            // does not stop the scan.
            while (cursor.moveToNext()) {
                try {
                    final int receiptIdx = cursor.getColumnIndex(COLUMN_RECEIPT);
                    final int paymentSeqIdx = cursor.getColumnIndex(COLUMN_PAYMENT_SEQ);
                    final int signatureIdx = cursor.getColumnIndex(COLUMN_SIGNATURE);

                    if (receiptIdx == -1 || paymentSeqIdx == -1 || signatureIdx == -1) {
                        continue;
                    }

                    final String paymentSeq = cursor.getString(paymentSeqIdx);
                    final String receiptJson = cursor.getString(receiptIdx);
                    final String signature = cursor.getString(signatureIdx);

                    if (TextUtils.isEmpty(paymentSeq) || TextUtils.isEmpty(receiptJson) || TextUtils.isEmpty(signature)) {
                        continue;
                    }

                    Purchase purchase = new Purchase(receiptJson, signature);
                    purchaseRecordList.add(new PurchaseRecord(paymentSeq, purchase));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } catch (SQLiteException e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return purchaseRecordList;
    }

    /**
     * Only logs; the table comes from createTable, not from file creation.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        logInfo("[LegacyGoogleDatabase] onCreate");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        logInfo("[LegacyGoogleDatabase] onUpgrade(" + oldVersion + ", " + newVersion + ")");
    }

    /**
     * Pairs a stored payment sequence, the key deletePurchase takes, with the Purchase rebuilt
     * from the same row.
     */
    public static class PurchaseRecord {
        @NonNull
        private final String paymentSequence;
        @NonNull
        private final Purchase purchase;

        PurchaseRecord(@NonNull String paymentSequence, @NonNull Purchase purchase) {
            this.paymentSequence = paymentSequence;
            this.purchase = purchase;
        }

        @NonNull
        public String getPaymentSequence() {
            return paymentSequence;
        }

        @NonNull
        public Purchase getPurchase() {
            return purchase;
        }
    }
}
