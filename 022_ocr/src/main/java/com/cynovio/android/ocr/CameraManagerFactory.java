/*
 * Produces CameraManager instances, and create never returns null by its annotation.
 */
package com.cynovio.android.ocr;

import androidx.annotation.NonNull;

public interface CameraManagerFactory {
    @NonNull
    CameraManager create();
}
