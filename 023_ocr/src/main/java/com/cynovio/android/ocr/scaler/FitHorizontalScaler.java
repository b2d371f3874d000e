/*
 * Scales the image by the ratio of the widths alone and applies that factor to both axes with no
 * offset, so the height follows the image's aspect ratio.
 */
package com.cynovio.android.ocr.scaler;

import androidx.annotation.NonNull;

class FitHorizontalScaler implements ImageLayoutScaler {

    @NonNull
    private final Scaler imageToLayoutScaler;

    @NonNull
    private final Scaler layoutToImageScaler;

    FitHorizontalScaler(int imageWidth, int layoutWidth) {
        // For example, an image width of 400 and a layout width of 1000 give a factor of 2.5 and
        // an inverse of 0.4.
        float scale = layoutWidth / (float) imageWidth;
        imageToLayoutScaler = new Scaler(scale, 0f, 0f);
        layoutToImageScaler = new Scaler(1 / scale, 0f, 0f);
    }

    @Override
    @NonNull
    public Scaler getImageToLayoutScaler() {
        return imageToLayoutScaler;
    }

    @Override
    @NonNull
    public Scaler getLayoutToImageScaler() {
        return layoutToImageScaler;
    }
}
