/*
 * Maps between image and layout coordinates so that the image, scaled by one uniform factor,
 * covers the whole layout and is cropped equally on the overflowing axis. The constructor works
 * out the factor and the crop offsets once, then builds a forward and an inverse Scaler that the
 * getters return unchanged.
 */
package com.cynovio.android.ocr.scaler;

import androidx.annotation.NonNull;

import com.cynovio.android.ocr.Size;

class CenterCropScaler implements ImageLayoutScaler {

    @NonNull
    private final Scaler imageToLayoutScaler;

    @NonNull
    private final Scaler layoutToImageScaler;

    CenterCropScaler(@NonNull Size imageSize, @NonNull Size layoutSize) {
        this(imageSize.getWidth(), imageSize.getHeight(), layoutSize.getWidth(), layoutSize.getHeight());
    }

    CenterCropScaler(int imageWidth, int imageHeight, int layoutWidth, int layoutHeight) {
        float scaleFactor;
        float widthOffset;
        float heightOffset;
        // Compares aspect ratios as floats. A layout that is relatively wider than the image is
        // matched on width, so the scaled height overflows and its excess is split between top and
        // bottom.
        if ((float) layoutWidth / layoutHeight > (float) imageWidth / imageHeight) {
            // Fit width
            float scaledHeight = layoutWidth / ((float) imageWidth / imageHeight);
            scaleFactor = layoutWidth / (float) imageWidth;
            widthOffset = 0f;
            // For example, an image of 100x100 in a layout of 200x100 gives scaledHeight 200,
            // scaleFactor 2 and heightOffset 50.
            heightOffset = (scaledHeight - layoutHeight) / 2;
        } else {
            // Fit height
            float scaledWidth = layoutHeight * ((float) imageWidth / imageHeight);
            scaleFactor = layoutHeight / (float) imageHeight;
            widthOffset = (scaledWidth - layoutWidth) / 2;
            heightOffset = 0f;
        }

        // The forward scaler maps image (50,50) to layout (100,50) through 2*x and 2*y-50, which
        // lands on the layout centre.
        imageToLayoutScaler = new Scaler(scaleFactor, -widthOffset, -heightOffset);
        // Inverts y' = s*y - h as y = y'/s + h/s, so layout (100,50) maps back to image (50,
        // 25+25=50).
        layoutToImageScaler = new Scaler(1 / scaleFactor, widthOffset / scaleFactor,
                heightOffset / scaleFactor);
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
