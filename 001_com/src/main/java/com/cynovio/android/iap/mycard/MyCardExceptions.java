/*
 * Holds shared, preallocated IapException instances, each wrapping one MyCardResults value, so
 * callers throw or compare the same object instead of building a new exception per failure.
 */
package com.cynovio.android.iap.mycard;

import com.cynovio.android.iap.IapException;

/**
 * Mycard product exceptions.
 */
public final class MyCardExceptions {

    /**
     * Thrown by MyCardIapClientImpl.reservePurchase when the server's reservation has no auth
     * code, checked after product ID, payment sequence and access token.
     */
    public static final IapException NULL_AUTH_CODE = new IapException(MyCardResults.noAuthCode);

    public static final IapException INVALID_PURCHASE_DATA = new IapException(MyCardResults.invalidProductTitle);

    public static final IapException PURCHASE_CANCELED = new IapException(MyCardResults.invalidProductExtras);

    public static final IapException PURCHASE_FAILED = new IapException(MyCardResults.invalidProductPrice);

    public static final IapException PURCHASE_UNKNOWN_ERROR = new IapException(MyCardResults.invalidProductCurrency);

}
