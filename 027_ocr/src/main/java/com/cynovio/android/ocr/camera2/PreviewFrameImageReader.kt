package com.cynovio.android.ocr.camera2

import android.graphics.ImageFormat
import android.media.Image
import android.media.ImageReader
import android.os.Handler
import android.os.HandlerThread
import android.view.Surface

import com.cynovio.android.ocr.CameraAutoFocus
import com.cynovio.android.ocr.FrameMetaData
import com.cynovio.android.ocr.Logger
import com.cynovio.android.ocr.PreviewFrameProcessor
import com.cynovio.android.ocr.Size
import com.cynovio.android.ocr.image.YuvPlanes

import java.nio.ByteBuffer

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.conflate
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch

/**
 * Reads Camera2 preview frames using [ImageReader].
 *
 * @property previewSize Preview image size
 */
internal class PreviewFrameImageReader(private val previewSize: Size) {

    private val scope = CoroutineScope(Dispatchers.Default)

    /** Handlers for handling image data callbacks.*/
    private val handler: Handler = Handler(HandlerThread("PreviewFrameCallback").apply { start() }.looper)

    /** Reads the output image. */
    private var imageReader: ImageReader? = null

    /** The [Surface] that provides the input. Throws if reader is not opened. */
    val surface: Surface by lazy {
        // Read only after start. A throw here is not cached by lazy, so a later read tries again.
        imageReader?.surface ?: error("Image reader is not opened.")
    }

    /** Image rotation angle. */
    private var rotationDegree: Int = 0

    /** Whether to use autofocus. */
    var autoFocus: Boolean = false

    /** Processor for the preview frames. */
    private var frameProcessor: PreviewFrameProcessor? = null

    /**
     * Camera Callback function.
     *
     * @param data data of image
     */
    private fun processFrame(data: ByteArray) {
        // Processor errors are only logged, so one bad frame does not end frame collection.
        try {
            val frameMetaData = FrameMetaData(previewSize.width, previewSize.height, rotationDegree)
            val cameraAutoFocus = CameraAutoFocus(autoFocus)
            frameProcessor?.process(ByteBuffer.wrap(data), frameMetaData, cameraAutoFocus)
        } catch (e: Exception) {
            Logger.e(TAG, "Exception thrown from processor.", e)
        }
    }

    /**
     * Camera Callback function.
     *
     * @param yuvPlanes [YuvPlanes] object
     */
    private fun processFrame(yuvPlanes: YuvPlanes) {
        try {
            val frameMetaData = FrameMetaData(previewSize.width, previewSize.height, rotationDegree)
            val cameraAutoFocus = CameraAutoFocus(autoFocus)
            frameProcessor?.process(yuvPlanes, frameMetaData, cameraAutoFocus)
        } catch (e: Exception) {
            Logger.e(TAG, "Exception thrown from processor.", e)
        }
    }

    /**
     * Opens the image reader and starts processing the preview frames.
     *
     * @param rotationDegree    Image rotation angle
     * @param previewFrameProcessor The Processor that processes the preview frame
     */
    @Synchronized
    fun start(rotationDegree: Int, previewFrameProcessor: PreviewFrameProcessor?) {
        // Repeated calls are ignored while a reader is open.
        if (imageReader != null) {
            return
        }

        this.rotationDegree = rotationDegree
        frameProcessor = previewFrameProcessor

        imageReader = ImageReader.newInstance(previewSize.width, previewSize.height, IMAGE_FORMAT, MAX_IMAGES).also { reader ->
            scope.launch {
                // acquireLatestImage drops older queued images. Frames of the wrong format or
                // plane count are closed right away. The rest are copied to YuvPlanes and closed
                // by use, and conflate keeps only the newest one while the processor is busy.
                Camera2Helper.getAvailableImageFlow(reader, handler)
                    .map { it.acquireLatestImage() }
                    .filterNotNull()
                    .filter { image ->
                        val valid = image.format == IMAGE_FORMAT && image.planes.size == PLANE_COUNT
                        // Images that cannot be converted are released right away.
                        if (!valid) {
                            image.close()
                        }
                        valid
                    }
                    .map { it.use(Image::yuvPlanes) }
                    .conflate()
                    .collect { processFrame(it) }
            }
        }
    }

    /**
     * Stops processing and releases the image reader.
     */
    @Synchronized
    fun release() {
        // Collection is cancelled first so new frames stop reaching the processor that is stopped
        // next. Once cancelled, the scope never launches again, so start after release collects
        // nothing.
        scope.cancel()
        frameProcessor?.stop()
        frameProcessor = null
        imageReader?.close()
        imageReader = null

        handler.removeCallbacksAndMessages(null)
        // quitSafely lets messages already due finish before the callback thread ends.
        handler.looper.quitSafely()
    }

    /**
     * Sets a [PreviewFrameProcessor] that handles the preview frame.
     *
     * @param processor [PreviewFrameProcessor] object
     */
    fun setFrameProcessor(processor: PreviewFrameProcessor?) {
        // The previous processor is always stopped, even when the new one is null.
        frameProcessor?.stop()
        frameProcessor = processor
    }

    companion object {
        private const val TAG: String = "PreviewFrameImageReader"

        /**
         * Most images the reader holds at once.
         */
        private const val MAX_IMAGES = 4

        private const val IMAGE_FORMAT = ImageFormat.YUV_420_888

        /**
         * YUV_420_888 carries separate Y, U and V planes.
         */
        private const val PLANE_COUNT = 3
    }
}
