/*
 * Adds Amazon-specific action names by subclassing IapAuditAction, each string equal to its
 * constant's name, for the action argument of IapAuditLogger.log, which DefaultIapAuditLogger
 * records under the action key.
 */
package com.cynovio.android.iap.amazon.audit;

import com.cynovio.android.iap.audit.IapAuditAction;

/**
 * The Amazon IAP audit action names.
 */
public class AmazonIapAuditAction extends IapAuditAction {

    public static final String CHECK_PURCHASE_IN_PROGRESS = "CHECK_PURCHASE_IN_PROGRESS";

    public static final String CHECK_MARKET_USER_DATA = "CHECK_MARKET_USER_DATA";

    // Reservation store
    public static final String ADD_RESERVATION = "ADD_RESERVATION";

    /**
     * The reservation group offers add, get and remove; the purchase status group below adds an
     * update action as well.
     */
    public static final String GET_RESERVATION = "GET_RESERVATION";

    public static final String REMOVE_RESERVATION = "REMOVE_RESERVATION";

    // Purchase status store
    public static final String ADD_PURCHASE_STATUS = "ADD_PURCHASE_STATUS";

    public static final String UPDATE_PURCHASE_STATUS = "UPDATE_PURCHASE_STATUS";

    public static final String GET_PURCHASE_STATUS = "GET_PURCHASE_STATUS";

    public static final String REMOVE_PURCHASE_STATUS = "REMOVE_PURCHASE_STATUS";

}
