/*
 * The concrete helper behind DatabaseManager. It names the database file after the app package and
 * creates both tables on first open. It hands out DAOs bound to this helper, the context and the
 * app key, so every DAO shares one connection source.
 */
package com.cynovio.android.iap.amazon.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import androidx.annotation.NonNull;

class PurchasesDatabaseHelper extends PurchasesDatabase {
    private static final String DATABASE_NAME = "AmazonPurchases.db";
    private static final int DATABASE_VERSION = 1;

    private static final boolean ENABLED = true;

    @NonNull
    private final Context context;
    @NonNull
    private final String appKey;

    PurchasesDatabaseHelper(@NonNull Context context, @NonNull String appKey) {
        super(context, getDatabaseName(context), DATABASE_VERSION);

        this.context = context;
        this.appKey = appKey;
    }

    @NonNull
    private static String getDatabaseName(@NonNull Context context) {
        // For example, package com.example.app gives the file name
        // "com.example.app.AmazonPurchases.db".
        return context.getPackageName() + "." + DATABASE_NAME;
    }

    private static void createTables(SQLiteDatabase db) {
        // Reservations are keyed by (app_key, payment_seq). extras is the only nullable column,
        // and is_test_purchase defaults to 0.
        db.execSQL("CREATE TABLE IF NOT EXISTS reservations(app_key TEXT NOT NULL, payment_seq TEXT NOT NULL, product_type TEXT NOT NULL, product_id TEXT NOT NULL, user_id TEXT NOT NULL, access_token TEXT NOT NULL, reservation_time INTEGER NOT NULL, market_user_id TEXT NOT NULL, marketplace TEXT NOT NULL, is_test_purchase INTEGER NOT NULL DEFAULT 0, extras TEXT, PRIMARY KEY(app_key, payment_seq))");
        db.execSQL(DatabaseContract.PurchaseStatusEntry.CREATE_TABLE);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createTables(db);
    }

    /**
     * With no steps here, raising DATABASE_VERSION leaves the existing tables unchanged.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Nothing to do.
    }

    @Override
    public ReservationDao createReservationDao() {
        // The ENABLED flag is passed on to the reservation DAO; the purchase-status DAO receives
        // no such flag.
        return new SqliteReservationDao(context, this, appKey, ENABLED);
    }

    @Override
    public PurchaseStatusDao createPurchaseStatusDao() {
        return new SqlitePurchaseStatusDao(context, this, appKey);
    }
}
