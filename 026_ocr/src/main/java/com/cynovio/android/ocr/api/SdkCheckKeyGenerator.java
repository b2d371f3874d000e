package com.cynovio.android.ocr.api;

import androidx.annotation.NonNull;

/**
 * Class to generate SDK check key values from the app key, the secret key and a timestamp.
 */
public class SdkCheckKeyGenerator {
    /**
     * App key of OCR
     */
    @NonNull
    private final String appKey;

    /**
     * Secret key of OCR
     */
    @NonNull
    private final String secretKey;

    /**
     * Class constructor
     *
     * @param appKey    App key of OCR
     * @param secretKey Secret key of OCR
     */
    public SdkCheckKeyGenerator(@NonNull String appKey, @NonNull String secretKey) {
        this.appKey = appKey;
        this.secretKey = secretKey;
    }

    /**
     * Generate a SDK check key.
     *
     * @return SDK check key
     */
    @NonNull
    public String generate() {
        // Uses the current time in milliseconds, so calls made at different moments produce
        // different keys.
        return generate(System.currentTimeMillis());
    }

    /**
     * Generate an SDK Check Key for a specified time.
     *
     * @param timeStamp Timeline to generate key
     * @return SDK check key
     */
    @NonNull
    public String generate(long timeStamp) {
        // The format is appKey,secretKey,timestamp with nothing escaped. For example, "a1", "s2"
        // and timestamp 1000 give "a1,s2,1000".
        StringBuilder sdkCheckKey = new StringBuilder();
        sdkCheckKey.append(appKey);

        sdkCheckKey.append(",");

        sdkCheckKey.append(secretKey);

        sdkCheckKey.append(",");

        sdkCheckKey.append(timeStamp);

        return sdkCheckKey.toString();
    }
}
