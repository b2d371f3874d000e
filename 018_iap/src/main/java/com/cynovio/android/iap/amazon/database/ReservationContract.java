/*
 * Names the reservations table and its columns and holds the SQL that creates it, so query code
 * and schema creation share the same strings.
 */
package com.cynovio.android.iap.amazon.database;

class ReservationContract {
    /**
     * Private so this holder of constants is never instantiated.
     */
    private ReservationContract() {}

    static final class ReservationEntry {
        static final String TABLE_NAME = "reservations";

        static final String COLUMN_APP_KEY = "app_key";
        static final String COLUMN_PRODUCT_TYPE = "product_type";
        static final String COLUMN_PRODUCT_ID = "product_id";
        static final String COLUMN_PAYMENT_SEQ = "payment_seq";
        static final String COLUMN_USER_ID = "user_id";
        static final String COLUMN_ACCESS_TOKEN = "access_token";
        static final String COLUMN_RESERVATION_TIME = "reservation_time";
        static final String COLUMN_MARKET_USER_ID = "market_user_id";
        static final String COLUMN_MARKETPLACE = "marketplace";
        static final String COLUMN_IS_TEST_PURCHASE = "is_test_purchase";
        static final String COLUMN_EXTRAS = "extras";

        /**
         * IF NOT EXISTS makes a repeated run do nothing. The composite key allows one row per app
         * key and payment sequence, so a second insert with both equal is rejected. Only extras
         * may be null, and is_test_purchase becomes 0 when omitted.
         */
        static final String CREATE_TABLE_SQL =
                "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "("
                        + COLUMN_APP_KEY + " TEXT NOT NULL, "
                        + COLUMN_PAYMENT_SEQ + " TEXT NOT NULL, "
                        + COLUMN_PRODUCT_TYPE + " TEXT NOT NULL, "
                        + COLUMN_PRODUCT_ID + " TEXT NOT NULL, "
                        + COLUMN_USER_ID + " TEXT NOT NULL, "
                        + COLUMN_ACCESS_TOKEN + " TEXT NOT NULL, "
                        + COLUMN_RESERVATION_TIME + " INTEGER NOT NULL, "
                        + COLUMN_MARKET_USER_ID + " TEXT NOT NULL, "
                        + COLUMN_MARKETPLACE + " TEXT NOT NULL, "
                        + COLUMN_IS_TEST_PURCHASE + " INTEGER NOT NULL DEFAULT 0, "
                        + COLUMN_EXTRAS + " TEXT, "

                        + "PRIMARY KEY(" + COLUMN_APP_KEY + ", " + COLUMN_PAYMENT_SEQ + ")"
                        + ")";
    }
}
