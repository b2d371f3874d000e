/*
 * Immutable pair of int bounds with value equality; toString shows it as half-open [lower, upper),
 * but nothing here checks that lower <= upper.
 */
package com.cynovio.android.ocr;

import androidx.annotation.NonNull;

public class Range {
    private final int lower;
    private final int upper;

    public Range(int lower, int upper) {
        this.lower = lower;
        this.upper = upper;
    }

    public int getLower() {
        return lower;
    }

    public int getUpper() {
        return upper;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (null == o || getClass() != o.getClass())
            return false;

        Range range = (Range) o;
        if (lower != range.lower) {
            return false;
        }
        return upper == range.upper;
    }

    @Override
    public int hashCode() {
        // Mixes both bounds so that equal ranges hash alike, e.g. [2, 5) gives 31*2+5 = 67.
        return 31 * lower + upper;
    }

    @Override
    @NonNull
    public String toString() {
        return "[" + lower + ", " + upper + ")";
    }
}
