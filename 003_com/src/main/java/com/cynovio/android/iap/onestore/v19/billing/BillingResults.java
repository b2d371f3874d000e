package com.cynovio.android.iap.onestore.v19.billing;

import com.gaa.sdk.iap.IapResult;

/**
 * Predefined IAP results.
 */
final class BillingResults {
    /**
     * Success result.
     */
    public static final IapResult SUCCESS =
            BillingResultUtils.newResult(0, BillingMessages.SUCCESS);

    /**
     * User canceled result.
     */
    public static final IapResult USER_CANCELED =
            BillingResultUtils.newResult(1, BillingMessages.USER_CANCELED);

    /**
     * Client null result.
     */
    public static final IapResult CLIENT_NULL =
            BillingResultUtils.newResult(5, BillingMessages.CLIENT_NULL);

    /**
     * No response result.
     */
    public static final IapResult NO_RESPONSE =
            BillingResultUtils.newResult(6, BillingMessages.NO_RESPONSE);

    /**
     * No data result.
     */
    public static final IapResult NO_DATA =
            BillingResultUtils.newResult(6, BillingMessages.NO_DATA);

    /**
     * Error result.
     */
    public static final IapResult ERROR = BillingResultUtils.newResult(6, BillingMessages.ERROR);
}
