/*
 * Reads purchases from an existing SQLite database file and table, turns each usable row into a
 * PurchaseRecord, and deletes rows by payment sequence. The helper never creates or migrates the
 * table: onCreate and onUpgrade only log, so the rows must already be in the file. deletePurchase
 * matches on the same paymentSeq column whose value queryPurchases stores in each PurchaseRecord.
 */
package com.cynovio.android.iap.onestore.legacy;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.CynoVioLog;
import com.cynovio.android.iap.onestore.client.api.OneStorePurchase;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class LegacyDatabase extends SQLiteOpenHelper {
    private static final String TAG = "LegacyOneStoreDatabase";

    private static final String DATABASE_NAME = "nhn_iap_onestore";
    private static final String TABLE_NAME = "nhn_iap_onestore_v17";
    /**
     * onUpgrade only logs, so raising this version changes no schema and drops no data.
     */
    private static final int DATABASE_VERSION = 1;

    private static final String COLUMN_PURCHASE_DATA = "purchaseData";
    private static final String COLUMN_PURCHASE_SIGNATURE = "purchaseSignature";
    private static final String COLUMN_PAYMENT_SEQ = "paymentSeq";

    /**
     * Kept only so queryPurchases can find the database file before anything opens it.
     */
    private final Context context;

    /**
     * 데이터 베이스 생성자.
     *
     * @param context context
     */
    public LegacyDatabase(@NonNull Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    private void logInfo(@Nullable String message) {
        CynoVioLog.i(TAG, message);
    }

    private void logDebug(@Nullable String message) {
        CynoVioLog.d(TAG, message);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // No table is created here, so a newly created database has no table; the SELECT in
        // queryPurchases would then throw SQLiteException, which it catches.
        logInfo("[LegacyOneStoreDatabase] onCreate");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        logInfo(String.format("[LegacyOneStoreDatabase] onUpgrade(%s, %s)", oldVersion, newVersion));
    }

    /**
     * 데이터베이스에 저장된 구매건을 반환합니다.
     *
     * @return 저장된 구매건 리스트
     */
    @Nullable
    public List<PurchaseRecord> queryPurchases() {
        // The file is checked first because getReadableDatabase would create an empty database
        // when none exists. A missing file returns null, which callers can tell apart from an
        // empty list.
        File databasePath = context.getDatabasePath(DATABASE_NAME);

        if (databasePath == null || !databasePath.exists()) {
            logDebug("Database file not exists.");
            return null;
        }

        String query = "SELECT * FROM " + TABLE_NAME;
        logDebug(String.format("QUERY=%s", query));

        // Created before the try block so the rows already collected can still be returned at the
        // end after an SQLiteException.
        final List<PurchaseRecord> records = new ArrayList<>();

        Cursor cursor = null;
        try {
            SQLiteDatabase database = getReadableDatabase();
            if (database == null) {
                return null;
            }

            cursor = database.rawQuery(query, null);
            if (cursor == null) {
                return null;
            }

            while (cursor.moveToNext()) {
                try {
                    // getColumnIndex returns -1 for a missing column; the check below then skips
                    // the row rather than letting getString fail.
                    int purchaseDataIndex = cursor.getColumnIndex(COLUMN_PURCHASE_DATA);
                    int paymentSeqIndex = cursor.getColumnIndex(COLUMN_PAYMENT_SEQ);
                    int purchaseSignatureIndex = cursor.getColumnIndex(COLUMN_PURCHASE_SIGNATURE);

                    if (purchaseDataIndex == -1 || paymentSeqIndex == -1 || purchaseSignatureIndex == -1) {
                        continue;
                    }

                    String purchaseData = cursor.getString(purchaseDataIndex);
                    String paymentSeq = cursor.getString(paymentSeqIndex);
                    String purchaseSignature = cursor.getString(purchaseSignatureIndex);

                    // Rows where any of the three values is null or empty are skipped, so every
                    // record holds all three values.
                    if (TextUtils.isEmpty(paymentSeq) || TextUtils.isEmpty(purchaseData)
                            || TextUtils.isEmpty(purchaseSignature)) {
                        continue;
                    }

                    // A JSONException from building the purchase is caught below and skips only
                    // this row; the loop goes on with the next one.
                    OneStorePurchase purchase = new OneStorePurchase(purchaseData, purchaseSignature);

                    records.add(new PurchaseRecord(paymentSeq, purchase));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // May be an empty list when the table has no usable rows.
            return records;
        } catch (SQLiteException e) {
            // For example, a missing table ends up here, and the rows gathered so far are returned
            // at the end.
            e.printStackTrace();
        } finally {
            // Runs on every path, including the early returns, so the cursor is always closed.
            if (null != cursor) {
                cursor.close();
            }
        }

        return records;
    }

    /**
     * 특정 레코드를 삭제한다.
     *
     * @param seq the sequence
     * @return 성공여부.
     */
    public boolean deletePurchase(@NonNull String seq) {
        StringBuilder sb = new StringBuilder();
        sb.append("DELETE FROM").append(" ");
        sb.append(TABLE_NAME).append(" ");
        // The sequence is bound to the ? placeholder rather than joined into the SQL text.
        sb.append("WHERE ").append(COLUMN_PAYMENT_SEQ).append("=?");

        String query = sb.toString();
        logDebug(String.format("QUERY=%s", query));

        SQLiteDatabase db = null;
        try {
            db = getWritableDatabase();
            if (db == null) {
                return false;
            }
            // setTransactionSuccessful is reached only if execSQL does not throw; endTransaction
            // in the finally block then commits, or rolls back otherwise. True is returned even
            // when no row matched seq.
            db.beginTransaction();
            db.execSQL(query, new Object[]{seq});
            db.setTransactionSuccessful();
            return true;
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        } finally {
            // db stays null if getWritableDatabase threw, and endTransaction must not run on a
            // transaction that was never begun.
            if (db != null) {
                db.endTransaction();
            }
        }
    }

    /**
     * {@link LegacyDatabase} 의 구매 정보 객체
     */
    public static class PurchaseRecord {
        /**
         * Both fields come from non-empty column values checked in queryPurchases.
         */
        @NonNull
        private final String paymentSeq;

        @NonNull
        private final OneStorePurchase purchase;

        PurchaseRecord(@NonNull String paymentSeq, @NonNull OneStorePurchase purchase) {
            this.paymentSeq = paymentSeq;
            this.purchase = purchase;
        }

        /**
         * 구매 ID 를 반환합니다.
         *
         * @return 구매 ID
         */
        public String getPaymentSeq() {
            return paymentSeq;
        }

        /**
         * 구매 정보를 반환합니다.
         *
         * @return 구매 정보
         */
        public OneStorePurchase getPurchase() {
            return purchase;
        }
    }
}
