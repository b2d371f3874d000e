/*
 * Turns the full frame and the detected card bitmap into recognition data; it is meant for a
 * worker thread and signals failure by throwing OcrException, while its return value is declared
 * non-null.
 */
package com.cynovio.android.ocr.creditcard.recognizer;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import com.cynovio.android.ocr.OcrException;
import com.cynovio.android.ocr.creditcard.CreditCardRecognitionData;

public interface CreditCardRecognizer {
    @WorkerThread
    @NonNull
    CreditCardRecognitionData recognize(@NonNull Bitmap originBitmap, @NonNull Bitmap detectedBitmap) throws OcrException;
}
