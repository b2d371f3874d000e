/*
 * Creates a new DefaultCameraManager on each call, all sharing one source factory, while each
 * manager holds its own source.
 */
package com.cynovio.android.ocr;

import androidx.annotation.NonNull;

class DefaultCameraManagerFactory implements CameraManagerFactory {
    @NonNull
    private final CameraSourceFactory sourceFactory;

    DefaultCameraManagerFactory(@NonNull CameraSourceFactory sourceFactory) {
        this.sourceFactory = sourceFactory;
    }

    @NonNull
    @Override
    public CameraManager create() {
        return new DefaultCameraManager(sourceFactory);
    }
}
