package com.cynovio.android.iap.onestore.v19.util;

import androidx.annotation.NonNull;

import java.security.NoSuchAlgorithmException;

import org.json.JSONException;

import torvinex.DeveloperPayload;

/**
 * Developer payload utilities.
 */
public final class DeveloperPayloadUtil {
    /**
     * Create developer payload.
     *
     * @param appKey     App key.
     * @param paymentSeq Payment sequence.
     * @return Base-64 encoded developer payload.
     * @throws JSONException            If an error occurs when creating JSON.
     * @throws NoSuchAlgorithmException If the MD5 algorithm is unavailable.
     */
    @NonNull
    public static String createDeveloperPayload(@NonNull String appKey, @NonNull String paymentSeq)
            throws JSONException, NoSuchAlgorithmException {
        // The payload stores an MD5 hash of the app key rather than the key itself, with the
        // payment sequence, as single-line Base64 JSON.
        return new DeveloperPayload(appKey, paymentSeq).encode();
    }

    /**
     * Parse a developer payload.
     *
     * @param developerPayload Developer payload.
     * @return Developer payload.
     * @throws JSONException           If the string is not correctly formatted as JSON.
     * @throws BadBase64Exception The developer payload is not encoded by base-64 format.
     */
    @NonNull
    public static DeveloperPayload parseDeveloperPayload(@NonNull String developerPayload)
            throws JSONException, BadBase64Exception {
        // Bad Base64 surfaces from the constructor as the unchecked IllegalArgumentException.
        // Wrapping it in a checked exception makes callers handle it alongside JSONException.
        try {
            return new DeveloperPayload(developerPayload);
        } catch (IllegalArgumentException e) {
            throw new BadBase64Exception(e);
        }
    }

    /**
     * This exception is thrown when developer payload is not base-64 format.
     */
    public static class BadBase64Exception extends Exception {
        private static final long serialVersionUID = 4884128634195555250L;

        /**
         * Constructor.
         *
         * @param cause Exception to wrap.
         */
        public BadBase64Exception(@NonNull Throwable cause) {
            // The cause is kept so the original decoding error stays visible.
            super("Bad base-64", cause);
        }
    }
}
