/*
 * Declares ID card authenticity checks in blocking and callback forms, taking either recognized
 * card data or resident-card or driver-license fields with an API key; blocking forms throw
 * OcrException.
 */
package com.cynovio.android.ocr.idcard;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import com.cynovio.android.ocr.OcrException;
import com.cynovio.android.ocr.OcrService;
import com.cynovio.android.ocr.security.SecureString;

public interface IdCardAuthenticator extends OcrService {
    /**
     * Blocks the caller, so run it off the main thread; returns a boolean or throws OcrException.
     */
    @WorkerThread boolean authenticate(@NonNull IdCardData data) throws OcrException;

    /**
     * Returns nothing; the outcome arrives through the callback instead.
     */
    void authenticateAsync(@NonNull IdCardData data, @NonNull IdCardAuthenticityCallback callback);

    @WorkerThread boolean authenticateResidentTypeWithApiKey(@NonNull SecureString name, @NonNull SecureString residentNumber, @NonNull SecureString issueDate, @NonNull String apiKey)
            throws OcrException;

    void authenticateResidentTypeWithApiKeyAsync(@NonNull SecureString name, @NonNull SecureString residentNumber, @NonNull SecureString issueDate, @NonNull String apiKey,
            @NonNull IdCardAuthenticityCallback callback);

    /**
     * The driver-license form also needs license and serial numbers.
     */
    @WorkerThread boolean authenticateDriverTypeWithApiKey(@NonNull SecureString name, @NonNull SecureString residentNumber, @NonNull SecureString driverLicenseNumber,
            @NonNull SecureString serialNumber, @NonNull String apiKey) throws OcrException;

    void authenticateDriverTypeWithApiKeyAsync(@NonNull SecureString name, @NonNull SecureString residentNumber, @NonNull SecureString driverLicenseNumber, @NonNull SecureString serialNumber,
            @NonNull String apiKey, @NonNull IdCardAuthenticityCallback callback);
}
