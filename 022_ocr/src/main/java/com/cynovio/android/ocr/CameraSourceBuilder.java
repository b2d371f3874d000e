/*
 * Builds the camera source for the back lens, using the Camera2 implementation when the device
 * supports it for that lens and the legacy Camera implementation otherwise. Before building, it
 * looks up picture size, preview size and preview fps range against fixed 1920x1080 and 30 fps
 * targets. It stores them in fields, so later calls on the same builder reuse them without
 * querying the camera again. Both paths share these fields, so whichever path runs first fills
 * them for the other.
 */
package com.cynovio.android.ocr;

import android.content.Context;
import android.hardware.Camera;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.view.Display;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.ocr.camera.CameraHelper;
import com.cynovio.android.ocr.camera.CameraPreviewFpsRangeSelector;
import com.cynovio.android.ocr.camera.CameraSizeSelector;
import com.cynovio.android.ocr.camera.CameraSourceImpl;
import com.cynovio.android.ocr.camera2.Camera2Helper;
import com.cynovio.android.ocr.camera2.Camera2PreviewFpsRangeSelector;
import com.cynovio.android.ocr.camera2.Camera2SizeSelector;
import com.cynovio.android.ocr.camera2.Camera2SourceImpl;

import java.io.IOException;

class CameraSourceBuilder {
    @NonNull
    private static final LensFacing LENS_FACING = LensFacing.BACK;

    /**
     * Targets handed to the size selectors, and the sizes those selectors return are what the
     * source is built with.
     */
    private static final int PICTURE_WIDTH = 1920;
    private static final int PICTURE_HEIGHT = 1080;
    private static final int PREVIEW_WIDTH = 1920;
    private static final int PREVIEW_HEIGHT = 1080;
    /**
     * 30 frames per second scaled by 1000, giving 30000; both fps selectors receive this same
     * value.
     */
    private static final int TARGET_FPS_RANGE = 30 * 1000; // 30fps

    /**
     * Cached selections stay null until first looked up, and a value a selector leaves null makes
     * the next call query the camera again.
     */
    @Nullable
    private Size pictureSize;
    @Nullable
    private Size previewSize;
    @Nullable
    private Range previewFpsRange;

    @NonNull
    private CameraSource createLegacyCameraSource(@NonNull Context context) throws IOException {
        // The camera is queried only when some value is missing, and with all three cached it is
        // not opened at all.
        if (pictureSize == null || previewSize == null || previewFpsRange == null) {
            Camera camera = null;
            try {
                // The camera is opened only to read its parameters and is released in the finally
                // block, even when a selector throws, so it is not left open when the source is
                // created.
                camera = CameraHelper.openCamera(CameraHelper.getIdForRequestedCamera(LENS_FACING));
                Camera.Parameters parameters = camera.getParameters();

                // Each value is filled only if still null, so values cached earlier, possibly by
                // the Camera2 path, are kept.
                if (pictureSize == null) {
                    pictureSize = CameraSizeSelector.getBestPictureSize(parameters, new Size(PICTURE_WIDTH, PICTURE_HEIGHT));
                }
                if (previewSize == null) {
                    previewSize = CameraSizeSelector.getBestPreviewSize(parameters, new Size(PREVIEW_WIDTH, PREVIEW_HEIGHT));
                }
                if (previewFpsRange == null) {
                    previewFpsRange = CameraPreviewFpsRangeSelector.getBestPreviewFpsRange(parameters, TARGET_FPS_RANGE);
                }
            } finally {
                if (camera != null) {
                    camera.release();
                }
            }
        }

        return new CameraSourceImpl(context, pictureSize, previewSize, previewFpsRange, LENS_FACING);
    }

    @NonNull
    private CameraSource createCamera2CameraSource(@NonNull Context context) throws IOException {
        // As in the legacy path, the camera service is consulted only while at least one value is
        // still missing.
        if (pictureSize == null || previewSize == null || previewFpsRange == null) {
            android.hardware.camera2.CameraManager cameraManager = Camera2Helper.getCameraManager(context);

            String cameraId;
            // Camera access failures are wrapped in IOException, so the method keeps the single
            // checked exception its callers already handle.
            try {
                cameraId = Camera2Helper.getAvailableCameraId(cameraManager, LENS_FACING);
            } catch (CameraAccessException e) {
                throw new IOException(e);
            }

            CameraCharacteristics cameraCharacteristics;
            try {
                cameraCharacteristics = cameraManager.getCameraCharacteristics(cameraId);
            } catch (CameraAccessException e) {
                throw new IOException(e);
            }

            // The default display is passed to both size selectors together with the camera
            // characteristics.
            Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            if (pictureSize == null) {
                pictureSize = Camera2SizeSelector.getBestPictureSize(display, cameraCharacteristics, new Size(PICTURE_WIDTH, PICTURE_HEIGHT), 0);
            }
            if (previewSize == null) {
                previewSize = Camera2SizeSelector.getBestPreviewSize(display, cameraCharacteristics, new Size(PREVIEW_WIDTH, PREVIEW_HEIGHT), 0);
            }
            if (previewFpsRange == null) {
                previewFpsRange = Camera2PreviewFpsRangeSelector.getBestPreviewFpsRange(cameraCharacteristics, TARGET_FPS_RANGE);
            }
        }

        return new Camera2SourceImpl(context, pictureSize, previewSize, previewFpsRange, LENS_FACING);
    }

    @NonNull
    CameraSource createCameraSource(@NonNull Context context) throws IOException {
        // Camera2 is used when the helper reports support for the back lens, and otherwise the
        // legacy API is used.
        if (Camera2Helper.isSupportCamera2(context, LENS_FACING)) {
            return createCamera2CameraSource(context);
        } else {
            return createLegacyCameraSource(context);
        }
    }
}
