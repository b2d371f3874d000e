/*
 * Stores and reads purchase-status rows in the purchase_status table of a SQLite database, limited
 * to one app key. Before any query or write, the app key, receipt ID and market user ID go through
 * the inherited encrypt, and rows read back are decrypted in cursorToPurchaseStatus. A null result
 * from either step is raised as AmazonIapDatabaseException. The public methods build a where
 * clause and arguments, then either hand them to queryPurchaseStatuses or deleteRows or write
 * directly. Each call opens a database from the helper and closes it before returning.
 */
package com.cynovio.android.iap.amazon.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.amazon.device.iap.model.UserData;
import com.cynovio.android.iap.amazon.PurchaseStatus;

import java.util.ArrayList;
import java.util.List;

/**
 * Every stored app key, receipt ID and market user ID is in encrypted form, so any new filter on
 * those columns must encrypt its argument the same way.
 */
class SqlitePurchaseStatusDao extends SecureDataDao implements PurchaseStatusDao {
    /**
     * Supplies a fresh readable or writable database per call; each method closes what it obtained
     * in a finally block.
     */
    @NonNull
    private final SQLiteOpenHelper databaseHelper;
    /**
     * Kept as plain text. Every shown query, update and delete filters on its encrypted form, so
     * rows under other app keys in the same table are not touched.
     */
    @NonNull
    private final String appKey;

    SqlitePurchaseStatusDao(@NonNull Context context, @NonNull SQLiteOpenHelper databaseHelper, @NonNull String appKey) {
        super(context);

        this.databaseHelper = databaseHelper;
        this.appKey = appKey;
    }

    @Nullable
    @Override
    public PurchaseStatus getPurchaseStatusByReceiptId(@NonNull String receiptId) throws AmazonIapDatabaseException {
        // Matching relies on encrypt yielding the same text that insertPurchaseStatus stored. A
        // null result means encryption failed and aborts before the database is opened.
        String encodedAppKey = encrypt(appKey);
        if (encodedAppKey == null) {
            throw new AmazonIapDatabaseException("Failed to encode appKey");
        }

        String encodedReceiptId = encrypt(receiptId);
        if (encodedReceiptId == null) {
            throw new AmazonIapDatabaseException("Failed to encode receiptId");
        }

        String where = "app_key = ? AND receipt_id = ?";
        String[] args = {encodedAppKey, encodedReceiptId};

        // No sort order or limit is passed, so every match is fetched and duplicates can be
        // detected.
        List<PurchaseStatus> purchaseStatusList = queryPurchaseStatuses(where, args, null, null);
        int count = purchaseStatusList.size();
        // Zero rows gives null and one gives that row. Two or more are treated as an invalid state
        // and raised rather than picking one.
        if (count <= 1) {
            return count == 0 ? null : purchaseStatusList.get(0);
        } else {
            throw new AmazonIapDatabaseException("Multiple purchase status with the same receiptId");
        }
    }

    @NonNull
    @Override
    public List<PurchaseStatus> findPurchasesByUser(@NonNull UserData userData) throws AmazonIapDatabaseException {
        String encodedAppKey = encrypt(appKey);
        if (encodedAppKey == null) {
            throw new AmazonIapDatabaseException("Failed to encode appKey");
        }

        // Filters by the user ID from UserData, which is stored encrypted in market_user_id.
        String encodedMarketUserId = encrypt(userData.getUserId());
        if (encodedMarketUserId == null) {
            throw new AmazonIapDatabaseException("Failed to encode marketUserId");
        }

        String where = "app_key = ? AND market_user_id = ?";
        String[] args = {encodedAppKey, encodedMarketUserId};

        // Returns an empty list, not null, when the user has no rows.
        return queryPurchaseStatuses(where, args, null, null);
    }

    @NonNull
    @Override
    public List<PurchaseStatus> findAllPurchases() throws AmazonIapDatabaseException {
        String encodedAppKey = encrypt(appKey);
        if (encodedAppKey == null) {
            throw new AmazonIapDatabaseException("Failed to encode appKey");
        }

        // Only the app key narrows the result, so purchases of all users under this app key are
        // returned.
        String where = "app_key = ?";
        String[] args = {encodedAppKey};

        return queryPurchaseStatuses(where, args, null, null);
    }

