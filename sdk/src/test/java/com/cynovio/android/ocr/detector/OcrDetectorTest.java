package com.cynovio.android.ocr.detector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Rect;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** The card detector (028) on the stand-in native library. */
@RunWith(RobolectricTestRunner.class)
public class OcrDetectorTest {

    private static final int WIDTH = 320;
    private static final int HEIGHT = 240;

    /** A camera frame: dark, with a light card at (60, 50)-(260, 190) when withCard. */
    private static Bitmap frame(boolean withCard) {
        int[] pixels = new int[WIDTH * HEIGHT];
        Arrays.fill(pixels, 0xff1e2328);
        if (withCard) {
            for (int y = 50; y < 190; y++) {
                Arrays.fill(pixels, y * WIDTH + 60, y * WIDTH + 260, 0xffd2d7dc);
            }
        }
        return Bitmap.createBitmap(pixels, WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
    }

    @Test
    public void findsACardThatFillsTheScanRectangle() {
        OcrDetector detector = new OcrDetectorFactory().create();

        OcrDetectionResult result = detector.detect(frame(true), 0, new Rect(48, 38, 272, 202), true);
        assertTrue(result.isSuccess());
        assertEquals(224, result.getDetectedBitmap().getWidth());
        assertEquals(164, result.getDetectedBitmap().getHeight());
        assertEquals(WIDTH, result.getOriginBitmap().getWidth());
        assertNotNull(result.getDebugBitmap());

        // Turned a quarter clockwise, the card lies at (49, 60)-(189, 260) of a 240x320 image.
        OcrDetectionResult rotated = detector.detect(frame(true), 90, new Rect(38, 48, 202, 272), false);
        assertTrue(rotated.isSuccess());
        assertEquals(HEIGHT, rotated.getOriginBitmap().getWidth());
        assertEquals(164, rotated.getDetectedBitmap().getWidth());
    }

    @Test
    public void findsNoCardInAnEmptyFrameOrAHalfFilledRectangle() {
        OcrDetector detector = new OcrDetectorFactory().create();

        OcrDetectionResult empty = detector.detect(frame(false), 0, new Rect(48, 38, 272, 202), false);
        assertFalse(empty.isSuccess());
        assertNull(empty.getOriginBitmap());
        assertNull(empty.getDetectedBitmap());

        // The card's right border lies outside this rectangle.
        assertFalse(detector.detect(frame(true), 0, new Rect(48, 38, 319, 202), false).isSuccess());
    }
}
