package com.cynovio.android.ocr.api;

import androidx.annotation.NonNull;

import com.cynovio.android.util.StringMerger;

/**
 * OCR request address
 */
public class OcrUrls {
    /**
     * Domain address of the alpha zone.
     */
    private static final String DOMAIN_ALPHA = StringMerger.mergeStrings(
            "hts/aiorapannlusriecm",
            "tp:/p-c.lh-hcodevc.o"
    );

    /**
     * Domain address of the beta zone.
     */
    private static final String DOMAIN_BETA = StringMerger.mergeStrings(
            "hts/aiorbt-hcodevc.o",
            "tp:/p-c.eannlusriecm"
    );

    /**
     * Domain address of the real zone.
     */
    private static final String DOMAIN_REAL = StringMerger.mergeStrings(
            "hts/aiornnlusriecm",
            "tp:/p-c.hcodevc.o"
    );

    /**
     * Return the domain address of the alpha zone.
     *
     * @return domain address
     */
    @NonNull
    public static String getDomainAlpha() {
        // Computed once when the class is initialised; every call returns the same String.
        return DOMAIN_ALPHA;
    }

    /**
     * Return the domain address of the beta zone.
     *
     * @return domain address
     */
    @NonNull
    public static String getDomainBeta() {
        // Computed once when the class is initialised; every call returns the same String.
        return DOMAIN_BETA;
    }

    /**
     * Return the domain address of the real zone.
     *
     * @return domain address
     */
    @NonNull
    public static String getDomainReal() {
        // Computed once when the class is initialised. OcrApiFactory uses it for the real zone,
        // which is also its default.
        return DOMAIN_REAL;
    }
}
