package com.cynovio.android.ocr.audit;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;

import java.util.HashMap;
import java.util.Map;

/**
 * This class is for managing OCR audit logs to be sent.
 */
public class OcrAuditLogContainer {
    /**
     * The minimal time interval for next transmission of log with the same error code after the most recent
     * transmission.
     */
    @VisibleForTesting
    static final int SEND_INTERVAL_MILLIS = 10000;

    /**
     * Last send time per error code. Entries are never removed, so the map holds one entry per
     * distinct code seen.
     */
    @NonNull
    private final Map<Integer, Long> sentTimes;

    /**
     * Creates {@link OcrAuditLogContainer} instance.
     */
    public OcrAuditLogContainer() {
        this.sentTimes = new HashMap<>();
    }

    /**
     * A code never sent is always allowed. Otherwise a full interval must pass. For example, a
     * code sent at 1000 ms gives false at 10999 ms and true at 11000 ms.
     */
    private boolean isIntervalElapsed(int errorCode) {
        final long currTime = System.currentTimeMillis();
        final Long prevTime = sentTimes.get(errorCode);
        if (prevTime == null) {
            return true;
        } else {
            return (currTime - prevTime) >= SEND_INTERVAL_MILLIS;
        }
    }

    /**
     * Checks whether the designated log is transmittable or not. Only a maximum log with the same error code is
     * transmittable during 10 seconds.
     *
     * @param ocrAuditLog OCR audit log information.
     * @return {@code true} if the designated log is transmittable, otherwise {@code false}.
     */
    public boolean isLoggable(@NonNull OcrAuditLog ocrAuditLog) {
        // Checking records nothing. Callers must call updateSentTime after sending, or the same
        // code stays loggable.
        return isIntervalElapsed(ocrAuditLog.getErrorCode());
    }

    /**
     * Updates time about the most recent transmission for the designated log.
     *
     * @param ocrAuditLog OCR audit log information.
     */
    public void updateSentTime(@NonNull OcrAuditLog ocrAuditLog) {
        sentTimes.put(ocrAuditLog.getErrorCode(), System.currentTimeMillis());
    }
}
