package com.cynovio.android.ocr.detector;

/**
 * Factory of {@link OcrDetector}.
 */
public class OcrDetectorFactory {

    /**
     * Create a new {@link OcrDetector} instance.
     *
     * @return Create {@link OcrDetector} instance.
     */
    public OcrDetector create() {
        // Returns a fresh detector on every call; the native library loads when OcrDetectorImpl is
        // first initialized.
        return new OcrDetectorImpl();
    }

}
