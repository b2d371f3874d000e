/*
 * Contract shared by both payload kinds: check against an app key and user ID, expose the payment
 * sequence, and encode for storage.
 */
package com.cynovio.android.iap.onestore.payloads;

import androidx.annotation.NonNull;

import java.security.NoSuchAlgorithmException;

import org.json.JSONException;

public interface DeveloperPayload {

    boolean verify(@NonNull String appKey, @NonNull String userId) throws NoSuchAlgorithmException;

    @NonNull
    String getPaymentSeq();

    @NonNull
    String encode() throws JSONException;
}
