package com.cynovio.android.ocr.camera;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.view.Surface;

import androidx.annotation.NonNull;

import com.cynovio.android.ocr.LensFacing;
import com.cynovio.android.ocr.utils.SystemService;

import java.io.IOException;
import java.util.List;

/**
 * Camera 1 thin wrapper.
 */
public class CameraHelper {

    /**
     * Whether the device has a camera.
     *
     * @param context application context
     * @return true if the device has a camera, false otherwise.
     */
    @SuppressLint("UnsupportedChromeOsCameraSystemFeature")
    public static boolean checkCameraHardware(@NonNull Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
    }

    /**
     * Gets camera id by lens orientation.
     *
     * @param facing rear camera or front camera
     * @return camera id by lens facing
     */
    public static int getIdForRequestedCamera(@NonNull LensFacing facing) {
        // Reused across iterations; getCameraInfo overwrites it in place.
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, cameraInfo);
            if (cameraInfo.facing == toCameraFacing(facing)) {
                // First match wins. A result of -1 means no camera has this facing, and openCamera
                // turns that into an IOException.
                return i;
            }
        }
        return -1;
    }

    @NonNull
    public static Camera openCamera(int cameraId) throws IOException {
        if (cameraId != -1) {
            try {
                return Camera.open(cameraId);
            } catch (Exception e) {
                throw new IOException("Camera is not available (in use or does not exist): "
                        + e.getLocalizedMessage(), e);
            }
        }
        throw new IOException("Could not found requested camera.");
    }

    /**
     * Turns camera torch mode(flash mode = FLASH_MODE_TORCH) on or off.
     *
     * @param camera  target camera
     * @param enabled true for turn on, false for turn off
     */
    public static void setTorchMode(@NonNull Camera camera, boolean enabled) {
        // Reads, changes and writes back the whole parameter set; setParameters throws
        // RuntimeException if the device rejects a value.
        Camera.Parameters parameters = camera.getParameters();
        if (enabled) {
            parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
        } else {
            parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
        }
        camera.setParameters(parameters);
    }

    /**
     * Turns camera torch mode(flash mode = FLASH_MODE_TORCH) on or off.
     * <p>
     * Required {@link Camera#setParameters} after calling this method.
     *
     * @param parameters camera parameters
     * @param enabled    true for turn on, false for turn off
     */
    public static void setTorchMode(@NonNull Camera.Parameters parameters, boolean enabled) {
        // Only modifies the given object; nothing reaches the camera until setParameters is called
        // with it.
        if (enabled) {
            parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
        } else {
            parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
        }
    }

    @NonNull
    static Camera.CameraInfo getCameraInfo(int cameraId) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        return info;
    }

    /**
     * Returns the camera display orientation (Angle of rotation in degrees).
     *
     * @param context    context
     * @param cameraInfo selected camera info
     * @return display orientation
     */
    static int getDisplayOrientation(@NonNull Context context, @NonNull Camera.CameraInfo cameraInfo) {
        int rotation = SystemService.getDisplayRotation(context);
        int degrees = 0;
        // A rotation value not listed here leaves degrees at 0.
        switch (rotation) {
            case Surface.ROTATION_0:
                degrees = 0;
                break;
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
        }
        int result;
        if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // Front cameras add the display rotation. For example, sensor 270 with display 90
            // gives 0.
            result = (cameraInfo.orientation + degrees) % 360;
        } else {  // back-facing
            // Adding 360 keeps the operand non-negative, because Java % keeps the sign. For
            // example, sensor 90 with display 270 gives 180.
            result = (cameraInfo.orientation - degrees + 360) % 360;
        }

        return result;
    }

    /**
     * Returns the mirrored display rotation.
     *
     * @param cameraInfo      selected camera info
     * @param displayRotation non mirrored display rotation
     * @return mirrored display rotation if use front camera, or non mirrored display rotation if use rear camera
     */
    static int mirrorIfFront(@NonNull Camera.CameraInfo cameraInfo, int displayRotation) {
        if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // compensate the mirror
            displayRotation = (360 - displayRotation) % 360;
        }
        return displayRotation;
    }

    /**
     * Returns supported preview size list.
     *
     * @param camera camera
     * @return supported preview size list
     */
    @NonNull
    static List<Camera.Size> supportedPreviewSizes(@NonNull Camera camera) {
        return camera.getParameters().getSupportedPreviewSizes();
    }

    /**
     * Returns supported picture size list.
     *
     * @param camera camera
     * @return supported picture size list
     */
    @NonNull
    static List<Camera.Size> supportedPictureSizes(@NonNull Camera camera) {
        return camera.getParameters().getSupportedPictureSizes();
    }

    /**
     * Every value other than FRONT maps to the back camera.
     */
    private static int toCameraFacing(@NonNull LensFacing lensFacing) {
        if (lensFacing == LensFacing.FRONT) {
            return Camera.CameraInfo.CAMERA_FACING_FRONT;
        }
        return Camera.CameraInfo.CAMERA_FACING_BACK;
    }
}
