package com.cynovio.android.ocr

/**
 * The callback that receives the capture result.
 */
interface CaptureListener {
    /**
     * Called when capture start.
     */
    fun onStarted()

    /**
     * Called when capture completed.
     */
    fun onCompleted(byteArray: ByteArray)

    /**
     * Called when capture failed.
     */
    fun onFailed(cause: Throwable)
}
