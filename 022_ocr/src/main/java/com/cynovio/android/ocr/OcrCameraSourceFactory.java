/*
 * Builds camera sources from the application context through a single CameraSourceBuilder, so size
 * and fps values selected on the first create are reused by later calls.
 */
package com.cynovio.android.ocr;

import android.content.Context;

import androidx.annotation.NonNull;

import java.io.IOException;

public class OcrCameraSourceFactory implements CameraSourceFactory {
    @NonNull
    private final Context appContext;
    @NonNull
    private final CameraSourceBuilder sourceBuilder;

    public OcrCameraSourceFactory(@NonNull Context context) {
        appContext = context.getApplicationContext();
        sourceBuilder = new CameraSourceBuilder();
    }

    @Override
    public CameraSource create() throws IOException {
        return sourceBuilder.createCameraSource(appContext);
    }
}
