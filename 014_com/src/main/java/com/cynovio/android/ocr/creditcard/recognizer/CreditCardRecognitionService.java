/*
 * Declares the recognition back end that the frame processor feeds: a result listener, a start and
 * stop lifecycle, and submit, which takes the full frame bitmap, the detected card bitmap and a
 * map of timing extras.
 */
package com.cynovio.android.ocr.creditcard.recognizer;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.ocr.creditcard.CreditCardRecognitionListener;

import java.util.Map;

public interface CreditCardRecognitionService {
    void setListener(@Nullable CreditCardRecognitionListener listener);

    void start();

    void stop();

    void submit(@NonNull Bitmap originBitmap, @NonNull Bitmap detectedBitmap, @NonNull Map<String, Object> extras);
}
