package com.cynovio.android.iap.amazon.util;

import androidx.annotation.NonNull;

import com.cynovio.android.iap.IapException;
import com.cynovio.android.iap.amazon.AmazonIapExceptions;
import com.cynovio.android.security.HashAlgorithm;

import java.security.NoSuchAlgorithmException;

/**
 * Generator of purchase flow key.
 */
public class PurchaseFlowKeyGenerator {
    /**
     * Generate a new purchase flow key.
     *
     * @param marketUserId The user ID in the market.
     * @param deviceId     The device ID.
     * @return The purchase flow key.
     * @throws IapException when a internal error occurs.
     */
    @NonNull
    public static String generate(@NonNull String marketUserId, @NonNull String deviceId) throws IapException {
        // Only the user ID and the device ID go into the hash, so the same pair always yields the
        // same key.
        String source = marketUserId + "@" + deviceId;

        try {
            return HashAlgorithm.md5().hash(source).toString();
        } catch (NoSuchAlgorithmException e) {
            // A missing digest algorithm is reported as an internal IAP error, not as the checked
            // exception.
            throw AmazonIapExceptions.createIapException("Failed to generate purchase flow key.", e);
        }
    }
}
