/*
 * Loads the ocr_detector native library behind the package's native methods.
 */
package com.cynovio.android.ocr.detector;

class NativeLoader {

    static void load() {
        System.loadLibrary("ocr_detector");
    }

}
