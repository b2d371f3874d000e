/*
 * Wraps a billing exception in an IapException whose result is built by OneStoreResults.
 */
package com.cynovio.android.iap.onestore;

import androidx.annotation.NonNull;

import com.cynovio.android.iap.IapException;
import com.cynovio.android.iap.onestore.billing.BillingException;

final class OneStoreExceptions {
    static IapException toIapException(@NonNull BillingException e) {
        return new IapException(OneStoreResults.toIapResult(e));
    }
}
