/*
 * Declares the per-frame side of credit card scanning: a result listener, a start and stop
 * lifecycle, and two process overloads that take one camera frame, either as a single buffer or as
 * YUV planes, together with its metadata, the autofocus state, the rectangle to search, an overlay
 * to draw on and an optional detected-state indicator.
 */
package com.cynovio.android.ocr.creditcard.processor;

import android.graphics.Rect;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.ocr.CameraAutoFocus;
import com.cynovio.android.ocr.FrameMetaData;
import com.cynovio.android.ocr.GraphicOverlay;
import com.cynovio.android.ocr.creditcard.CreditCardDetectable;
import com.cynovio.android.ocr.creditcard.CreditCardRecognitionListener;
import com.cynovio.android.ocr.image.YuvPlanes;

import java.nio.ByteBuffer;

public interface CreditCardProcessor {
    void setListener(@Nullable CreditCardRecognitionListener listener);

    void start();

    void stop();

    void process(@NonNull ByteBuffer data, @NonNull FrameMetaData frameMetaData, @NonNull CameraAutoFocus autoFocus, @NonNull Rect detectionRect, @NonNull GraphicOverlay graphicOverlay, @Nullable CreditCardDetectable detectable) throws Exception;

    void process(@NonNull YuvPlanes yuvPlanes, @NonNull FrameMetaData frameMetaData, @NonNull CameraAutoFocus autoFocus, @NonNull Rect detectionRect, @NonNull GraphicOverlay graphicOverlay, @Nullable CreditCardDetectable detectable) throws Exception;
}
