/*
 * Holds fixed message strings: eleven success texts, one per kind of operation, and two failure
 * texts, one for a disabled app and one for an invalid package name. The class has only
 * package-private constants and no logic.
 */
package com.cynovio.android.iap.mobill;

/**
 * Constants for collections of message.
 */

class MobillMessages {

    static final String RESERVE_PURCHASE_SUCCESS = "Purchase reservation was successful.";
    static final String QUERY_PRODUCT_DETAILS_SUCCESS = "Product details query was successful.";
    static final String VERIFY_PURCHASE_SUCCESS = "Purchase verification was successful.";
    static final String QUERY_CONSUMABLE_PURCHASES_SUCCESS = "Consumable purchases query was successful.";
    static final String QUERY_ACTIVATED_PURCHASES_SUCCESS = "Activated purchases query was successful.";
    static final String QUERY_SUBSCRIPTIONS_SUCCESS = "Subscriptions query was successful.";
    static final String QUERY_SUBSCRIPTIONS_STATUS_SUCCESS = "Subscriptions status query was successful.";
    static final String CONSUME_PURCHASE_SUCCESS = "Purchase consumption was successful.";
    static final String CHANGE_PURCHASE_STATUS_SUCCESS = "Purchase status change was successful.";
    static final String QUERY_PURCHASE_STATUS_SUCCESS = "Purchase status query was successful.";
    static final String RESERVATION_RESTORE_SUCCESS = "Reservation restore was successful.";

    /**
     * These two describe failure conditions, unlike the success texts above.
     */
    static final String APP_DISABLED = "This app is disabled.";
    static final String INVALID_PACKAGE_NAME = "The package name is invalid.";
}
