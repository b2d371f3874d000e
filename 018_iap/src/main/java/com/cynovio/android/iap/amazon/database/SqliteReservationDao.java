package com.cynovio.android.iap.amazon.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.amazon.device.iap.model.UserData;
import com.cynovio.android.iap.IapReservation;
import com.cynovio.android.iap.amazon.ReservationRequest;
import com.cynovio.android.iap.amazon.database.ReservationContract.ReservationEntry;
import com.cynovio.android.util.Json;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stores the reservations of one app key in the reservations table. With encryption enabled, the
 * app key, user ID, access token and market user ID are stored encrypted.
 */
class SqliteReservationDao extends SecureDataDao implements ReservationDao {
    private static final String NEWEST_FIRST = ReservationEntry.COLUMN_RESERVATION_TIME + " DESC";

    @NonNull
    private final SQLiteOpenHelper databaseHelper;
    @NonNull
    private final String appKey;
    private final boolean encryptionEnabled;

    SqliteReservationDao(@NonNull Context context, @NonNull SQLiteOpenHelper databaseHelper, @NonNull String appKey,
                         boolean encryptionEnabled) {
        super(context);
        this.databaseHelper = databaseHelper;
        this.appKey = appKey;
        this.encryptionEnabled = encryptionEnabled;
    }

    @NonNull
    private String seal(@NonNull String value) throws AmazonIapDatabaseException {
        String sealed = encryptionEnabled ? encrypt(value) : value;
        if (sealed == null) {
            throw new AmazonIapDatabaseException("Failed to encode a reservation value");
        }
        return sealed;
    }

    @NonNull
    private String unseal(@NonNull String value) throws AmazonIapDatabaseException {
        String opened = encryptionEnabled ? decrypt(value) : value;
        if (opened == null) {
            throw new AmazonIapDatabaseException("Failed to decode a reservation value");
        }
        return opened;
    }

    @Nullable
    @Override
    public ReservationRequest getReservationByReceiptId(@NonNull String paymentSeq) throws AmazonIapDatabaseException {
        return first(query("app_key = ? AND payment_seq = ?", new String[]{seal(appKey), paymentSeq}, null));
    }

    @Nullable
    @Override
    public ReservationRequest getReservation(long reservationTime, @NonNull String productId,
                                             @NonNull UserData userData) throws AmazonIapDatabaseException {
        String where = "app_key = ? AND product_id = ? AND market_user_id = ? AND reservation_time <= ?";
        String[] args = {seal(appKey), productId, seal(userData.getUserId()), String.valueOf(reservationTime)};
        return first(query(where, args, "1"));
    }

    @Nullable
    @Override
    public ReservationRequest getReservation(@NonNull UserData userData) throws AmazonIapDatabaseException {
        return first(query("app_key = ? AND market_user_id = ?", new String[]{seal(appKey), seal(userData.getUserId())}, "1"));
    }

    @NonNull
    @Override
    public List<ReservationRequest> getReservations(@NonNull UserData userData) throws AmazonIapDatabaseException {
        return query("app_key = ? AND market_user_id = ?", new String[]{seal(appKey), seal(userData.getUserId())}, null);
    }

    @NonNull
    @Override
    public List<ReservationRequest> getAllReservations() throws AmazonIapDatabaseException {
        return query("app_key = ?", new String[]{seal(appKey)}, null);
    }

    @Override
    public boolean insertReservation(@NonNull ReservationRequest reservation) throws AmazonIapDatabaseException {
        ContentValues values = new ContentValues();
        values.put(ReservationEntry.COLUMN_APP_KEY, seal(appKey));
        values.put(ReservationEntry.COLUMN_PAYMENT_SEQ, reservation.getPaymentSeq());
        values.put(ReservationEntry.COLUMN_PRODUCT_TYPE, reservation.getProductType());
        values.put(ReservationEntry.COLUMN_PRODUCT_ID, reservation.getProductId());
        values.put(ReservationEntry.COLUMN_USER_ID, seal(reservation.getUserId()));
        values.put(ReservationEntry.COLUMN_ACCESS_TOKEN, seal(reservation.getAccessToken()));
        values.put(ReservationEntry.COLUMN_RESERVATION_TIME, reservation.getReservationTime());
        values.put(ReservationEntry.COLUMN_MARKET_USER_ID, seal(reservation.getMarketUserId()));
        values.put(ReservationEntry.COLUMN_MARKETPLACE, reservation.getMarketplace());
        Map<String, Object> extras = reservation.getExtras();
        SQLiteDatabase db = null;
        try {
            values.put(ReservationEntry.COLUMN_EXTRAS, extras != null ? new Json(extras).toString() : null);
            db = databaseHelper.getWritableDatabase();
            return db.insert(ReservationEntry.TABLE_NAME, null, values) != -1;
        } catch (Exception e) {
            throw new AmazonIapDatabaseException("Failed to insert reservation", e);
        } finally {
            if (db != null) {
                db.close();
            }
        }
    }

