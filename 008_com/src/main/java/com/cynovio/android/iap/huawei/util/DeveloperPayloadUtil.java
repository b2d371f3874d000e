package com.cynovio.android.iap.huawei.util;

import androidx.annotation.NonNull;

import java.security.NoSuchAlgorithmException;

import payload.DeveloperPayload;

import org.json.JSONException;

public class DeveloperPayloadUtil {
    /**
     * Generates a developer payload.
     *
     * @param appKey     the application key
     * @param paymentSeq the sequence of payment
     * @return a developer payload
     * @throws JSONException            if failed json parsing
     * @throws NoSuchAlgorithmException if failed hashing
     */
    @NonNull
    public static String createPayload(@NonNull String appKey, @NonNull String paymentSeq)
            throws JSONException, NoSuchAlgorithmException {
        // The app key is hashed before encoding, so the raw key does not appear in the payload.
        return new DeveloperPayload(appKey, paymentSeq).encode();
    }

    /**
     * Parses a developer payload.
     * <p>
     * The decoded value is not authenticated.
     *
     * @param developerPayload a developer payload to be parsed.
     * @return a parsed {@link DeveloperPayload}
     * @throws JSONException      if failed json parsing
     * @throws BadBase64Exception if failed base64 decoding
     */
    @NonNull
    public static DeveloperPayload parsePayload(@NonNull String developerPayload) throws JSONException, BadBase64Exception {
        // Base64.decode throws IllegalArgumentException on malformed input, and it is rewrapped as
        // the checked BadBase64Exception so callers must handle it. Malformed JSON after decoding
        // still surfaces as JSONException.
        try {
            return new DeveloperPayload(developerPayload);
        } catch (IllegalArgumentException e) {
            throw new BadBase64Exception(e);
        }
    }

    public static class BadBase64Exception extends Exception {
        /**
         * A fixed value, so serialized instances stay compatible.
         */
        private static final long serialVersionUID = 4884128634195555250L;

        public BadBase64Exception(@NonNull Throwable cause) {
            super("Bad base-64", cause);
        }
    }
}
