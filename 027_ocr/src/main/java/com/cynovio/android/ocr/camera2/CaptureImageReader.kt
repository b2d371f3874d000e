/*
 * Captures one still JPEG frame from a Camera2 session and hands its bytes, or an error, to a
 * CaptureListener. openImageReader must run before surface is first read and before captureImage.
 * captureImage drains stale images, starts a collector that moves each newly available image into
 * a bounded channel, issues a still-capture request, then, on completion, picks the channel image
 * whose timestamp equals the result's sensor timestamp. Camera callbacks run on a dedicated
 * handler thread and coroutines on Dispatchers.Default. release cancels both coroutines, closes
 * the reader and quits the thread.
 */
package com.cynovio.android.ocr.camera2

import android.graphics.ImageFormat
import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CameraDevice
import android.hardware.camera2.CaptureFailure
import android.hardware.camera2.CaptureRequest
import android.hardware.camera2.CaptureResult
import android.hardware.camera2.TotalCaptureResult
import android.media.Image
import android.media.ImageReader
import android.os.Handler
import android.os.HandlerThread

import com.cynovio.android.ocr.CaptureListener
import com.cynovio.android.ocr.Logger
import com.cynovio.android.ocr.Size

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.cancel
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.channels.Channel

internal class CaptureImageReader(private val pictureSize: Size) {
    private val scope = CoroutineScope(Dispatchers.Default)
    /**
     * The thread is started once per instance and quit only in release.
     */
    private val handler =
        Handler(HandlerThread("CaptureCallback").apply { start() }.looper)

    private var imageReader: ImageReader? = null
    /**
     * lazy caches the first surface it returns; a read before openImageReader throws and is
     * retried on the next access.
     */
    val surface by lazy {
        imageReader?.surface ?: throw IllegalStateException("Image reader is not opened.")
    }

    @Synchronized
    fun openImageReader() {
        // MAX_IMAGES caps how many images may be acquired and not yet closed at once, which is why
        // every path below closes images it does not deliver.
        imageReader = ImageReader.newInstance(
            pictureSize.width,
            pictureSize.height,
            IMAGE_FORMAT,
            MAX_IMAGES
        )
    }

    @Synchronized
    fun release() {
        // Cancelling the scope stops the collector and any coroutine still waiting for a matching
        // image.
        scope.cancel()

        imageReader?.apply {
            close()
            imageReader = null
        }

        handler.removeCallbacksAndMessages(null)
        handler.looper.quitSafely()
    }

    fun captureImage(session: CameraCaptureSession, listener: CaptureListener) {
        imageReader ?: return listener.onFailed(
            IllegalStateException(
                "Capture image reader is not initialized."
            )
        )

        // Removes the image remaining in the image reader.
        var image = imageReader!!.acquireNextImage()
        // acquireNextImage returns null once no queued image is left, ending the drain.
        while (image != null) {
            image.close()
            image = imageReader!!.acquireNextImage()
        }

        // Capacity matches MAX_IMAGES, so the collector suspends on send once four images wait
        // unread.
        val channel = Channel<Image>(MAX_IMAGES)
        // Runs until the matching image is found, the capture fails or the scope is cancelled.
        val job = scope.launch {
            Camera2Helper.getAvailableImageFlow(imageReader!!, handler).collect { imageReader ->
                imageReader.acquireNextImage()?.let { channel.send(it) }
            }
        }

        // Request the capture.
        val builder = session.device.createCaptureRequest(
            CameraDevice.TEMPLATE_STILL_CAPTURE
        ).apply {
            addTarget(imageReader!!.surface)
        }

        session.capture(
            builder.build(),
            object : CameraCaptureSession.CaptureCallback() {
                override fun onCaptureStarted(
                    session: CameraCaptureSession,
                    request: CaptureRequest,
                    timestamp: Long,
                    frameNumber: Long
                ) {
                    listener.onStarted()
                }

                override fun onCaptureCompleted(
                    session: CameraCaptureSession,
                    request: CaptureRequest,
                    result: TotalCaptureResult
                ) {
                    // If the channel holds images stamped t1 and t2 and this value is t2, t1 is
                    // closed and t2 is returned; with no match the wait ends at TIMEOUT.
                    val timestamp = result.get(CaptureResult.SENSOR_TIMESTAMP)
                    scope.launch {
                        // Get a captured image.
                        val imageCapture = runCatching {
                            withTimeout(TIMEOUT) {
                                while (true) {
                                    // Checked only between receives, so a cancelled collector is
                                    // noticed only after the next image arrives or the timeout
                                    // fires.
                                    if (job.isCancelled) {
                                        throw java.lang.IllegalStateException(
                                            "Failed to acquire image."
                                        )
                                    }

                                    // Suspends until the collector sends; a timeout surfaces as an
                                    // exception captured by runCatching rather than thrown.
                                    val captureImage = channel.receive()
                                    if (captureImage.timestamp == timestamp) {
                                        job.cancel()
                                        return@withTimeout captureImage
                                    } else {
                                        // Close the images we do not need and find the image we
                                        // desired.
                                        captureImage.close()
                                    }
                                }
                            }
                        }

                        // Stop the collector, found or not, also after release.
                        withContext(NonCancellable) { job.cancelAndJoin() }

                        // Clear the image channel.
                        while (channel.isEmpty.not()) {
                            // Closing leftovers frees their slots in the reader for the next
                            // capture.
                            channel.receive().close()
                        }

                        try {
                            (imageCapture.getOrThrow() as Image).use {
                                listener.onCompleted(with(Camera2Helper) { it.jpegImageToByteArray() })
                            }
                        } catch (e: Exception) {
                            Logger.e(TAG, "Failed to acquire image.", e)
                            // Wrapping keeps the original failure as the cause seen by the
                            // listener.
                            listener.onFailed(RuntimeException(e))
                        }
                    }
                }

                override fun onCaptureFailed(
                    session: CameraCaptureSession,
                    request: CaptureRequest,
                    failure: CaptureFailure
                ) {
                    Logger.e(TAG, "Failed to capture image.")
                    // Stops the collector so it no longer feeds the channel.
                    job.cancel()
                    listener.onFailed(IllegalStateException("Capture failed."))
                }
            },
            handler
        )
    }

    companion object {
        private const val TAG = "CaptureImageReader"

        private const val MAX_IMAGES = 4
        private const val IMAGE_FORMAT = ImageFormat.JPEG
        /**
         * Milliseconds passed to withTimeout, bounding the wait for the matching image.
         */
        private const val TIMEOUT = 5000L
    }
}