    @Override
    public int deleteReservation(@NonNull String paymentSeq) throws AmazonIapDatabaseException {
        return delete("app_key = ? AND payment_seq = ?", new String[]{seal(appKey), paymentSeq});
    }

    @Override
    public int deleteReservationsBefore(long reservationTime, @NonNull UserData userData) throws AmazonIapDatabaseException {
        return delete("app_key = ? AND market_user_id = ? AND reservation_time < ?",
                new String[]{seal(appKey), seal(userData.getUserId()), String.valueOf(reservationTime)});
    }

    @Nullable
    private static ReservationRequest first(@NonNull List<ReservationRequest> reservations) {
        return reservations.isEmpty() ? null : reservations.get(0);
    }

    @NonNull
    private List<ReservationRequest> query(@NonNull String where, @NonNull String[] args, @Nullable String limit)
            throws AmazonIapDatabaseException {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = databaseHelper.getReadableDatabase();
            cursor = db.query(ReservationEntry.TABLE_NAME, null, where, args, null, null, NEWEST_FIRST, limit);
            List<ReservationRequest> reservations = new ArrayList<>();
            while (cursor.moveToNext()) {
                reservations.add(toReservationRequest(cursor));
            }
            return reservations;
        } catch (Exception e) {
            throw new AmazonIapDatabaseException("Failed to query reservation", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
        }
    }

    private int delete(@NonNull String where, @NonNull String[] args) throws AmazonIapDatabaseException {
        SQLiteDatabase db = null;
        try {
            db = databaseHelper.getWritableDatabase();
            return db.delete(ReservationEntry.TABLE_NAME, where, args);
        } catch (Exception e) {
            throw new AmazonIapDatabaseException("Failed to delete reservation", e);
        } finally {
            if (db != null) {
                db.close();
            }
        }
    }

    @NonNull
    private ReservationRequest toReservationRequest(@NonNull Cursor cursor) throws Exception {
        String extras = cursor.getString(cursor.getColumnIndexOrThrow(ReservationEntry.COLUMN_EXTRAS));
        IapReservation reservation = IapReservation.newBuilder()
                .setProductType(cursor.getString(cursor.getColumnIndexOrThrow(ReservationEntry.COLUMN_PRODUCT_TYPE)))
                .setProductId(cursor.getString(cursor.getColumnIndexOrThrow(ReservationEntry.COLUMN_PRODUCT_ID)))
                .setPaymentSequence(cursor.getString(cursor.getColumnIndexOrThrow(ReservationEntry.COLUMN_PAYMENT_SEQ)))
                .setUserId(unseal(cursor.getString(cursor.getColumnIndexOrThrow(ReservationEntry.COLUMN_USER_ID))))
                .setAccessToken(unseal(cursor.getString(cursor.getColumnIndexOrThrow(ReservationEntry.COLUMN_ACCESS_TOKEN))))
                .setReservationTime(cursor.getLong(cursor.getColumnIndexOrThrow(ReservationEntry.COLUMN_RESERVATION_TIME)))
                .setExtras(extras != null ? new Json(extras).toMap() : null)
                .build();
        return ReservationRequest.create(reservation,
                unseal(cursor.getString(cursor.getColumnIndexOrThrow(ReservationEntry.COLUMN_MARKET_USER_ID))),
                cursor.getString(cursor.getColumnIndexOrThrow(ReservationEntry.COLUMN_MARKETPLACE)));
    }
}
