/*
 * Wraps a BillingException in an IapException whose result is mapped by OneStoreResults.
 */
package com.cynovio.android.iap.onestore;

import androidx.annotation.NonNull;

import com.cynovio.android.iap.IapException;
import com.cynovio.android.iap.onestore.v19.billing.BillingException;

final class OneStoreExceptions {

    static IapException toIapException(@NonNull BillingException exception) {
        return new IapException(OneStoreResults.toIapResult(exception));
    }
}
