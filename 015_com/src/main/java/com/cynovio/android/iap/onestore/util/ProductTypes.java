/*
 * Translates store product types between their string names and four int constants, and converts
 * numeric strings between decimal and hexadecimal with BigInteger. fromProductType and
 * toProductType are exact inverses over the four names, so a value round-trips unchanged, and any
 * other input makes either throw IllegalArgumentException instead of falling back to a default.
 */
package com.cynovio.android.iap.onestore.util;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.math.BigInteger;

public class ProductTypes {
    public static final int TYPE_CONSUMABLE = 0;
    public static final int TYPE_NON_CONSUMABLE = 1;
    public static final int TYPE_AUTO_RENEWABLE = 2;
    public static final int TYPE_NON_RENEWABLE = 3;

    /**
     * Matching is exact and case-sensitive, so "consumable" is rejected; a null argument fails in
     * the String switch with NullPointerException before any case is checked.
     */
    public static int fromProductType(@NonNull String productType) {
        switch (productType) {
            case "AUTO_RENEWABLE":
                return TYPE_AUTO_RENEWABLE;

            case "CONSUMABLE":
                return TYPE_CONSUMABLE;

            case "NON_CONSUMABLE":
                return TYPE_NON_CONSUMABLE;

            case "NON_RENEWABLE":
                return TYPE_NON_RENEWABLE;

            default:
                throw new IllegalArgumentException("Unknown product type.");
        }
    }

    @NonNull
    public static String toProductType(int productNo) {
        switch (productNo) {
            case TYPE_AUTO_RENEWABLE:
                return "AUTO_RENEWABLE";

            case TYPE_CONSUMABLE:
                return "CONSUMABLE";

            case TYPE_NON_CONSUMABLE:
                return "NON_CONSUMABLE";

            case TYPE_NON_RENEWABLE:
                return "NON_RENEWABLE";

            default:
                throw new IllegalArgumentException("Unknown product number.");
        }
    }

    /**
     * 10진수 문자열을 16진수 형태로 변환
     *
     * @param source 10진수 문자열
     * @return 16진수 문자열, 숫자 형식이 아니면 {@code null}
     */
    @Nullable
    public static String decimalToHex(@NonNull String source) {
        try {
            BigInteger bigInt = new BigInteger(source);
            // BigInteger keeps the sign and has no size limit, so "255" gives "ff", "-255" gives
            // "-ff", and values beyond the long range still convert; the output is lowercase with
            // no leading zeros.
            return bigInt.toString(16);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * 16진수 문자열을 10진수 형태로 변환
     *
     * @param source 16진수 문자열
     * @return 10진수 문자열, 16진수 형식이 아니면 {@code null}
     */
    @Nullable
    public static String hexToDecimal(@NonNull String source) {
        try {
            // Radix 16 accepts either letter case, so "FF" and "ff" both give "255"; a "0x" prefix
            // is not accepted and leads to null.
            BigInteger bigInt = new BigInteger(source, 16);
            return bigInt.toString();
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
