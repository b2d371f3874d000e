/*
 * Wraps an IdCardVerifier so each check can run either on the calling thread or on a private
 * background thread. The synchronous methods pass straight through to the verifier and let its
 * OcrException propagate. Each Async method queues the same verifier call on a single-thread
 * executor and reports the outcome through IdCardAuthenticityCallback. Because the executor has
 * one thread, checks queued on one instance run one at a time in submission order, and every
 * callback fires on that executor thread rather than on the caller's.
 */
package com.cynovio.android.ocr.idcard.authenticator;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import com.cynovio.android.ocr.OcrException;
import com.cynovio.android.ocr.OcrResult;
import com.cynovio.android.ocr.OcrResults;
import com.cynovio.android.ocr.idcard.IdCardAuthenticityCallback;
import com.cynovio.android.ocr.idcard.IdCardData;
import com.cynovio.android.ocr.idcard.IdCardRecognitionData;
import com.cynovio.android.ocr.security.SecureString;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Adds no logic of its own to the checks; every result and error comes from the wrapped verifier.
 */
class AsyncIdCardAuthenticator implements IdCardAuthenticator {

    @NonNull
    private final IdCardVerifier authenticator;
    @NonNull
    private final ExecutorService executor;

    public AsyncIdCardAuthenticator(@NonNull IdCardVerifier idCardDocumentAuthenticator) {
        authenticator = idCardDocumentAuthenticator;
        // One worker thread per instance, created here and kept private, so async requests on the
        // same authenticator never overlap.
        executor = Executors.newSingleThreadExecutor();
    }

    /**
     * Runs on the caller's thread, not on the executor, so it blocks until the verifier returns;
     * hence the worker-thread annotation.
     */
    @WorkerThread
    @Override
    public boolean authenticate(@NonNull IdCardData idCardData) throws OcrException {
        return authenticator.authenticate(idCardData);
    }

    @Override
    public void authenticateAsync(@NonNull IdCardData idCardData, @NonNull IdCardAuthenticityCallback callback) {
        // The lambda captures the arguments as passed, and the verifier only receives them when
        // the task runs, which may be after other queued checks finish.
        executor.execute(() -> {
            // The defaults report success with false; a thrown OcrException replaces the result,
            // and authenticated stays false because the assignment never completes.
            OcrResult result = OcrResults.SUCCESS;
            boolean authenticated = false;
            try {
                authenticated = authenticator.authenticate(idCardData);
            } catch (OcrException e) {
                result = e.toResult();
            }
            // Called once per task when the verifier returns or throws OcrException; any other
            // exception from the verifier is not caught here, so the callback is skipped for it.
            callback.onIdCardAuthenticated(result, authenticated);
        });
    }

    @Override
    public boolean authenticate(@NonNull IdCardRecognitionData idCardData) throws OcrException {
        return authenticator.authenticate(idCardData);
    }

    @Override
    public void authenticateAsync(@NonNull IdCardRecognitionData idCardData, @NonNull IdCardAuthenticityCallback callback) {
        // Same queue-and-report pattern as the IdCardData overload; only the argument type passed
        // to the verifier differs.
        executor.execute(() -> {
            OcrResult result = OcrResults.SUCCESS;
            boolean authenticated = false;
            try {
                authenticated = authenticator.authenticate(idCardData);
            } catch (OcrException e) {
                result = e.toResult();
            }
            callback.onIdCardAuthenticated(result, authenticated);
        });
    }

    @WorkerThread
    @Override
    public boolean authenticateResidentTypeWithApiKey(@NonNull SecureString name, @NonNull SecureString residentNumber, @NonNull SecureString issueDate, @NonNull String apiKey) throws OcrException {
        return authenticator.authenticateResidentTypeWithApiKey(name, residentNumber, issueDate, apiKey);
    }

    @Override
    public void authenticateResidentTypeWithApiKeyAsync(@NonNull SecureString name, @NonNull SecureString residentNumber, @NonNull SecureString issueDate, @NonNull String apiKey, @NonNull IdCardAuthenticityCallback callback) {
        // The apiKey-based checks reuse this pattern on the same executor, so a resident check and
        // a driver check queued back to back also run one after the other.
        executor.execute(() -> {
            OcrResult result = OcrResults.SUCCESS;
            boolean authenticated = false;
            try {
                authenticated = authenticator.authenticateResidentTypeWithApiKey(name, residentNumber, issueDate, apiKey);
            } catch (OcrException e) {
                result = e.toResult();
            }
            callback.onIdCardAuthenticated(result, authenticated);
        });
    }

    @WorkerThread
    @Override
    public boolean authenticateDriverTypeWithApiKey(@NonNull SecureString name, @NonNull SecureString residentNumber, @NonNull SecureString driverLicenseNumber, @NonNull SecureString serialNumber, @NonNull String apiKey) throws OcrException {
        return authenticator.authenticateDriverTypeWithApiKey(name, residentNumber, driverLicenseNumber, serialNumber, apiKey);
    }

    @Override
    public void authenticateDriverTypeWithApiKeyAsync(@NonNull SecureString name, @NonNull SecureString residentNumber, @NonNull SecureString driverLicenseNumber, @NonNull SecureString serialNumber, @NonNull String apiKey, @NonNull IdCardAuthenticityCallback callback) {
        executor.execute(() -> {
            OcrResult result = OcrResults.SUCCESS;
            boolean authenticated = false;
            try {
                authenticated = authenticator.authenticateDriverTypeWithApiKey(name, residentNumber, driverLicenseNumber, serialNumber, apiKey);
            } catch (OcrException e) {
                result = e.toResult();
            }
            callback.onIdCardAuthenticated(result, authenticated);
        });
    }
}
