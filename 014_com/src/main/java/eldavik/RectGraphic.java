/*
 * Outlines a rectangle on a GraphicOverlay in one colour: each draw maps the four edges through
 * translateX and translateY and strokes them with a 20-unit line.
 */
package eldavik;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import androidx.annotation.NonNull;

import com.cynovio.android.ocr.GraphicOverlay;

public class RectGraphic extends GraphicOverlay.Graphic {

    /**
     * One Paint is reused for every draw, and its colour, style and width are set again each time
     * before drawing.
     */
    private final Paint mPaint;
    @NonNull
    private final Rect mRect;
    private final int mColor;

    public RectGraphic(@NonNull GraphicOverlay overlay, @NonNull Rect rect, int color) {
        super(overlay);

        mPaint = new Paint();
        mRect = rect;
        mColor = color;
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        mPaint.setColor(mColor);
        mPaint.setStyle(Paint.Style.STROKE);
        // A stroke is centred on the edge, so half of this width falls outside the mapped
        // rectangle.
        int width = 20;
        mPaint.setStrokeWidth(width);
        canvas.drawRect(translateX(mRect.left), translateY(mRect.top), translateX(mRect.right), translateY(mRect.bottom), mPaint);
    }
}
