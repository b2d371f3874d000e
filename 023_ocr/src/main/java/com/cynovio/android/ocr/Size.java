/*
 * Immutable int width and height whose equals compares both sides but whose ordering compares only
 * the area.
 */
package com.cynovio.android.ocr;

import androidx.annotation.NonNull;

public class Size implements Comparable<Size> {
    private final int width;
    private final int height;

    public Size(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    @Override
    public int compareTo(@NonNull Size other) {
        // Only the product counts, so 4x6 and 6x4 compare as 0 while equals calls them different;
        // the product is int arithmetic and wraps past Integer.MAX_VALUE.
        return Integer.compare(width * height, other.width * other.height);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (null == o || getClass() != o.getClass())
            return false;

        Size size = (Size) o;
        if (width != size.width) {
            return false;
        }
        return height == size.height;
    }

    @Override
    public int hashCode() {
        // For example, 640x480 hashes to 31*640+480 = 20320.
        return 31 * width + height;
    }

    @Override
    @NonNull
    public String toString() {
        return width + "x" + height;
    }
}
