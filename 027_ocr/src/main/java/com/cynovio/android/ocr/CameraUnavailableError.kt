/*
 * Fixed reasons a camera cannot be used, each carrying the message text given to
 * CameraUnavailableException.
 */
package com.cynovio.android.ocr

/**
 * Camera unavailable error
 */
enum class CameraUnavailableError(val message: String) {
    HARDWARE_NOT_SUPPORTED("Device does not have a camera."),
    CAMERA_ID_NOT_AVAILABLE("There is no camera ID available for this device."),
    CAMERA_PERMISSION_DENIED("Camera permission is denied.")
}
