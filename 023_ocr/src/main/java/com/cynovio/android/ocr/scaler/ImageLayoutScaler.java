package com.cynovio.android.ocr.scaler;

import androidx.annotation.NonNull;

/**
 * Base interface of image to layout scalers.
 */
public interface ImageLayoutScaler {

    /**
     * Gets a scaler of image area to layout area.
     *
     * @return the scaler.
     */
    @NonNull
    Scaler getImageToLayoutScaler();

    /**
     * Gets a scaler of layout area to image area.
     *
     * @return the scaler.
     */
    @NonNull
    Scaler getLayoutToImageScaler();
}
