/*
 * Cuts a transparent hole in this view where another view sits, so content behind this view shows
 * through. setMaskView registers a layout listener on that view, updateMask sizes and positions a
 * blank mask to match it, and onDraw paints the mask over this view's content.
 */
package com.cynovio.android.ocr.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * This class clears view. And brings other view into transparent area.
 */
public class MaskedTransparentView extends View {
    private final Paint paint;
    @Nullable
    private Bitmap maskBitmap;
    private int offsetX;
    private int offsetY;

    public MaskedTransparentView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint();
        // With DST_IN, the destination is kept only where the source is opaque. Drawing the fully
        // transparent mask bitmap therefore clears the rectangle it covers and leaves every other
        // pixel untouched.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
    }

    private void updateMask(@NonNull View v, int left, int top, int right, int bottom) {
        final int width = v.getWidth();
        final int height = v.getHeight();
        // A view with zero width or height gets no bitmap, and onDraw then skips masking.
        if (width > 0 && height > 0) {
            maskBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        } else {
            maskBitmap = null;
        }
        final int[] viewLoc = new int[2];
        getLocationInWindow(viewLoc);
        final int[] maskViewLoc = new int[2];
        v.getLocationInWindow(maskViewLoc);
        // Both positions are in window coordinates, so their difference places the mask relative
        // to this view. For example, mask (40, 300) minus this (0, 100) gives an offset of (40,
        // 200).
        offsetX = maskViewLoc[0] - viewLoc[0];
        offsetY = maskViewLoc[1] - viewLoc[1];
        invalidate();
    }

    /**
     * The mask appears only after the given view's next layout pass, because nothing computes it
     * here.
     */
    public void setMaskView(@NonNull View view) {
        view.addOnLayoutChangeListener(new OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(@NonNull View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                updateMask(v, left, top, right, bottom);
            }
        });
    }

    @Override
    protected void onDraw(@NonNull Canvas canvas) {
        super.onDraw(canvas);
        if (maskBitmap == null) {
            return;
        }
        canvas.drawBitmap(maskBitmap, offsetX, offsetY, paint);
    }
}
