package com.cynovio.android.ocr

/**
 * Camera lens facing
 */
enum class LensFacing {
    /** The camera on the back of the device. */
    BACK,

    /** The preview needs to be towards the user. */
    FRONT
}
