package com.cynovio.android.ocr.camera2

import android.annotation.SuppressLint
import android.content.Context
import android.hardware.camera2.CameraAccessException
import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CameraDevice
import android.hardware.camera2.CaptureRequest
import android.hardware.camera2.TotalCaptureResult
import android.os.Handler
import android.os.HandlerThread
import android.view.SurfaceHolder

import com.cynovio.android.ocr.CameraSource
import com.cynovio.android.ocr.CaptureListener
import com.cynovio.android.ocr.LensFacing
import com.cynovio.android.ocr.Logger
import com.cynovio.android.ocr.PreviewFrameProcessor
import com.cynovio.android.ocr.Range
import com.cynovio.android.ocr.Size

import java.io.IOException

import kotlinx.coroutines.runBlocking

/**
 * Camera2 camera source: a repeating preview request feeds the preview surface and the
 * [PreviewFrameImageReader], whose YUV frames go to the frame processor; still pictures go through
 * the [CaptureImageReader]. Each start opens the camera and new readers; stop closes them.
 */
class Camera2SourceImpl(
    context: Context,
    private val pictureSize: Size,
    private val previewSize: Size,
    private val previewFpsRange: Range?,
    private val lensFacing: LensFacing
) : CameraSource {
    private val context: Context = context.applicationContext

    private var cameraThread: HandlerThread? = null
    private var handler: Handler? = null
    private var camera: CameraDevice? = null
    private var session: CameraCaptureSession? = null
    private var previewRequest: CaptureRequest.Builder? = null
    private var previewReader: PreviewFrameImageReader? = null
    private var captureReader: CaptureImageReader? = null

    private var frameProcessor: PreviewFrameProcessor? = null
    private var torchModeEnabled = false
    private var rotationDegree = 0

    /** Tells the preview reader whether the auto focus is still moving. */
    private val focusCallback = object : CameraCaptureSession.CaptureCallback() {
        override fun onCaptureCompleted(
            session: CameraCaptureSession,
            request: CaptureRequest,
            result: TotalCaptureResult
        ) {
            previewReader?.autoFocus = Camera2Helper.getAutoFocusState(result)
        }
    }

    @Synchronized
    @SuppressLint("MissingPermission")
    @Throws(IOException::class)
    override fun start(surfaceHolder: SurfaceHolder) {
        if (camera != null) {
            return
        }

        val thread = HandlerThread("Camera2Source").apply { start() }
        val cameraHandler = Handler(thread.looper)
        cameraThread = thread
        handler = cameraHandler

        try {
            val cameraManager = Camera2Helper.getCameraManager(context)
            val cameraId = Camera2Helper.getAvailableCameraId(cameraManager, lensFacing)
            rotationDegree = Camera2Helper.getRotationDegree(
                context, cameraManager.getCameraCharacteristics(cameraId)
            )

            val preview = PreviewFrameImageReader(previewSize)
            preview.start(rotationDegree, frameProcessor)
            previewReader = preview
            val capture = CaptureImageReader(pictureSize)
            capture.openImageReader()
            captureReader = capture

            runBlocking {
                val device = Camera2Helper.openCamera(cameraManager, cameraId, cameraHandler)
                camera = device
                val captureSession = Camera2Helper.createCaptureSession(
                    device, listOf(surfaceHolder.surface, preview.surface, capture.surface), cameraHandler
                )
                session = captureSession

                val request = device.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW).apply {
                    addTarget(surfaceHolder.surface)
                    addTarget(preview.surface)
                    Camera2Helper.enableAutoFocus(this)
                    previewFpsRange?.let {
                        Camera2Helper.setFpsFrame(this, android.util.Range(it.lower, it.upper))
                    }
                    Camera2Helper.setTorchMode(this, torchModeEnabled)
                }
                previewRequest = request
                captureSession.setRepeatingRequest(request.build(), focusCallback, cameraHandler)
            }
        } catch (e: CameraAccessException) {
            Logger.e(TAG, "Failed to start camera.", e)
            stop()
            throw IOException(e)
        }
    }

    @Synchronized
    override fun stop() {
        session?.close()
        session = null
        previewRequest = null
        camera?.close()
        camera = null

        // The preview reader stops the frame processor it was given; start hands it on again.
        previewReader?.release()
        previewReader = null
        captureReader?.release()
        captureReader = null

        cameraThread?.quitSafely()
        cameraThread = null
        handler = null
    }

    override fun release() {
        stop()
        frameProcessor?.stop()
        frameProcessor = null
    }

    @Synchronized
    override fun setPreviewFrameProcessor(processor: PreviewFrameProcessor?) {
        val reader = previewReader
        if (reader != null) {
            reader.setFrameProcessor(processor)
        } else {
            frameProcessor?.stop()
        }
        frameProcessor = processor
    }

    /** Does nothing when the camera is not started. */
    @Synchronized
    override fun takeJpegPicture(listener: CaptureListener) {
        val captureSession = session ?: return
        captureReader?.captureImage(captureSession, listener)
    }

    @Synchronized
    override fun setTorchModeEnabled(enabled: Boolean) {
        torchModeEnabled = enabled

        val request = previewRequest ?: return
        Camera2Helper.setTorchMode(request, enabled)
        try {
            session?.setRepeatingRequest(request.build(), focusCallback, handler)
        } catch (e: CameraAccessException) {
            Logger.e(TAG, "Failed to set torch mode.", e)
        }
    }

    override fun getPreviewSize(): Size = previewSize

    override fun getLensFacing(): LensFacing = lensFacing

    override fun getRotationDegree(): Int = rotationDegree

    companion object {
        private const val TAG = "Camera2Source"
    }
}
