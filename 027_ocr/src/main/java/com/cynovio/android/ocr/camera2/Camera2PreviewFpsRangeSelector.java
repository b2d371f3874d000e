package com.cynovio.android.ocr.camera2;

import android.hardware.camera2.CameraCharacteristics;

import androidx.annotation.Nullable;

import com.cynovio.android.ocr.Range;

/**
 * The type Camera 2 preview fps range selector.
 */
public final class Camera2PreviewFpsRangeSelector {

    private Camera2PreviewFpsRangeSelector() {

    }

    /**
     * Gets best preview fps range.
     *
     * @param cameraCharacteristics the camera characteristics
     * @param desiredFps            the desired fps
     *
     * @return the best preview fps range
     */
    @Nullable
    public static Range getBestPreviewFpsRange(CameraCharacteristics cameraCharacteristics, int desiredFps) {
        android.util.Range<Integer> bestRange = null;
        int minDiff = Integer.MAX_VALUE;
        int lowerFps = Integer.MAX_VALUE;

        android.util.Range<Integer>[] supportedRanges = cameraCharacteristics.get(
                CameraCharacteristics.CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES
        );
        for (android.util.Range<Integer> range : supportedRanges) {
            int upperFps = range.getUpper();
            int gapFromDesired = Math.abs(desiredFps - upperFps);

            int rangeLowerFps = range.getLower();
            // A closer upper bound always wins; among ranges equally close to desiredFps the one
            // with the lowest lower bound wins, and the first range always passes. E.g. desired 30
            // with [15,30] then [30,30] gives [15,30].
            if (gapFromDesired < minDiff || (gapFromDesired == minDiff && rangeLowerFps <= lowerFps)) {
                minDiff = gapFromDesired;
                lowerFps = rangeLowerFps;
                bestRange = range;
            }
        }

        // Only reached when the camera lists no ranges.
        if (bestRange == null) {
            return null;
        }
        return new Range(bestRange.getLower(), bestRange.getUpper());
    }

}
