/*
 * Converts a SecureString to UTF-8 bytes or to a String by unmasking its chars into a temporary
 * array that is zeroed afterwards, and builds a SecureString from the bytes held by a
 * SecureByteArray.
 */
package com.cynovio.android.ocr.security;

import androidx.annotation.NonNull;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public class Secures {

    @NonNull
    public static byte[] asBytes(@NonNull SecureString secureString) {
        char[] chars = new char[secureString.length()];
        for (int i = 0, len = secureString.length(); i < len; i++) {
            chars[i] = secureString.charAt(i);
        }

        ByteBuffer byteBuffer = StandardCharsets.UTF_8.encode(CharBuffer.wrap(chars));
        // The encoder's backing array can be longer than the encoded data, so only position to
        // limit is copied before the whole array is wiped.
        byte[] bytes = Arrays.copyOfRange(byteBuffer.array(), byteBuffer.position(), byteBuffer.limit());

        // Wipe up ByteBuffer.
        Arrays.fill(byteBuffer.array(), (byte)0);

        // Wipe up chars.
        Arrays.fill(chars, (char)0);

        return bytes;
    }

    @NonNull
    public static String asString(@NonNull SecureString secureString) {
        char[] chars = new char[secureString.length()];
        for (int i = 0, len = secureString.length(); i < len; i++) {
            chars[i] = secureString.charAt(i);
        }
        String str;
        str = new String(chars);

        // Wipe up chars.
        Arrays.fill(chars, (char)0);

        return str;
    }

    @NonNull
    public static SecureString asSecureString(@NonNull SecureByteArray byteArray) {
        // The SecureByteArray is left as it is; clearing it is up to the caller.
        return new SecureString(byteArray.getBytes());
    }
}
