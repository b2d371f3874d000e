/*
 * Picks the camera preview or picture size from Camera.Parameters that is nearest to a requested
 * size. Each public method converts the supported Camera.Size list to Size values and scans it
 * with selectClosest. When that list is null or empty, it returns the size currently set in the
 * parameters instead.
 */
package com.cynovio.android.ocr.camera;

import android.hardware.Camera;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.ocr.Size;

import java.util.ArrayList;
import java.util.List;

public class CameraSizeSelector {
    @NonNull
    public static Size getBestPreviewSize(@NonNull Camera.Parameters parameters, @NonNull Size desiredSize) {
        return selectClosest(supportedPreviewSizes(parameters), desiredSize, previewSize(parameters));
    }

    @NonNull
    public static Size getBestPictureSize(@NonNull Camera.Parameters parameters, @NonNull Size desiredSize) {
        return selectClosest(supportedPictureSizes(parameters), desiredSize, pictureSize(parameters));
    }

    @NonNull
    private static List<Size> supportedPreviewSizes(@NonNull Camera.Parameters parameters) {
        return toSizes(parameters.getSupportedPreviewSizes());
    }

    @NonNull
    private static List<Size> supportedPictureSizes(@NonNull Camera.Parameters parameters) {
        return toSizes(parameters.getSupportedPictureSizes());
    }

    @NonNull
    private static Size previewSize(@NonNull Camera.Parameters parameters) {
        return toSize(parameters.getPreviewSize());
    }

    @NonNull
    private static Size pictureSize(@NonNull Camera.Parameters parameters) {
        return toSize(parameters.getPictureSize());
    }

    /**
     * 지원하는 사이즈 중 원하는 사이즈와 가로, 세로 차이의 합이 가장 작은 사이즈를 선정한다.
     *
     * @param supportedSizes 지원하는 사이즈 목록
     * @param desiredSize    원하는 사이즈
     * @param defaultSize    지원하는 사이즈가 없을 때 반환할 사이즈
     * @return 선정된 사이즈
     */
    @NonNull
    private static Size selectClosest(@NonNull List<Size> supportedSizes,
                                      @NonNull Size desiredSize,
                                      @NonNull Size defaultSize) {
        Size selectedSize = null;

        // Starts at MAX_VALUE so the first supported size always wins the first comparison.
        int selectedDiffSum = Integer.MAX_VALUE;
        for (Size size : supportedSizes) {
            int diffSum = Math.abs(size.getWidth() - desiredSize.getWidth())
                    + Math.abs(size.getHeight() - desiredSize.getHeight());
            // Strict less-than keeps the earliest size on ties. Example: for a desired 1280x720,
            // 1280x960 scores 0+240=240 and 1920x1080 scores 640+360=1000, so 1280x960 is chosen.
            // Aspect ratio does not enter the score.
            if (diffSum < selectedDiffSum) {
                selectedDiffSum = diffSum;
                selectedSize = size;
            }
        }

        // Null only when the list was empty.
        if (selectedSize != null) {
            return selectedSize;
        }

        return defaultSize;
    }

    @NonNull
    private static List<Size> toSizes(@Nullable List<Camera.Size> cameraSizes) {
        List<Size> sizes = new ArrayList<>();
        if (cameraSizes != null) {
            for (Camera.Size cameraSize : cameraSizes) {
                sizes.add(toSize(cameraSize));
            }
        }
        return sizes;
    }

    @NonNull
    private static Size toSize(@NonNull Camera.Size cameraSize) {
        return new Size(cameraSize.width, cameraSize.height);
    }
}
