/*
 * Static entry point that wraps the given source factory in the default manager factory.
 */
package com.cynovio.android.ocr;

import androidx.annotation.NonNull;

public class CameraManagerFactoryProvider {
    @NonNull
    public static CameraManagerFactory get(@NonNull CameraSourceFactory sourceFactory) {
        return new DefaultCameraManagerFactory(sourceFactory);
    }
}
