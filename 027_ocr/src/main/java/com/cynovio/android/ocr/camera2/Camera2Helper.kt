/*
 * Wraps Android camera2 calls in a stateless helper that finds a backward-compatible camera for
 * the requested LensFacing, checks whether the camera can be used, and turns the callback-based
 * open and session APIs into suspend functions. The object holds no fields, so the only state is
 * the platform objects callers pass in and keep owning. The order of calls follows the parameter
 * types: a camera id from getAvailableCameraId feeds openCamera, and the resulting CameraDevice
 * feeds createCaptureSession. The torch, fps and autofocus helpers only edit a
 * CaptureRequest.Builder the caller later submits. Other members compute image rotation, read the
 * autofocus state, expose ImageReader notifications as a Flow, and copy JPEG bytes out of an
 * Image.
 */
package com.cynovio.android.ocr.camera2

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.ImageFormat
import android.hardware.camera2.CameraAccessException
import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraDevice
import android.hardware.camera2.CameraManager
import android.hardware.camera2.CaptureRequest
import android.hardware.camera2.CaptureResult
import android.media.Image
import android.media.ImageReader
import android.os.Build
import android.os.Handler
import android.text.TextUtils
import android.util.Range
import android.view.Surface

import androidx.annotation.RequiresPermission
import androidx.core.content.ContextCompat

import com.cynovio.android.ocr.CameraUnavailableError
import com.cynovio.android.ocr.CameraUnavailableException
import com.cynovio.android.ocr.LensFacing
import com.cynovio.android.ocr.utils.SystemService

import java.io.IOException

import kotlin.coroutines.resumeWithException

import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.suspendCancellableCoroutine

