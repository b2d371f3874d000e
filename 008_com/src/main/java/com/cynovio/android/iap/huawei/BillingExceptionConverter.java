/*
 * Wraps a BillingException in an IapException whose result comes from IapResultConverter, so the
 * billing code and message carry over.
 */
package com.cynovio.android.iap.huawei;

import androidx.annotation.NonNull;

import com.cynovio.android.iap.IapException;
import com.cynovio.android.iap.huawei.billing.BillingException;

class BillingExceptionConverter {
    static IapException toIapException(@NonNull BillingException e) {
        return new IapException(IapResultConverter.fromBillingException(e));
    }
}
