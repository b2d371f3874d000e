package com.cynovio.android.ocr.camera2;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * The interface Picture type.
 */
@Retention(RetentionPolicy.SOURCE)
public @interface PictureType {

    /**
     * An image format.
     *
     * @see android.graphics.ImageFormat#JPEG
     */
    int JPEG = 0;

}
