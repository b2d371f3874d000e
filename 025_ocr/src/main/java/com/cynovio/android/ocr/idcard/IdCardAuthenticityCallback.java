/*
 * Receives an async authenticity outcome: run status in OcrResult plus a boolean verdict.
 */
package com.cynovio.android.ocr.idcard;

import androidx.annotation.NonNull;

import com.cynovio.android.ocr.OcrResult;

public interface IdCardAuthenticityCallback {
    void onIdCardAuthenticated(@NonNull final OcrResult result, final boolean authentic);
}