object Camera2Helper {
    /** Check the availability of the camera hardware. */
    @JvmStatic
    @SuppressLint("UnsupportedChromeOsCameraSystemFeature")
    fun checkCameraHardware(context: Context): Boolean {
        // FEATURE_CAMERA refers to a camera facing away from the screen, so a device with only a
        // front camera fails this check.
        return context.packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA)
    }

    /** Get the CameraManager instance. */
    @JvmStatic
    fun getCameraManager(context: Context): CameraManager {
        // Going through the application context means the returned manager holds no reference to
        // the caller's Activity.
        return context.applicationContext
            .getSystemService(Context.CAMERA_SERVICE) as CameraManager
    }

    /** Get an available camera id. */
    @JvmStatic
    @Throws(CameraAccessException::class)
    fun getAvailableCameraId(cameraManager: CameraManager, lensFacing: LensFacing): String {
        // Camera ids are scanned in platform order and the first one passing both checks is
        // returned, so with two matching back cameras the earlier id wins.
        val cameraIdList = cameraManager.cameraIdList
        for (cameraId in cameraIdList) {
            val characteristics = cameraManager.getCameraCharacteristics(cameraId)

            // Only backward-compatible cameras are used.
            val capabilities =
                characteristics.get(CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES)
            // A missing capabilities array is treated like one without the flag, so that camera is
            // skipped instead of causing a failure.
            if (capabilities == null || !capabilities.contains(
                    CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES_BACKWARD_COMPATIBLE
                )
            ) {
                continue
            }

            // If there are no available cameras, it throws a CameraAccessException.
            val lensFacingValue = characteristics.get(CameraCharacteristics.LENS_FACING)
            // A null or external LENS_FACING value never equals the mapped FRONT or BACK constant,
            // so such cameras are never selected.
            if (lensFacingValue == toPlatformLensFacing(lensFacing)) {
                return cameraId
            }
        }
        // This is reached when no id matched, including when the id list is empty.
        throw CameraAccessException(CameraAccessException.CAMERA_ERROR, "No camera available.")
    }

    /** Check the availability of a camera ID. */
    @JvmStatic
    fun checkCameraIdAvailability(context: Context, lensFacing: LensFacing): Boolean {
        // Every CameraAccessException from the lookup, including the no-match case above, becomes
        // false, and an empty id string is also rejected.
        return try {
            !TextUtils.isEmpty(getAvailableCameraId(getCameraManager(context), lensFacing))
        } catch (e: CameraAccessException) {
            false
        }
    }

    /** Check the availability of the camera permission. */
    @JvmStatic
    fun checkCameraPermission(context: Context): Boolean {
        return ContextCompat.checkSelfPermission(
            context,
            Manifest.permission.CAMERA
        ) == PackageManager.PERMISSION_GRANTED
    }

    /** Check the availability of the camera. */
    @JvmStatic
    @Throws(CameraUnavailableException::class)
    fun checkAvailability(context: Context, lensFacing: LensFacing) {
        // The checks run in a fixed order and the first one that fails decides which error is
        // thrown, so a device with no matching camera reports CAMERA_ID_NOT_AVAILABLE even if
        // permission is also missing.
        val applicationContext = context.applicationContext
        if (!checkCameraHardware(applicationContext)) {
            throw CameraUnavailableException(CameraUnavailableError.HARDWARE_NOT_SUPPORTED)
        }
        if (!checkCameraIdAvailability(context, lensFacing)) {
            throw CameraUnavailableException(CameraUnavailableError.CAMERA_ID_NOT_AVAILABLE)
        }
        if (!checkCameraPermission(applicationContext)) {
            throw CameraUnavailableException(CameraUnavailableError.CAMERA_PERMISSION_DENIED)
        }
    }

    /** check the camera supports Camera2 APIs */
    @Throws(IOException::class)
    @JvmStatic
    fun isSupportCamera2(context: Context, lensFacing: LensFacing): Boolean {
        val cameraManager = getCameraManager(context)

        // Lookup failures are rethrown as IOException wrapping the original, so callers handle one
        // checked exception type.
        val cameraId = try {
            getAvailableCameraId(cameraManager, lensFacing)
        } catch (e: CameraAccessException) {
            throw IOException(e)
        }

        val characteristics = try {
            cameraManager.getCameraCharacteristics(cameraId)
        } catch (e: CameraAccessException) {
            throw IOException(e)
        }

        // A null level matches none of the constants and yields false, as do LEGACY and EXTERNAL
        // levels.
        val deviceLevel = characteristics.get(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL)
        // LEVEL_3 is accepted only from Android N, the release that added that constant; before
        // that only FULL and LIMITED qualify.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (deviceLevel == CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_FULL) {
                return true
            }
            if (deviceLevel == CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LIMITED) {
                return true
            }
            if (deviceLevel == CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_3) {
                return true
            }
        } else {
            if (deviceLevel == CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_FULL) {
                return true
            }
            if (deviceLevel == CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LIMITED) {
                return true
            }
        }
        return false
    }

    private fun toPlatformLensFacing(lensFacing: LensFacing): Int {
        // Every value other than FRONT maps to the back-facing constant.
        return if (lensFacing == LensFacing.FRONT) {
            CameraCharacteristics.LENS_FACING_FRONT
        } else {
            CameraCharacteristics.LENS_FACING_BACK
        }
    }

    /**
     * Opens the camera specified by cameraId.
     *
     * @param cameraManager The application's [CameraManager].
     * @param cameraId The camera identifier to open.
     * @param backgroundHandler A [Handler] for running tasks in the background.
     */
    @RequiresPermission(Manifest.permission.CAMERA)
    internal suspend fun openCamera(
        cameraManager: CameraManager, cameraId: String, backgroundHandler: Handler
    ): CameraDevice = suspendCancellableCoroutine { cont ->
        cameraManager.openCamera(
            cameraId,
            object : CameraDevice.StateCallback() {
                override fun onOpened(camera: CameraDevice) {
                    // The cancellation handler closes the device if the coroutine was cancelled
                    // before this result could be delivered, so an opened camera is not left open.
                    cont.resume(camera) { _, device, _ -> device.close() }
                }

                // The camera is closed in every case, and isActive is false once the coroutine has
                // resumed or been cancelled, so a disconnect after a successful open only closes
                // the device.
                override fun onDisconnected(camera: CameraDevice) {
                    camera.close()
                    if (!cont.isActive) return
                    cont.resumeWithException(CameraAccessException(CameraAccessException.CAMERA_DISCONNECTED))
                }

                override fun onError(camera: CameraDevice, error: Int) {
                    camera.close()
                    if (!cont.isActive) return
                    cont.resumeWithException(CameraAccessException(error))
                }
            },
            backgroundHandler
        )
    }

    /**
     * Creates a [CameraCaptureSession] and returns the configured session (as the result of the
     * suspend coroutine)
     */
    internal suspend fun createCaptureSession(
        cameraDevice: CameraDevice,
        surfaces: List<Surface>,
        backgroundHandler: Handler
    ): CameraCaptureSession = suspendCancellableCoroutine { cont ->
        cameraDevice.createCaptureSession(
            surfaces, object : CameraCaptureSession.StateCallback() {
                // This follows the same pattern as openCamera: a session configured after the
                // caller cancelled is closed.
                override fun onConfigured(session: CameraCaptureSession) =
                    cont.resume(session) { _, configured, _ -> configured.close() }

                // The failed session is closed before the caller receives the failure as a thrown
                // CameraAccessException.
                override fun onConfigureFailed(session: CameraCaptureSession) {
                    session.close()
                    cont.resumeWithException(
                        CameraAccessException(
                            CameraAccessException.CAMERA_ERROR,
                            "Failed to create capture session."
                        )
                    )
                }
            },
            backgroundHandler
        )
    }

    /** Set the torch mode state to request */
    fun setTorchMode(request: CaptureRequest.Builder, enabled: Boolean) {
        // Only the builder changes, and the flash setting takes effect once a request built from
        // it reaches a session; camera2 applies FLASH_MODE only while CONTROL_AE_MODE is ON or
        // OFF.
        request.set(
            CaptureRequest.FLASH_MODE,
            if (enabled) CaptureRequest.FLASH_MODE_TORCH else CaptureRequest.FLASH_MODE_OFF
        )
    }

    /** Set the fps range to request */
    fun setFpsFrame(request: CaptureRequest.Builder, fpsRange: Range<Int>) {
        // The range is in frames per second, so Range(15, 30) lets auto-exposure vary the rate
        // between 15 and 30; camera2 expects a range listed in
        // CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES.
        request.set(CaptureRequest.CONTROL_AE_TARGET_FPS_RANGE, fpsRange)
    }

    /** Enabled the af to request */
    fun enableAutoFocus(request: CaptureRequest.Builder) {
        // Auto focus should be continuous for camera preview
        request.set(
            CaptureRequest.CONTROL_AF_MODE,
            CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE
        )
    }

    /**
     * Combines the current display rotation with the sensor's mounting orientation to give the
     * rotation, in degrees, of images from this camera.
     */
    fun getRotationDegree(
        context: Context,
        characteristics: CameraCharacteristics
    ): Int {
        val rotation = SystemService.getDisplayRotation(context)
        // Any rotation value not listed is treated as 0 degrees.
        val rotationDegrees = when (rotation) {
            Surface.ROTATION_0 -> 0
            Surface.ROTATION_90 -> 90
            Surface.ROTATION_180 -> 180
            Surface.ROTATION_270 -> 270
            else -> 0
        }

        // Both keys use !!, so characteristics lacking either one throw NullPointerException.
        val lensFacing = characteristics.get(CameraCharacteristics.LENS_FACING)!!
        val cameraRotation =
            characteristics.get(CameraCharacteristics.SENSOR_ORIENTATION)!!

        // With sensor 90 and display 90, a back camera gives (90 - 90 + 360) % 360 = 0 and a front
        // camera gives (90 + 90) % 360 = 180. The +360 keeps the back-camera result non-negative:
        // sensor 90 and display 270 gives 180.
        return if (lensFacing == CameraCharacteristics.LENS_FACING_FRONT) {
            (cameraRotation + rotationDegrees) % 360
        } else {
            (cameraRotation - rotationDegrees + 360) % 360
        }
    }

    fun getAutoFocusState(result: CaptureResult): Boolean {
        // Returns false only when the passive auto-focus has converged,
        // otherwise returns true.
        val afState = result.get(CaptureResult.CONTROL_AF_STATE)
        // A result without an AF state is treated as not converged.
        return if (null == afState) {
            true
        } else {
            // Only PASSIVE_FOCUSED gives false; states such as FOCUSED_LOCKED or PASSIVE_UNFOCUSED
            // give true.
            CaptureResult.CONTROL_AF_STATE_PASSIVE_FOCUSED != afState
        }
    }

    // available images
    internal fun getAvailableImageFlow(
        imageReader: ImageReader,
        backgroundHandler: Handler
    ): Flow<ImageReader> {
        // The listener runs on the given handler's thread, and awaitClose removes it when
        // collection stops, so the reader no longer sends to a closed channel.
        return callbackFlow {
            // The flow emits the reader, not an image, so collectors must acquire and close images
            // themselves. The result of trySend is ignored, so a notification is dropped when the
            // channel buffer is full.
            val imageReaderListener = ImageReader.OnImageAvailableListener { trySend(it) }
            imageReader.setOnImageAvailableListener(imageReaderListener, backgroundHandler)
            awaitClose { imageReader.setOnImageAvailableListener(null, null) }
        }
    }

    /** only for jpeg image */
    internal fun Image.jpegImageToByteArray(): ByteArray {
        // The format is checked before the planes are read, and any non-JPEG image throws
        // IllegalStateException.
        if (this.format != ImageFormat.JPEG) {
            throw IllegalStateException("This image is not JPEG format.")
        }

        val planes = planes
        // A JPEG image stores its compressed bytes in a single plane, so only plane 0 is read.
        val buffer = planes?.get(0)?.buffer

        if (planes == null || buffer == null) {
            throw IllegalStateException("Planes or buffer is null.")
        }

        // Rewinding sets the position to 0 so the whole buffer is copied even if it was read
        // before, and the array is sized by the buffer's capacity.
        buffer.rewind()
        val data = ByteArray(buffer.capacity())
        buffer.get(data)
        return data
    }
}
