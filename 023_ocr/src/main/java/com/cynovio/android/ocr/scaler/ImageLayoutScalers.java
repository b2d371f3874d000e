package com.cynovio.android.ocr.scaler;

import androidx.annotation.NonNull;

import com.cynovio.android.ocr.Size;

/**
 * A factory of image layout scalers.
 */
public class ImageLayoutScalers {

    /**
     * The image fits the layout, and the image center and the layout center are made the same.
     */
    public static int CENTER = 0;

    /**
     * The image is center cropped into layout.
     */
    public static int CENTER_CROP = 1;

    /**
     * The image fits horizontally.
     */
    public static int FIT_HORIZONTAL = 2;

    /**
     * The image fits vertically.
     */
    public static int FIT_VERTICAL = 3;

    /**
     * Only static factory methods are meant to be used, so instances are never created.
     */
    private ImageLayoutScalers() {
    }

    /**
     * Creates a center-cropped image-layout scaler.
     *
     * @param imageSize  the image size.
     * @param layoutSize the layout size.
     * @return the scaler.
     */
    @NonNull
    public static ImageLayoutScaler centerCrop(@NonNull Size imageSize, @NonNull Size layoutSize) {
        // The Size overload reads both widths and heights and ends up in the same int-based
        // constructor.
        return new CenterCropScaler(imageSize, layoutSize);
    }

    /**
     * Creates a center-cropped image-layout scaler.
     *
     * @param imageWidth   the image width.
     * @param imageHeight  the image height.
     * @param layoutWidth  the layout width.
     * @param layoutHeight the layout height.
     * @return the scaler.
     */
    @NonNull
    public static ImageLayoutScaler centerCrop(int imageWidth, int imageHeight, int layoutWidth, int layoutHeight) {
        return new CenterCropScaler(imageWidth, imageHeight, layoutWidth, layoutHeight);
    }

    /**
     * Creates a horizontally fit image-layout scaler.
     *
     * @param imageWidth  the image width.
     * @param layoutWidth the layout width.
     * @return the scaler.
     */
    @NonNull
    public static ImageLayoutScaler fitHorizontal(int imageWidth, int layoutWidth) {
        // Only widths are compared, so the same factor is also applied to y and no offset is
        // added.
        return new FitHorizontalScaler(imageWidth, layoutWidth);
    }
}
