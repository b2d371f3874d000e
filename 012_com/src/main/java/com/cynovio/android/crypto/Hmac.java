package com.cynovio.android.crypto;

import androidx.annotation.NonNull;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public final class Hmac {

    private static final String HMAC_SHA256 = "HmacSHA256";

    private Hmac() {
    }

    /**
     * @return HMAC-SHA256 of the data under the key
     * @throws InvalidKeyException      if the key is rejected (e.g. empty)
     * @throws NoSuchAlgorithmException if the platform has no HmacSHA256
     */
    @NonNull
    public static byte[] hmacSha256(@NonNull byte[] data, @NonNull byte[] key)
            throws InvalidKeyException, NoSuchAlgorithmException {
        Mac mac = Mac.getInstance(HMAC_SHA256);
        mac.init(new SecretKeySpec(key, HMAC_SHA256));
        return mac.doFinal(data);
    }
}
