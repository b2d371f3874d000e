package com.cynovio.android.ocr.idcard.recognizer;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import com.cynovio.android.ocr.OcrException;
import com.cynovio.android.ocr.idcard.IdCardRecognitionData;

/**
 * An identification card recognizer that can recognize from {@link Bitmap}.
 */
public interface IdCardRecognizer {
    /**
     * Recognize an ID card image.
     *
     * @param originBitmap   The origin {@link Bitmap} of image
     * @param detectedBitmap The detected {@link Bitmap} of originBitmap
     * @return The {@link IdCardRecognitionData} recognized identification card data
     * @throws OcrException if an error occurs in the recognition process
     */
    @WorkerThread
    @NonNull
    IdCardRecognitionData recognize(@NonNull Bitmap originBitmap, @NonNull Bitmap detectedBitmap) throws OcrException;
}