    @Override
    public boolean insertPurchaseStatus(@NonNull PurchaseStatus purchaseStatus) throws AmazonIapDatabaseException {
        String encodedAppKey = encrypt(appKey);
        if (encodedAppKey == null) {
            throw new AmazonIapDatabaseException("Failed to encode appKey");
        }

        String encodedReceiptId = encrypt(purchaseStatus.getReceiptId());
        if (encodedReceiptId == null) {
            throw new AmazonIapDatabaseException("Failed to encode receiptId");
        }

        String encodedMarketUserId = encrypt(purchaseStatus.getMarketUserId());
        if (encodedMarketUserId == null) {
            throw new AmazonIapDatabaseException("Failed to encode marketUserId");
        }

        // Receipt ID and market user ID are written encrypted. payment_seq, purchase_time,
        // marketplace and status are stored as given, so where clauses such as the one in
        // deleteByStatusAndUser can compare them directly.
        ContentValues values = new ContentValues();
        values.put("app_key", encodedAppKey);
        values.put("receipt_id", encodedReceiptId);
        values.put("payment_seq", purchaseStatus.getPaymentSeq());
        values.put("purchase_time", purchaseStatus.getPurchaseTime());
        values.put("market_user_id", encodedMarketUserId);
        values.put("marketplace", purchaseStatus.getMarketplace());
        values.put("status", purchaseStatus.getStatus());

        SQLiteDatabase db = null;
        try {
            db = databaseHelper.getWritableDatabase();
            // SQLiteDatabase.insert returns -1 on failure, such as a constraint violation, instead
            // of throwing. That case becomes false, while any thrown exception is wrapped.
            long resultCode = db.insert("purchase_status", null, values);
            return resultCode != -1;
        } catch (Exception e) {
            throw new AmazonIapDatabaseException("Failed to insert purchase status", e);
        } finally {
            // db stays null if getWritableDatabase threw, hence the check before closing.
            if (db != null) {
                db.close();
            }
        }
    }

    @Override
    public int updateStatus(@NonNull String receiptId, @NonNull String status) throws AmazonIapDatabaseException {
        String encodedAppKey = encrypt(appKey);
        if (encodedAppKey == null) {
            throw new AmazonIapDatabaseException("Failed to encode appKey");
        }

        String encodedReceiptId = encrypt(receiptId);
        if (encodedReceiptId == null) {
            throw new AmazonIapDatabaseException("Failed to encode receiptId");
        }

        ContentValues values = new ContentValues();
        // Only the status column changes; the other stored fields of the row are left as they are.
        values.put("status", status);

        String where = "app_key = ? AND receipt_id = ?";
        String[] args = {encodedAppKey, encodedReceiptId};

        SQLiteDatabase db = null;
        try {
            db = databaseHelper.getWritableDatabase();
            // Returns the number of rows changed, which is 0 when no row has this app key and
            // receipt ID.
            return db.update("purchase_status", values, where, args);
        } catch (Exception e) {
            throw new AmazonIapDatabaseException("Failed to update purchase status", e);
        } finally {
            if (db != null) {
                db.close();
            }
        }
    }

    @Override
    public int deleteByReceiptId(@NonNull String receiptId) throws AmazonIapDatabaseException {
        String encodedAppKey = encrypt(appKey);
        if (encodedAppKey == null) {
            throw new AmazonIapDatabaseException("Failed to encode appKey");
        }

        String encodedReceiptId = encrypt(receiptId);
        if (encodedReceiptId == null) {
            throw new AmazonIapDatabaseException("Failed to encode receiptId");
        }

        String where = "app_key = ? AND receipt_id = ?";
        String[] args = {encodedAppKey, encodedReceiptId};

        return deleteRows(where, args);
    }

    @Override
    public int deleteByStatusAndUser(@NonNull String status, @NonNull UserData userData) throws AmazonIapDatabaseException {
        String encodedAppKey = encrypt(appKey);
        if (encodedAppKey == null) {
            throw new AmazonIapDatabaseException("Failed to encode appKey");
        }

        String encodedMarketUserId = encrypt(userData.getUserId());
        if (encodedMarketUserId == null) {
            throw new AmazonIapDatabaseException("Failed to encode marketUserId");
        }

        String where = "app_key = ? AND market_user_id = ? AND status = ?";
        // status is matched as plain text because it is stored unencrypted.
        String[] args = {encodedAppKey, encodedMarketUserId, status};

        return deleteRows(where, args);
    }

