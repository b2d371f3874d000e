/*
 * Keeps OneStore purchase records in a local SQLite table so they can be read back later and
 * removed once handled. insertPurchase writes one row tagged with the user ID, the service zone
 * name and a test flag, and encrypts the transaction ID, receipt and purchase data through the
 * shared database helper. queryPurchases reads back only rows whose three tags all match,
 * decrypting as it reads, and pairs each rebuilt Purchase with its IapTransaction. deletePurchase
 * removes a row by payment sequence. Errors are printed and swallowed, so callers only see a false
 * result, a null list or no effect.
 */
package com.cynovio.android.iap.onestore.v16.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.ServiceZone;
import com.cynovio.android.iap.onestore.OneStoreClient.Purchase;
import com.cynovio.android.iap.onestore.OneStoreClient.UpdatedPurchase;
import com.cynovio.android.iap.onestore.v16.transaction.IapTransaction;
import com.cynovio.android.iap.onestore.v16.util.OneStoreIapHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 거래 정보 DAO (DATA ACCESS OBJECT)
 */
public final class PurchaseDao {

    @NonNull
    private final PurchaseDatabaseHelper dbHelper;

    @NonNull
    private final ServiceZone serviceZone;

    private final boolean isTestMode;

    /**
     * 거래 정보 DAO 생성자.
     *
     * @param context     context
     * @param serviceZone ServiceZone
     */
    public PurchaseDao(@NonNull Context context, @NonNull ServiceZone serviceZone) {
        // getInstance hands back one process-wide helper, so every DAO uses the same database and
        // the same cipher key.
        this.dbHelper = PurchaseDatabaseHelper.getInstance(context);
        this.serviceZone = serviceZone;
        // The zone and test flag are written into every row and reused as query filters, so rows
        // inserted in development mode are not returned to a DAO running outside it, even for the
        // same user.
        this.isTestMode = OneStoreIapHelper.isDevelopmentMode(context);
    }

    /**
     * A missing column or a null value comes back as an empty string, never null.
     */
    @NonNull
    private String readColumn(@NonNull Cursor cursor, @NonNull String columnName, boolean needDecrypt) {
        return readColumnOrDefault(cursor, columnName, "", needDecrypt);
    }

    @NonNull
    private String readColumnOrDefault(@NonNull Cursor cursor, @NonNull String columnName, @NonNull String defaultValue, boolean needDecrypt) {
        int columnIndex = cursor.getColumnIndex(columnName);
        if (columnIndex == -1) {
            return defaultValue;
        }
        String value = cursor.getString(columnIndex);
        // Null or empty stored values skip decryption entirely.
        if (needDecrypt && !TextUtils.isEmpty(value)) {
            value = dbHelper.decrypt(value);
        }
        return value != null ? value : defaultValue;
    }

