package com.cynovio.android.ocr

/**
 * Camera unavailable exception
 */
class CameraUnavailableException(val error: CameraUnavailableError) :
    Exception(error.message)
