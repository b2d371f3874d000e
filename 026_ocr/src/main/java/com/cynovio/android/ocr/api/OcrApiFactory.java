package com.cynovio.android.ocr.api;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;

import com.cynovio.android.ocr.http.ExecutorHolder;
import com.cynovio.android.ocr.utils.MetaData;

/**
 * OCR API Factory Class
 */
public class OcrApiFactory {
    private static final String SERVICE_ZONE_KEY = "com.cynovio.ocr.serviceZone";
    private static final String ALPHA = "alpha";
    private static final String BETA = "beta";
    private static final String REAL = "real";

    /**
     * Create an interface that can communicate with the OCR server.
     *
     * @param baseUrl   OCR server base URL
     * @param appKey    App key generated in the console
     * @param secretKey Secret key generated in the console
     * @return OCR API Interface
     */
    @NonNull
    public static OcrApi create(@NonNull String baseUrl, @NonNull String appKey, @NonNull String secretKey) {
        // Each call creates a new ExecutorHolder and OcrApiImpl; nothing is shared between
        // instances created here.
        return new OcrApiImpl(new ExecutorHolder().getExecutor(), baseUrl, appKey, secretKey);
    }

    /**
     * Create an interface that can communicate with the OCR server.
     * The OCR server connection domain is automatically set according to the zone set in <code>AndroidManifest.xml</code>.
     *
     * @param context   App context
     * @param appKey    App key generated in the console
     * @param secretKey Secret key generated in the console
     * @return OCR API Interface
     */
    @NonNull
    public static OcrApi create(@NonNull Context context, @NonNull String appKey, @NonNull String secretKey) {
        // Throws IllegalArgumentException when the manifest names an unknown zone, so a bad value
        // fails here instead of at the first request.
        String domain = getDomain(context);
        return create(domain, appKey, secretKey);
    }

    /**
     * Check the zone settings set in <code>AndroidManifest.xml</code>.
     *
     * @param context app context
     * @return OCR server domain
     * @see #getServiceZone(Context)
     */
    @NonNull
    private static String getDomain(@NonNull Context context) {
        String zone = getServiceZone(context);
        // A string switch is case-sensitive: only "alpha", "beta" and "real" match, so "Real"
        // throws.
        switch (zone) {
            case ALPHA:
                return OcrUrls.getDomainAlpha();
            case BETA:
                return OcrUrls.getDomainBeta();
            case REAL:
                return OcrUrls.getDomainReal();
            default:
                throw new IllegalArgumentException(zone + " is an invalid service zone.");
        }
    }

    /**
     * How to check zone settings set in <code>AndroidManifest.xml</code>.
     *
     * @param context app context
     * @return service zone information
     */
    @VisibleForTesting
    @NonNull
    static String getServiceZone(@NonNull Context context) {
        try {
            // When the manifest has no zone entry, the real zone is used.
            return MetaData.from(context).getString(SERVICE_ZONE_KEY, REAL);
        } catch (PackageManager.NameNotFoundException e) {
            // If the package information cannot be read, this also falls back to the real zone
            // instead of failing.
            return REAL;
        }
    }
}