    @Override
    public int deleteByPurchaseTimeBefore(long purchaseTime, @NonNull UserData userData) throws AmazonIapDatabaseException {
        String encodedAppKey = encrypt(appKey);
        if (encodedAppKey == null) {
            throw new AmazonIapDatabaseException("Failed to encode appKey");
        }

        String encodedMarketUserId = encrypt(userData.getUserId());
        if (encodedMarketUserId == null) {
            throw new AmazonIapDatabaseException("Failed to encode marketUserId");
        }
        
        // The comparison is strict, so a row whose purchase_time equals the given time is kept.
        // With purchaseTime 1000, a row at 999 is deleted and a row at 1000 stays.
        String where = "app_key = ? AND purchase_time < ? AND market_user_id = ?";
        // The time is bound as its decimal string because the argument array holds only strings.
        String[] args = {encodedAppKey, String.valueOf(purchaseTime), encodedMarketUserId};

        return deleteRows(where, args);
    }

    /**
     * Shared by all read methods. The shown callers always pass null for sortOrder and limit, so
     * rows come back in no defined order.
     */
    private List<PurchaseStatus> queryPurchaseStatuses(@Nullable String selections, @Nullable String[] args, @Nullable String sortOrder, @Nullable String limit) throws AmazonIapDatabaseException {
        // app_key is filtered on but not read back.
        String[] projection = {
                "receipt_id",
                "payment_seq",
                "purchase_time",
                "market_user_id",
                "marketplace",
                "status",
        };

        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = databaseHelper.getReadableDatabase();
            cursor = db.query("purchase_status", projection, selections, args, null, null, sortOrder, limit);
            List<PurchaseStatus> purchaseStatuses = new ArrayList<>();
            // moveToFirst is false on an empty result, which leaves the list empty.
            if (cursor.moveToFirst()) {
                do {
                    PurchaseStatus purchaseStatus = cursorToPurchaseStatus(cursor);
                    purchaseStatuses.add(purchaseStatus);
                } while (cursor.moveToNext());
            }

            return purchaseStatuses;
        } catch (Exception e) {
            throw new AmazonIapDatabaseException("Failed to query purchase status", e);
        } finally {
            // The cursor is closed before the database it came from.
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
        }
    }

    /**
     * Used by the three delete methods. Returns the deleted row count, which is 0 when nothing
     * matched.
     */
    private int deleteRows(@Nullable String where, @Nullable String[] args) throws AmazonIapDatabaseException {
        SQLiteDatabase db = null;
        try {
            db = databaseHelper.getWritableDatabase();
            return db.delete("purchase_status", where, args);
        } catch (Exception e) {
            throw new AmazonIapDatabaseException("Failed to delete purchase status", e);
        } finally {
            if (db != null) {
                db.close();
            }
        }
    }

    @NonNull
    private PurchaseStatus cursorToPurchaseStatus(@NonNull Cursor cursor) throws AmazonIapDatabaseException {
        // getColumnIndexOrThrow throws if a column is absent from the projection, and the caller
        // wraps that exception.
        String encodedReceiptId = cursor.getString(cursor.getColumnIndexOrThrow("receipt_id"));
        String paymentSeq = cursor.getString(cursor.getColumnIndexOrThrow("payment_seq"));
        long purchaseTime = cursor.getLong(cursor.getColumnIndexOrThrow("purchase_time"));
        String encodedMarketUserId = cursor.getString(cursor.getColumnIndexOrThrow("market_user_id"));
        String marketplace = cursor.getString(cursor.getColumnIndexOrThrow("marketplace"));
        String status = cursor.getString(cursor.getColumnIndexOrThrow("status"));

        // Reverses the encryption done at insert. A null result stops the whole read rather than
        // returning a partial row.
        String receiptId = decrypt(encodedReceiptId);
        if (receiptId == null) {
            throw new AmazonIapDatabaseException("Failed to decode receiptId");
        }

        String marketUserId = decrypt(encodedMarketUserId);
        if (marketUserId == null) {
            throw new AmazonIapDatabaseException("Failed to decode marketUserId");
        }

        return PurchaseStatus.builder()
                .setReceiptId(receiptId)
                .setPaymentSeq(paymentSeq)
                .setPurchaseTime(purchaseTime)
                .setMarketUserId(marketUserId)
                .setMarketplace(marketplace)
                .setStatus(status)
                .build();
    }
}
