package com.cynovio.android.security;

import androidx.annotation.NonNull;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Message digest, e.g. {@code HashAlgorithm.md5().hash("text").toString()} gives the lower-case
 * hex MD5 of the UTF-8 text.
 */
public final class HashAlgorithm {

    @NonNull
    private final MessageDigest digest;

    private HashAlgorithm(@NonNull MessageDigest digest) {
        this.digest = digest;
    }

    /**
     * @throws NoSuchAlgorithmException if the platform has no MD5
     */
    @NonNull
    public static HashAlgorithm md5() throws NoSuchAlgorithmException {
        return new HashAlgorithm(MessageDigest.getInstance("MD5"));
    }

    /**
     * Hashes the UTF-8 bytes of the text.
     */
    @NonNull
    public Hash hash(@NonNull String text) {
        return hash(text.getBytes(StandardCharsets.UTF_8));
    }

    @NonNull
    public Hash hash(@NonNull byte[] data) {
        digest.reset();
        return new Hash(digest.digest(data));
    }

    /**
     * A digest value; {@link #toString()} gives it as lower-case hex.
     */
    public static final class Hash {
        @NonNull
        private final byte[] bytes;

        Hash(@NonNull byte[] bytes) {
            this.bytes = bytes;
        }

        @NonNull
        @Override
        public String toString() {
            StringBuilder builder = new StringBuilder(bytes.length * 2);
            for (byte b : bytes) {
                builder.append(Character.forDigit((b >> 4) & 0xF, 16));
                builder.append(Character.forDigit(b & 0xF, 16));
            }
            return builder.toString();
        }
    }
}
