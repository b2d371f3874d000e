/*
 * Callback contract for being told whether something was detected.
 */
package com.cynovio.android.ocr;

public interface OcrDetectable {
    void setDetected(boolean detected);
}
