package com.cynovio.android.ocr.idcard.recognizer;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.ocr.idcard.IdCardRecognitionListener;

/**
 * A document recognition service that recognizes from Bitmap in the background.
 */
public interface IdCardRecognitionService {
    /**
     * Sets {@link IdCardRecognitionListener} to {@link IdCardRecognitionService}.
     * This listener will be called with the recognition result.
     *
     * @param listener The {@link IdCardRecognitionListener} to be set
     */
    void setListener(@Nullable IdCardRecognitionListener listener);

    /**
     * Start to service. Start to Scheduler.
     */
    void start();

    /**
     * Stop to service. Stop to Scheduler and dispose jobs.
     */
    void stop();

    /**
     * Submit images. Recognition result notify to {@link IdCardRecognitionListener}.
     *
     * @param originBitmap   The origin {@link Bitmap} of image
     * @param detectedBitmap The detected {@link Bitmap} of originBitmap
     */
    void submit(@NonNull Bitmap originBitmap, @NonNull Bitmap detectedBitmap);
}
