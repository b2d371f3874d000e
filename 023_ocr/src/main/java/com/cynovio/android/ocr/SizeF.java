/*
 * Float version of Size: immutable sides, equality by Float.compare and ordering by area.
 */
package com.cynovio.android.ocr;

import androidx.annotation.NonNull;

public class SizeF implements Comparable<SizeF> {
    private final float width;
    private final float height;

    public SizeF(float width, float height) {
        this.width = width;
        this.height = height;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }

    @Override
    public int compareTo(SizeF other) {
        // 2x3 and 3x2 tie at 6.0, and Float.compare sorts a NaN area above every other value.
        return Float.compare(width * height, other.width * other.height);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (null == o || getClass() != o.getClass())
            return false;

        SizeF sizeF = (SizeF) o;
        // Float.compare, unlike ==, treats NaN as equal to NaN and tells 0.0f apart from -0.0f.
        if (Float.compare(sizeF.width, width) != 0) {
            return false;
        }
        return Float.compare(sizeF.height, height) == 0;
    }

    @Override
    public int hashCode() {
        // -0.0f == +0.0f under ==, so both zeros hash to 0 even though equals tells them apart.
        int result = (width != +0.0f ? Float.floatToIntBits(width) : 0);
        result = 31 * result + (height != +0.0f ? Float.floatToIntBits(height) : 0);
        return result;
    }

    @Override
    @NonNull
    public String toString() {
        return width + "x" + height;
    }
}
