/*
 * Gives code outside this package access to the two transaction builders, whose own builder()
 * methods are package-private.
 */
package com.cynovio.android.iap.google.transaction;

import androidx.annotation.NonNull;

import com.cynovio.android.iap.google.IapAccount;
import com.cynovio.android.iap.google.IapProfile;

public class TransactionFactory {
    public static ReservedTransaction.ReservedTransactionBuilder reservedTransactionBuilder(@NonNull IapProfile profile) {
        return ReservedTransaction.builder(profile);
    }

    public static UnreservedTransaction.UnreservedTransactionBuilder unreservedTransactionBuilder(@NonNull IapAccount account) {
        return UnreservedTransaction.builder(account);
    }
}
