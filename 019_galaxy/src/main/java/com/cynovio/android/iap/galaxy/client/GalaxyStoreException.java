/*
 * Checked exception that carries a failed GalaxyStoreResult, which can be read back in full
 * through getResult.
 */
package com.cynovio.android.iap.galaxy.client;

import androidx.annotation.NonNull;

/**
 * NHN Cloud IAP(Galaxy 버전) Exception
 *
 */
public class GalaxyStoreException extends Exception {
    private static final long serialVersionUID = -5774572700095929794L;
    private final GalaxyStoreResult mResult;

    public GalaxyStoreException(@NonNull GalaxyStoreResult result) {
        // The message joins code and description, so code -1003 with description "x" gives
        // "-1003:x"; result is dereferenced here, so it cannot be null.
        super(result.getCode() + ":" + result.getDescription());
        mResult = result;
    }

    public GalaxyStoreResult getResult() {
        return mResult;
    }
}
