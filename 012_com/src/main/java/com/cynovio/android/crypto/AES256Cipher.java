package com.cynovio.android.crypto;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-256 (CBC, PKCS5 padding). The key bytes are used as the 32-byte key, cut or padded with
 * zeros to that length. The output of {@link #encrypt} is a random 16-byte IV followed by the
 * cipher text, which {@link #decrypt} reads back.
 */
public final class AES256Cipher {

    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final int KEY_LENGTH = 32;
    private static final int IV_LENGTH = 16;

    private AES256Cipher() {
    }

    /**
     * @return IV followed by cipher text, or null when encryption fails
     */
    @Nullable
    public static byte[] encrypt(@NonNull byte[] data, @NonNull byte[] key) {
        try {
            byte[] iv = new byte[IV_LENGTH];
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, toKey(key), new IvParameterSpec(iv));
            byte[] encrypted = cipher.doFinal(data);

            byte[] result = new byte[IV_LENGTH + encrypted.length];
            System.arraycopy(iv, 0, result, 0, IV_LENGTH);
            System.arraycopy(encrypted, 0, result, IV_LENGTH, encrypted.length);
            return result;
        } catch (GeneralSecurityException | RuntimeException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * @param data IV followed by cipher text, as made by {@link #encrypt}
     * @return the plain data, or null when decryption fails (e.g. wrong key or short input)
     */
    @Nullable
    public static byte[] decrypt(@NonNull byte[] data, @NonNull byte[] key) {
        if (data.length <= IV_LENGTH) {
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, toKey(key), new IvParameterSpec(data, 0, IV_LENGTH));
            return cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH);
        } catch (GeneralSecurityException | RuntimeException e) {
            // Wrong key or damaged data.
            return null;
        }
    }

    @NonNull
    private static SecretKeySpec toKey(@NonNull byte[] key) {
        return new SecretKeySpec(Arrays.copyOf(key, KEY_LENGTH), "AES");
    }
}
