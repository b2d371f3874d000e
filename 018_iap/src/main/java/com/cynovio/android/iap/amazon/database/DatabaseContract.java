/*
 * Holds the table and column names for the purchase_status table, plus its CREATE statement. The
 * private constructor prevents instantiation.
 */
package com.cynovio.android.iap.amazon.database;

class DatabaseContract {
    private DatabaseContract() {
    }

    static final class PurchaseStatusEntry {
        static final String TABLE_NAME = "purchase_status";
        static final String APP_KEY = "app_key";
        static final String RECEIPT_ID = "receipt_id";
        static final String PAYMENT_SEQ = "payment_seq";
        static final String PURCHASE_TIME = "purchase_time";
        static final String MARKET_USER_ID = "market_user_id";
        static final String MARKETPLACE = "marketplace";
        static final String STATUS = "status";

        /**
         * Every column is NOT NULL. The composite key (app_key, receipt_id) lets a receipt appear
         * once per app key, so a second insert of the same pair breaks the constraint. IF NOT
         * EXISTS makes re-running the statement harmless.
         */
        static final String CREATE_TABLE =
                "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "(" +
                        APP_KEY            + " TEXT NOT NULL, " +
                        RECEIPT_ID         + " TEXT NOT NULL, " +
                        PAYMENT_SEQ        + " TEXT NOT NULL, " +
                        PURCHASE_TIME      + " INTEGER NOT NULL, " +
                        MARKET_USER_ID     + " TEXT NOT NULL, " +
                        MARKETPLACE        + " TEXT NOT NULL, " +
                        STATUS             + " TEXT NOT NULL, " +
                        "PRIMARY KEY(" + APP_KEY + ", " + RECEIPT_ID + ")" +
                ")";
    }
}
