package com.cynovio.android.ocr.camera2;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * The type Preview type.
 */
@Retention(RetentionPolicy.SOURCE)
public @interface PreviewType {

    /**
     * {@link android.view.SurfaceHolder SurfaceHolder} class callback type.
     *
     * @see android.view.SurfaceHolder
     */
    int SURFACE_HOLDER = 0;

}
