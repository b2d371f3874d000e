package com.cynovio.android.ocr.crypto;

import androidx.annotation.NonNull;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES algorithm encryption, decryption.
 * <p>
 * AES/CBC/PKCS5Padding AES(Advanced Encryption Standard) algorithm use.
 */
public class AESCipher {
    private static final String KEY_ALGORITHM = "AES";
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";

    /**
     * Every call reuses and re-initialises this one Cipher, so a single AESCipher must not be used
     * from two threads at once.
     */
    @NonNull
    private final Cipher cipher;

    /**
     * Create an {@link AESCipher}.
     *
     * @throws CipherException Raised when initializing the AES utility fails.
     */
    AESCipher() throws CipherException {
        try {
            // Fails if no provider offers this transformation; the cause is wrapped in
            // CipherException.
            this.cipher = Cipher.getInstance(TRANSFORMATION);
        } catch (Exception e) {
            throw new CipherException(e);
        }
    }

    @NonNull
    private static SecretKey toSecretKey(@NonNull byte[] keyBytes) {
        // AES needs a 16, 24 or 32 byte key. A wrong length is rejected only later, in
        // cipher.init.
        return new SecretKeySpec(keyBytes, KEY_ALGORITHM);
    }

    @NonNull
    private static IvParameterSpec toIvSpec(@NonNull byte[] ivBytes) {
        // CBC needs a 16-byte IV; any other length fails in cipher.init.
        return new IvParameterSpec(ivBytes);
    }

    /**
     * Encrypt the request data.
     * <p>
     * Returns the result of encrypting the request data.
     *
     * @param plainText seed data of encoding bytes
     * @param key   key bytes
     * @param iv    IV bytes
     * @return encrypted result
     * @throws CipherException The algorithm fails to encrypt.
     */
    public @NonNull byte[] encrypt(@NonNull byte[] plainText, @NonNull byte[] key, @NonNull byte[] iv) throws CipherException {
        return encrypt(plainText, toSecretKey(key), toIvSpec(iv));
    }

    /**
     * Decrypt the request data.
     * <p>
     * Returns the result of decrypting the request data.
     *
     * @param cipherText encrypted data
     * @param key   key bytes
     * @param iv    IV bytes
     * @return decrypted result
     * @throws CipherException The algorithm fails to decrypt.
     */
    public @NonNull byte[] decrypt(@NonNull byte[] cipherText, @NonNull byte[] key, @NonNull byte[] iv) throws CipherException {
        return decrypt(cipherText, toSecretKey(key), toIvSpec(iv));
    }

    /**
     * Encrypt the request data.
     * <p>
     * Returns the result of encrypting the request data.
     *
     * @param plainText seed data of encoding bytes
     * @param secretKey secret key
     * @param ivSpec    The {@link IvParameterSpec} utilized by encrypting
     * @return encrypted result
     * @throws CipherException The algorithm fails to encrypt.
     */
    public @NonNull byte[] encrypt(@NonNull byte[] plainText, @NonNull SecretKey secretKey, @NonNull IvParameterSpec ivSpec)
            throws CipherException {
        try {
            // PKCS5 padding always adds 1 to 16 bytes, so 20 input bytes give 32, and 16 also give
            // 32.
            cipher.init(Cipher.ENCRYPT_MODE, secretKey, ivSpec);
            return cipher.doFinal(plainText);
        } catch (Exception e) {
            throw new CipherException(e);
        }
    }

    /**
     * Decrypt the request data.
     * <p>
     * Returns the result of decrypting the request data.
     *
     * @param cipherText encrypted data
     * @param secretKey secret key
     * @param ivSpec    The {@link IvParameterSpec} utilized by decrypting
     * @return decrypted result
     * @throws CipherException The algorithm fails to decrypt.
     */
    public @NonNull byte[] decrypt(@NonNull byte[] cipherText, @NonNull SecretKey secretKey, @NonNull IvParameterSpec ivSpec)
            throws CipherException {
        try {
            cipher.init(Cipher.DECRYPT_MODE, secretKey, ivSpec);
            // A wrong key usually fails the padding check here and becomes a CipherException. A
            // wrong IV only garbles the first 16 bytes and raises nothing.
            return cipher.doFinal(cipherText);
        } catch (Exception e) {
            throw new CipherException(e);
        }
    }
}
