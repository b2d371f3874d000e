/*
 * Names the purchase table and its columns and builds its CREATE TABLE statement, used by the
 * helper to create the table and by the DAO to read and write it.
 */
package com.cynovio.android.iap.onestore.v16.db;

/**
 * 거래 정보 데이터 베이스에 관련된 상수
 *
 */
final class PurchaseDbContract {
    /**
     * Only holds constants, so it is never instantiated.
     */
    private PurchaseDbContract() {
    }

    /**
     * 거래 정보 테이블
     */
    static final class UpdatedPurchasesTable {
        static final String tableName = "updated_purchases";

        static final String userIdColumn = "user_id";

        static final String serviceZoneColumn = "service_zone";

        /**
         * Holds 1 or 0 and is nullable, unlike the other tag columns.
         */
        static final String isTestPurchaseColumn = "is_test_purchase";

        static final String productIdColumn = "product_id";

        static final String productTypeColumn = "product_type";

        static final String paymentSeqColumn = "payment_seq";

        /**
         * tx_id, receipt and purchase_data hold Base64 ciphertext, not plain values.
         */
        static final String txIdColumn = "tx_id";

        static final String receiptColumn = "receipt";

        static final String purchaseDataColumn = "purchase_data";

        /**
         * payment_seq is the primary key, so there is one row per payment and duplicate inserts
         * fail. Only is_test_purchase and purchase_data may be null.
         */
        static final String createTableSql = "CREATE TABLE " + tableName + " (" +
                userIdColumn + " TEXT NOT NULL," +
                serviceZoneColumn + " TEXT NOT NULL," +
                isTestPurchaseColumn + " INTEGER," +
                productIdColumn + " TEXT NOT NULL," +
                productTypeColumn + " TEXT NOT NULL," +
                paymentSeqColumn + " TEXT NOT NULL PRIMARY KEY," +
                txIdColumn + " TEXT NOT NULL," +
                receiptColumn + " TEXT NOT NULL," +
                purchaseDataColumn + " TEXT" +
                ")";
    }
}
