package com.cynovio.android.ocr;

import java.io.IOException;

public interface CameraSourceFactory {
    /**
     * Camera failures during creation are reported as IOException.
     */
    CameraSource create() throws IOException;
}
