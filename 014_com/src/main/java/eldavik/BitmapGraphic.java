/*
 * Draws a fixed bitmap onto a GraphicOverlay: each draw builds a new copy transformed by the base
 * class's matrix, then places it at the stored point mapped through translateX and translateY.
 */
package eldavik;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import androidx.annotation.NonNull;

import com.cynovio.android.ocr.GraphicOverlay;

public class BitmapGraphic extends GraphicOverlay.Graphic {

    @NonNull
    private final Bitmap mBitmap;
    private final int mTextX;
    private final int mTextY;

    public BitmapGraphic(@NonNull GraphicOverlay overlay, @NonNull Bitmap bitmap, int x, int y) {
        super(overlay);

        mBitmap = bitmap;
        mTextX = x;
        mTextY = y;
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        // Apply the overlay's transformation matrix to the bitmap.
        Bitmap bitmap = Bitmap.createBitmap(mBitmap, 0, 0, mBitmap.getWidth(), mBitmap.getHeight(), getTransformationMatrix(), true);

        // The stored x and y go through translateX/translateY, so the copy's top-left corner
        // follows the overlay's mapping; a null Paint draws with default settings.
        canvas.drawBitmap(bitmap, translateX(mTextX), translateY(mTextY), null);
    }
}
