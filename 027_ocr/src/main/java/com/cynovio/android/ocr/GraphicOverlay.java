/*
 * Draws a list of Graphic objects on top of a camera image and keeps the mapping from image pixels
 * to view pixels up to date. setImageSourceInfo records the image size and mirror flag and
 * rebuilds the scaler and matrix. A layout-change listener rebuilds them again whenever the view's
 * bounds change. In onDraw each Graphic draws itself and uses scale, translateX, translateY or the
 * matrix to place image coordinates on screen. One lock guards the graphic list and the image
 * info, so graphics can be added or removed from other threads while onDraw iterates.
 */
package com.cynovio.android.ocr;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.ocr.scaler.ImageLayoutScalers;
import com.cynovio.android.ocr.scaler.Scaler;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class GraphicOverlay extends View {
    @NonNull
    private final Object lock = new Object();
    @NonNull
    private final List<Graphic> graphics = new ArrayList<>();
    /**
     * While either size is not positive, updateTransformationMatrix leaves the scaler and matrix
     * as they were, which is null at first.
     */
    private int imageWidth;
    private int imageHeight;
    private boolean imageFlipped;

    @Nullable
    private Scaler scaler;
    @Nullable
    private Matrix transformationMatrix;

    public GraphicOverlay(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        addOnLayoutChangeListener(new OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(@NonNull View view, int left, int top, int right, int bottom, int oldLeft,
                                       int oldTop, int oldRight, int oldBottom) {
                updateTransformationMatrix();
            }
        });
    }

    /**
     * The flip is applied after scaling as a -1 horizontal scale about the view's centre. For a
     * view 1000 wide, a point mapped to x=100 ends at x=900.
     */
    private void updateTransformationMatrix() {
        synchronized (lock) {
            if (imageWidth > 0 && imageHeight > 0) {
                scaler = ImageLayoutScalers.centerCrop(imageWidth, imageHeight, getWidth(), getHeight())
                        .getImageToLayoutScaler();
                transformationMatrix = scaler.getTransformationMatrix();
                if (imageFlipped) {
                    transformationMatrix.postScale(-1f, 1f, getWidth() / 2f, getHeight() / 2f);
                }
            }
        }
    }

    /**
     * Sets the source image scale information.
     *
     * @param imageWidth  image width
     * @param imageHeight image height
     * @param isFlipped   image is flipped
     */
    public void setImageSourceInfo(int imageWidth, int imageHeight, boolean isFlipped) {
        synchronized (lock) {
            this.imageWidth = imageWidth;
            this.imageHeight = imageHeight;
            imageFlipped = isFlipped;
        }
        // Called outside the first synchronized block; updateTransformationMatrix takes the same
        // lock itself.
        updateTransformationMatrix();
    }

    public int getImageWidth() {
        return imageWidth;
    }

    public int getImageHeight() {
        return imageHeight;
    }

    @Nullable
    public Scaler getScaler() {
        return scaler;
    }

    /**
     * Throws NullPointerException until a positive image size has been set. The Graphic helpers go
     * through this, so they fail if used before setImageSourceInfo.
     */
    @NonNull
    public Scaler requireScaler() {
        return Objects.requireNonNull(scaler);
    }

    @Nullable
    public Matrix getTransformationMatrix() {
        return transformationMatrix;
    }

    @NonNull
    public Matrix requireTransformationMatrix() {
        return Objects.requireNonNull(transformationMatrix);
    }

    /**
     * Unlike remove and clear, this posts no invalidate, so a new graphic appears only when the
     * view is next redrawn.
     */
    public void add(@NonNull Graphic graphic) {
        synchronized (lock) {
            graphics.add(graphic);
        }
    }

    public void remove(@NonNull Graphic graphic) {
        synchronized (lock) {
            graphics.remove(graphic);
        }
        postInvalidate();
    }

    public void clear() {
        synchronized (lock) {
            graphics.clear();
        }
        postInvalidate();
    }

    @Override
    protected void onDraw(@NonNull Canvas canvas) {
        super.onDraw(canvas);
        // Holding the lock while drawing keeps add, remove and clear on other threads from
        // changing the list during iteration.
        synchronized (lock) {
            for (Graphic graphic : graphics) {
                graphic.draw(canvas);
            }
        }
    }

    public static abstract class Graphic {
        @NonNull
        private final GraphicOverlay overlay;

        public Graphic(@NonNull GraphicOverlay overlay) {
            this.overlay = overlay;
        }

        public abstract void draw(@NonNull Canvas canvas);

        @NonNull
        private Scaler scaler() {
            return overlay.requireScaler();
        }

        /**
         * Converts a length, not a position: no offset or mirroring is applied.
         */
        public float scale(float imagePixel) {
            return scaler().scale(imagePixel);
        }

        /**
         * When flipped, x is mirrored against the view width to match the flipped matrix. With
         * width 1000 and a scaled x of 300, the result is 700. Y is never mirrored.
         */
        public float translateX(float x) {
            if (overlay.imageFlipped) {
                return overlay.getWidth() - scaler().translateX(x);
            } else {
                return scaler().translateX(x);
            }
        }

        public float translateY(float y) {
            return scaler().translateY(y);
        }

        @NonNull
        public Matrix getTransformationMatrix() {
            return overlay.requireTransformationMatrix();
        }
    }
}
