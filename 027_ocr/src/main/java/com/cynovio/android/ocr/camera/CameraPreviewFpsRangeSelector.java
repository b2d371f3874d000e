package com.cynovio.android.ocr.camera;

import android.hardware.Camera;

import androidx.annotation.NonNull;

import com.cynovio.android.ocr.Range;

public class CameraPreviewFpsRangeSelector {
    /**
     * Selects the most suitable preview frames per seconds range, given the desired frames per second.
     *
     * @param parameters camera parameters
     * @param desiredFps desired preview FPS
     * @return selected preview FPS range
     */
    @NonNull
    public static Range getBestPreviewFpsRange(@NonNull Camera.Parameters parameters, int desiredFps) {
        int[] bestRange = null;
        int bestRangeDelta = Integer.MAX_VALUE;
        int bestRangeLowerBound = Integer.MAX_VALUE;
        // Each range is {min, max} in frames per second times 1000, so desiredFps must use the
        // same scale.
        for (int[] range : parameters.getSupportedPreviewFpsRange()) {
            int delta = Math.abs(desiredFps - range[1]);
            // A closer max always wins; among equally close ones the lowest min wins, and exact ties
            // go to the later range.
            if (delta < bestRangeDelta || (delta == bestRangeDelta && range[0] <= bestRangeLowerBound)) {
                bestRange = range;
                bestRangeLowerBound = range[0];
                bestRangeDelta = delta;
            }
        }
        if (bestRange != null) {
            return toRange(bestRange);
        }

        // Reached only when the supported list is empty; falls back to the range currently set.
        int[] currentFpsRange = new int[2];
        parameters.getPreviewFpsRange(currentFpsRange);
        return toRange(currentFpsRange);
    }

    @NonNull
    private static Range toRange(@NonNull int[] value) {
        return new Range(value[0], value[1]);
    }
}
