package com.cynovio.android.ocr.scaler;

import android.graphics.Matrix;
import android.graphics.RectF;

import androidx.annotation.NonNull;

import com.cynovio.android.ocr.SizeF;

/**
 * A scaler to calculate image size<->layout size.
 * <p>
 * {@code Scaler} can convert the image size to the layout size, scale the pixel size, and convert the x and y
 * position of pixel.
 * </p>
 */
public class Scaler {

    private final Matrix matrix;
    private final float scaleFactor;
    private final float widthOffset;
    private final float heightOffset;

    /**
     * Constructor.
     *
     * @param scaleFactor          multiplication factor.
     * @param postScaleWidthOffset offset of x coordinate.
     * @param postScaleHeightOffset offset of y coordinate.
     */
    public Scaler(float scaleFactor, float postScaleWidthOffset, float postScaleHeightOffset) {
        this.scaleFactor = scaleFactor;
        this.widthOffset = postScaleWidthOffset;
        this.heightOffset = postScaleHeightOffset;

        matrix = new Matrix();
        // Scale first, then translate, so the matrix maps x to x * scaleFactor + widthOffset,
        // matching translateX and translateY.
        matrix.setScale(scaleFactor, scaleFactor);
        matrix.postTranslate(postScaleWidthOffset, postScaleHeightOffset);
    }

    /**
     * Gets a scaled size by multiplying scalar.
     *
     * @param pixel the size.
     * @return the scaled size.
     */
    public float scale(float pixel) {
        return pixel * scaleFactor;
    }

    /**
     * Gets a translated position in coordinate x.
     *
     * @param x the position.
     * @return the translated position.
     */
    public float translateX(float x) {
        // Example: scaleFactor 2 and widthOffset -100 map x 60 to 20.
        return scale(x) + widthOffset;
    }

    /**
     * Gets a translated position in coordinate y.
     *
     * @param y the position.
     * @return the translated position.
     */
    public float translateY(float y) {
        return scale(y) + heightOffset;
    }

    /**
     * Gets a scaled size.
     *
     * @param size the size.
     * @return the scaled size.
     */
    @NonNull
    public SizeF scale(SizeF size) {
        return new SizeF(scale(size.getWidth()), scale(size.getHeight()));
    }

    /**
     * Gets a scaled rectangluar.
     *
     * @param rect the rectangular.
     * @return the scaled rectangular.
     */
    @NonNull
    public RectF scale(RectF rect) {
        // Corners are scaled and offset, not only scaled. The rectangle keeps its orientation as
        // long as scaleFactor is positive.
        return new RectF(translateX(rect.left), translateY(rect.top),
                translateX(rect.right), translateY(rect.bottom));
    }

    /**
     * Gets a matrix of scale.
     *
     * @return the matrix.
     */
    @NonNull
    public Matrix getTransformationMatrix() {
        // The field itself is returned, so a caller's changes to it affect every later user of
        // this scaler's matrix.
        return matrix;
    }

    /**
     * Gets a reversed scaler.
     *
     * @return the reversed scaler.
     */
    @NonNull
    public Scaler reverse() {
        // Inverse of x' = s * x + o is x = x' / s - o / s. Example: s 2 and o -100 reverse to s
        // 0.5 and o 50, mapping 20 back to 60. A zero scaleFactor yields infinite values, not an
        // exception.
        return new Scaler(1 / scaleFactor, -widthOffset / scaleFactor,
                -heightOffset / scaleFactor);
    }
}
