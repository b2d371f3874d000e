/*
 * Turns a billing-layer BillingException into the library's IapException by first mapping it to an
 * IapResult through BillingResultConverter.
 */
package com.cynovio.android.iap.google;

import androidx.annotation.NonNull;

import com.cynovio.android.iap.IapException;
import com.cynovio.android.iap.google.billing.BillingException;

public class BillingExceptionConverter {
    static IapException toIapException(@NonNull BillingException billingException) {
        return new IapException(BillingResultConverter.fromBillingException(billingException));
    }
}
