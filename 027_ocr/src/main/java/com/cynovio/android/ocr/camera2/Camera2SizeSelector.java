/*
 * Picks a camera output size for preview or still capture by matching the sizes the camera reports
 * against the display's real size. Both public methods take the same path: read the stream
 * configuration map, turn the type constant into an output class or image format (throwing
 * IllegalArgumentException when it is unknown or unsupported), copy the reported sizes into an
 * unmodifiable list, then keep the size nearest the display. The caller's fallback is returned
 * only when the camera reports no sizes.
 */
package com.cynovio.android.ocr.camera2;

import android.graphics.ImageFormat;
import android.graphics.Point;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.view.Display;
import android.view.SurfaceHolder;

import androidx.annotation.NonNull;

import com.cynovio.android.ocr.Size;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The type Camera 2 size selector.
 */
public final class Camera2SizeSelector {

    private Camera2SizeSelector() {

    }

    @NonNull
    private static Class<?> getPreviewClass(@PreviewType int type) {
        Class<?> clazz = null;
        // Only PreviewType.SURFACE_HOLDER maps to a class; any other value leaves clazz null and
        // reaches the exception.
        if (type == PreviewType.SURFACE_HOLDER) {
            clazz = SurfaceHolder.class;
        }
        if (clazz != null && StreamConfigurationMap.isOutputSupportedFor(clazz)) {
            return clazz;
        }

        throw new IllegalArgumentException("Not supported preview class.");
    }

    private static int getPictureFormat(@NonNull StreamConfigurationMap map, @PictureType int type) {
        // Integer.MIN_VALUE marks that no format was chosen, so an unknown PictureType value fails
        // the check below.
        int format = Integer.MIN_VALUE;
        if (type == PictureType.JPEG) {
            format = ImageFormat.JPEG;
        }

        if (format == Integer.MIN_VALUE || !map.isOutputSupportedFor(format)) {
            throw new IllegalArgumentException("Not supported picture format.");
        }

        return format;
    }

    private static Size getDisplaySize(@NonNull Display display) {
        Point displaySize = new Point();
        display.getRealSize(displaySize);
        // Puts the longer side first whatever the current rotation, e.g. a 1080x2340 portrait
        // screen becomes 2340x1080.
        return new Size(Math.max(displaySize.x, displaySize.y), Math.min(displaySize.x, displaySize.y));
    }

    @NonNull
    private static Size findClosestSize(
            @NonNull List<Size> sizes, @NonNull Size targetSize, @NonNull Size fallbackSize
    ) {
        int minDistance = Integer.MAX_VALUE;
        Size bestSize = null;
        for (Size size : sizes) {
            // Manhattan distance; for target 1920x1080, 1280x720 scores 640+360=1000 and 2560x1440
            // also scores 1000.
            int distance = Math.abs(size.getWidth() - targetSize.getWidth()) + Math.abs(
                    size.getHeight() - targetSize.getHeight());
            // Strict comparison keeps the earlier size on a tie, so list order decides between
            // equally close sizes.
            if (distance < minDistance) {
                minDistance = distance;
                bestSize = size;
            }
        }

        if (bestSize != null) {
            return bestSize;
        }

        // Reached only when the size list is empty, since any real distance is below
        // Integer.MAX_VALUE.
        return fallbackSize;
    }

    private static List<Size> getPreviewSizes(
            @NonNull CameraCharacteristics cameraCharacteristics, @PreviewType int type
    ) {
        StreamConfigurationMap map = cameraCharacteristics.get(
                CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP
        );

        // The type is checked here, so an unsupported preview type throws before any sizes are
        // read.
        android.util.Size[] sizes = map.getOutputSizes(getPreviewClass(type));

        List<Size> result = new ArrayList<>();
        for (android.util.Size size : sizes) {
            result.add(new Size(size.getWidth(), size.getHeight()));
        }

        // Converts each platform size to the app's Size type with the same width and height.
        return Collections.unmodifiableList(result);
    }

    /**
     * Gets best preview size.
     *
     * @param display               the display
     * @param cameraCharacteristics the camera characteristics
     * @param fallbackSize          the fallback size
     * @param type                  the type
     *
     * @return the best preview size
     */
    public static Size getBestPreviewSize(
            @NonNull Display display, @NonNull CameraCharacteristics cameraCharacteristics,
            @NonNull Size fallbackSize, @PreviewType int type
    ) {
        // The target is the display size, not the size of any surface.
        return findClosestSize(
                getPreviewSizes(cameraCharacteristics, type), getDisplaySize(display), fallbackSize
        );
    }

    private static List<Size> getPictureSizes(
            @NonNull CameraCharacteristics cameraCharacteristics, @PictureType int type
    ) {
        StreamConfigurationMap map = cameraCharacteristics.get(
                CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP
        );

        // The format is checked against this camera's map, so an unsupported format throws before
        // any sizes are read.
        android.util.Size[] sizes = map.getOutputSizes(getPictureFormat(map, type));

        List<Size> result = new ArrayList<>();
        for (android.util.Size size : sizes) {
            result.add(new Size(size.getWidth(), size.getHeight()));
        }

        return Collections.unmodifiableList(result);
    }

    /**
     * Gets best picture size.
     *
     * @param display               the display
     * @param cameraCharacteristics the camera characteristics
     * @param fallbackSize          the fallback size
     * @param type                  the type
     *
     * @return the best picture size
     */
    public static Size getBestPictureSize(
            @NonNull Display display, @NonNull CameraCharacteristics cameraCharacteristics,
            @NonNull Size fallbackSize, @PictureType int type
    ) {
        // Picture sizes are also matched to the display size, not to the largest size the camera
        // offers.
        return findClosestSize(
                getPictureSizes(cameraCharacteristics, type), getDisplaySize(display), fallbackSize
        );
    }

}
