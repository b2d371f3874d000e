package com.cynovio.android.ocr

import android.view.SurfaceHolder

import java.io.IOException

/**
 * Camera source interface
 */
interface CameraSource {
    /**
     * Starting a camera source.
     *
     * @throws IOException exception that occurs when camera source starts.
     */
    @Throws(IOException::class)
    fun start(surfaceHolder: SurfaceHolder)

    /**
     * Stopping the camera source.
     */
    fun stop()

    /**
     * Releasing a camera source.
     */
    fun release()

    /**
     * The preview frames processor can be configured to receive preview frames.
     */
    fun setPreviewFrameProcessor(processor: PreviewFrameProcessor?)

    /**
     * Take a picture with camera. The captured picture is encoded as JPEG.
     */
    fun takeJpegPicture(listener: CaptureListener)

    /**
     * Set the torch mode state
     */
    fun setTorchModeEnabled(enabled: Boolean)

    /**
     * Get preview size
     */
    fun getPreviewSize(): Size

    /**
     * Get the camera facing.
     */
    fun getLensFacing(): LensFacing

    /**
     * Get the rotation degree of image
     */
    fun getRotationDegree(): Int
}
