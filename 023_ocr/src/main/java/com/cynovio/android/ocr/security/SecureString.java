/*
 * Holds text as two parallel int arrays: each UTF-16 char XORed with a random value from
 * SecureRandom, and those pad values. charAt XORs a pair back when a char is read. substring,
 * concat and split move masked values together with their pads without unmasking them. Instances
 * are built from UTF-8 bytes or from already masked arrays, and clear() or finalization zeroes
 * both arrays.
 */
package com.cynovio.android.ocr.security;

import androidx.annotation.NonNull;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

/**
 * The {@link SecureString} provides that {@link String} values are stored as masked encoded Strings,
 * and finally it is wipe up after use.
 */
public class SecureString implements CharSequence {

    /**
     * chars[i] ^ pad[i] yields the real char, so the two arrays must always be indexed and copied
     * together.
     */
    private final int[] chars;
    private final int[] pad;

    private SecureString(
            @NonNull int[] chars,
            @NonNull int[] pad) {
        this.chars = chars;
        this.pad = pad;
    }

    SecureString(
            @NonNull byte[] bytes,
            int offset,
            int len) {
        ByteBuffer byteBuffer = ByteBuffer.wrap(bytes, offset, len);
        CharBuffer charBuffer = StandardCharsets.UTF_8.decode(byteBuffer);
        this.chars = new int[charBuffer.remaining()];
        this.pad = new int[charBuffer.remaining()];
        maskChars(chars, pad, charBuffer);

        // TODO: Not implement wipe-up from ByteBuffer.
        Arrays.fill(charBuffer.array(), (char)0);
    }

    SecureString(@NonNull byte[] bytes) {
        this(bytes, 0, bytes.length);
    }

    public SecureString() {
        this(new int[0], new int[0]);
    }

    @NonNull
    private char[] toCharArray() {
        char[] chars = new char[length()];
        for (int i = 0; i < length(); i++) {
            chars[i] = charAt(i);
        }
        return chars;
    }

    private static void maskChars(
            @NonNull int[] chars,
            @NonNull int[] pad,
            CharBuffer charBuffer) {
        // Use SecureRandom to create a pad.
        Random random = new SecureRandom();

        // Consumes the buffer from its current position; for example 'A' (0x41) with pad p is
        // stored as 0x41 ^ p, and charAt computes (0x41 ^ p) ^ p = 0x41.
        for (int i = 0, len = charBuffer.remaining(); i < len; ++i) {
            char ch = charBuffer.get();
            int p = random.nextInt();
            pad[i] = p;
            chars[i] = ch ^ p;
        }
    }


    @Override
    public int length() {
        return chars.length;
    }

    @Override
    public char charAt(int i) {
        return (char)(chars[i] ^ pad[i]);
    }

    @Override
    @NonNull
    public CharSequence subSequence(int start, int end) {
        // Get chars from index.
        CharBuffer charBuffer = CharBuffer.wrap(toCharArray(), start, end - start);

        // Mask chars.
        int[] maskedChars = new int[charBuffer.remaining()];
        int[] pad = new int[charBuffer.remaining()];
        // Unmasks the whole string, wraps only start..end and masks that range with fresh pads; an
        // invalid range throws from CharBuffer.wrap before any masking.
        maskChars(maskedChars, pad, charBuffer);

        // Wipe up the unmasked chars.
        Arrays.fill(charBuffer.array(), (char)0);

        return new SecureString(maskedChars, pad);
    }

    /**
     * Returns a string that is a substring of this string.
     *
     * @param beginIndex the beginning index, inclusive.
     * @return substring of this string.
     */
    @NonNull
    public SecureString substring(int beginIndex) {
        // Returning this for index 0 shares the instance, so clearing the result also clears this
        // string.
        return beginIndex == 0 ? this : substring(beginIndex, length());
    }

    /**
     * Returns a string that is a substring of this string.
     *
     * @param beginIndex the beginning index, inclusive.
     * @param endIndex   the ending index, exclusive.
     * @return substring of this string.
     */
    @NonNull
    public SecureString substring(
            int beginIndex,
            int endIndex) {
        if (beginIndex < 0) {
            throw new StringIndexOutOfBoundsException(beginIndex);
        }
        if (endIndex > length()) {
            throw new StringIndexOutOfBoundsException(endIndex);
        }
        int subLen = endIndex - beginIndex;
        if (subLen < 0) {
            throw new StringIndexOutOfBoundsException(subLen);
        }

        if ((beginIndex == 0) && (endIndex == length())) {
            return this;
        }
        // Copies masked values and their pads as they are; for length 3, substring(1, 3) copies
        // indices 1 and 2.
        int[] subChars = new int[subLen];
        int[] subPad = new int[subLen];
        System.arraycopy(chars, beginIndex, subChars, 0, subLen);
        System.arraycopy(pad, beginIndex, subPad, 0, subLen);
        return new SecureString(subChars, subPad);
    }

    @NonNull
    public SecureString concat(@NonNull SecureString str) {
        int len = length();
        int otherLen = str.length();
        // Both arrays grow to the combined length and the other string's values and pads are
        // appended, so lengths 3 and 2 put the appended entries at 3 and 4.
        int[] buf = Arrays.copyOf(chars, len + otherLen);
        int[] embeddedPad = Arrays.copyOf(pad, len + otherLen);
        System.arraycopy(str.chars, 0, buf, len, otherLen);
        System.arraycopy(str.pad, 0, embeddedPad, len, otherLen);
        return new SecureString(buf, embeddedPad);
    }

    @NonNull
    public SecureString[] split(char delimiter) {
        List<SecureString> list = new ArrayList<>();
        int start = 0;
        for (int i = 0; i < length(); i++) {
            if (charAt(i) == delimiter) {
                list.add(substring(start, i));
                start = i + 1;
            }
        }
        // The final piece is always added: a trailing delimiter yields an empty last piece, "a,,b"
        // gives "a", "", "b", and with no delimiter the array's only element is this same
        // instance.
        list.add(substring(start, length()));
        return list.toArray(new SecureString[0]);
    }

    @NonNull
    public SecureString trim() {
        int len = length();
        int st = 0;

        // Any char at or below the space, including control chars, counts as whitespace; for "  ab
        // " st becomes 2 and len 4, giving substring(2, 4).
        while ((st < len) && (charAt(st) <= ' ')) {
            st++;
        }
        while ((st < len) && (charAt(len - 1) <= ' ')) {
            len--;
        }
        return ((st > 0) || (len < length())) ? substring(st, len) : this;
    }

    public boolean isEmpty() {
        return chars.length == 0;
    }

    @Override
    protected void finalize() throws Throwable {
        clear();
        super.finalize();
    }

    public void clear() {
        Arrays.fill(chars, 0);
        Arrays.fill(pad, 0);
    }
}