    @Nullable
    private Purchase buildPurchase(@NonNull Cursor cursor) {
        try {
            String productId = readColumn(cursor, PurchaseDbContract.UpdatedPurchasesTable.productIdColumn, false);
            String txId = readColumn(cursor, PurchaseDbContract.UpdatedPurchasesTable.txIdColumn, true);
            String receipt = readColumn(cursor, PurchaseDbContract.UpdatedPurchasesTable.receiptColumn, true);
            String purchaseDataString = readColumn(cursor, PurchaseDbContract.UpdatedPurchasesTable.purchaseDataColumn, true);
            JSONObject purchaseData = null;
            try {
                purchaseData = new JSONObject(purchaseDataString);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return Purchase.builder()
                    .setProductId(productId)
                    .setTxId(txId)
                    .setReceipt(receipt)
                    .setPurchaseData(purchaseData)
                    .build();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Nullable
    private IapTransaction buildTransaction(@NonNull Cursor cursor) {
        try {
            String productId = readColumn(cursor, PurchaseDbContract.UpdatedPurchasesTable.productIdColumn, false);
            String productType = readColumn(cursor, PurchaseDbContract.UpdatedPurchasesTable.productTypeColumn, false);
            String paymentSeq = readColumn(cursor, PurchaseDbContract.UpdatedPurchasesTable.paymentSeqColumn, false);
            return IapTransaction.builder()
                    .setProductId(productId)
                    .setProductType(productType)
                    .setPaymentSeq(paymentSeq)
                    .build();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 거래 정보를 추가한다.
     *
     * @param userId      사용자 ID
     * @param purchase    Purchase
     * @param transaction IapTransaction
     * @return 데이터 추가 성공 여부
     */
    public boolean insertPurchase(@NonNull String userId, @NonNull Purchase purchase, @NonNull IapTransaction transaction) {
        // -1 is the failure value of SQLiteDatabase.insert. It also stays -1 when an exception is
        // caught, so both paths report false.
        long rowId = -1;
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            ContentValues contentValues = new ContentValues();
            contentValues.put(PurchaseDbContract.UpdatedPurchasesTable.userIdColumn, userId);
            contentValues.put(PurchaseDbContract.UpdatedPurchasesTable.serviceZoneColumn, serviceZone.name());
            // Stored as 1 or 0 to match the "1"/"0" string bound in queryPurchases.
            contentValues.put(PurchaseDbContract.UpdatedPurchasesTable.isTestPurchaseColumn, isTestMode ? 1 : 0);
            contentValues.put(PurchaseDbContract.UpdatedPurchasesTable.productIdColumn, purchase.getProductId());
            contentValues.put(PurchaseDbContract.UpdatedPurchasesTable.productTypeColumn, transaction.getProductType());
            contentValues.put(PurchaseDbContract.UpdatedPurchasesTable.paymentSeqColumn, transaction.getPaymentSeq());
            // encrypt can return null. Because tx_id and receipt are NOT NULL, a null here makes
            // the insert fail and return false.
            contentValues.put(PurchaseDbContract.UpdatedPurchasesTable.txIdColumn, dbHelper.encrypt(purchase.getTxId()));
            contentValues.put(PurchaseDbContract.UpdatedPurchasesTable.receiptColumn, dbHelper.encrypt(purchase.getReceipt()));
            JSONObject purchaseData = purchase.getPurchaseData();
            // purchase_data is nullable, so it is left out when absent. On read it comes back as
            // an empty string, which fails JSON parsing and yields a null purchaseData.
            if (purchaseData != null) {
                contentValues.put(PurchaseDbContract.UpdatedPurchasesTable.purchaseDataColumn, dbHelper.encrypt(purchaseData.toString()));
            }
            // insert reports constraint violations as -1 instead of throwing. A second insert with
            // the same paymentSeq hits the primary key and returns false.
            rowId = db.insert(PurchaseDbContract.UpdatedPurchasesTable.tableName, null, contentValues);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rowId != -1;
    }

    /**
     * 조회 가능한 거래 내역을 조회한다.
     *
     * @param userId 사용자 ID
     * @return 조회 가능한 거래 목록 (하나도 없을 시 null을 반환)
     */
    @Nullable
    public List<UpdatedPurchase> queryPurchases(@NonNull String userId) {
        // Stays null when no row matches or the query throws. If every matching row fails to
        // build, the result is an empty list instead.
        List<UpdatedPurchase> purchases = null;
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            Cursor cursor = db.query(PurchaseDbContract.UpdatedPurchasesTable.tableName, null,
                    PurchaseDbContract.UpdatedPurchasesTable.userIdColumn + " = ?" +
                            " AND " + PurchaseDbContract.UpdatedPurchasesTable.serviceZoneColumn + " = ?" +
                            " AND " + PurchaseDbContract.UpdatedPurchasesTable.isTestPurchaseColumn + " = ?",
                    new String[]{userId, serviceZone.name(), isTestMode ? "1" : "0"},
                    null, null, null);
            // A row is added only when both buildPurchase and buildTransaction succeed.
            if (cursor.moveToFirst()) {
                purchases = new ArrayList<>();
                do {
                    Purchase purchase = buildPurchase(cursor);
                    if (purchase != null) {
                        IapTransaction transaction = buildTransaction(cursor);
                        if (transaction != null) {
                            UpdatedPurchase updatedPurchase = UpdatedPurchase.builder()
                                    .setPurchase(purchase)
                                    .setTransaction(transaction)
                                    .build();
                            purchases.add(updatedPurchase);
                        }
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return purchases;
    }

    /**
     * 거래 내역을 삭제한다.
     *
     * @param paymentSeq 조회 가능 거래 코드
     */
    public void deletePurchase(@NonNull String paymentSeq) {
        // Matches on payment_seq alone, whatever the user, zone or test flag. Since payment_seq is
        // the primary key, at most one row is removed.
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            db.delete(PurchaseDbContract.UpdatedPurchasesTable.tableName,
                    PurchaseDbContract.UpdatedPurchasesTable.paymentSeqColumn + " = ?",
                    new String[]{paymentSeq});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
