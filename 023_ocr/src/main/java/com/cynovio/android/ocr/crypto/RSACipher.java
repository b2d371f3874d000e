package com.cynovio.android.ocr.crypto;

import androidx.annotation.NonNull;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA algorithm encryption, decryption.
 * <p>
 * RSA/ECB/PKCS1Padding RSA(Rivest Shamir Adleman) algorithm use.
 */
public class RSACipher {
    private static final String KEY_ALGORITHM = "RSA";
    private static final String TRANSFORMATION = "RSA/ECB/PKCS1Padding";

    /**
     * Every call shares and re-initialises this Cipher, as in AESCipher. Don't use one instance
     * from several threads at once.
     */
    @NonNull
    private final Cipher cipher;

    /**
     * Create an {@link RSACipher}.
     *
     * @throws CipherException Raised when initializing the RSA utility fails.
     */
    RSACipher() throws CipherException {
        try {
            // Fails if no provider offers this transformation; the cause is wrapped in
            // CipherException.
            this.cipher = Cipher.getInstance(TRANSFORMATION);
        } catch (Exception e) {
            throw new CipherException(e);
        }
    }

    /**
     * Encode the {@link PublicKey} in X509 format.
     *
     * @param publicKey public key
     * @return X509 encoded public key
     */
    @NonNull
    public static byte[] encodePublicKey(@NonNull PublicKey publicKey) {
        // The spec only wraps the key's own encoding, so this returns a copy of
        // publicKey.getEncoded() with no conversion.
        return new X509EncodedKeySpec(publicKey.getEncoded()).getEncoded();
    }

    /**
     * Encode the {@link PrivateKey} in PKCS8 format.
     *
     * @param privateKey private key
     * @return PKCS8 encoded private key
     */
    @NonNull
    public static byte[] encodePrivateKey(@NonNull PrivateKey privateKey) {
        // Likewise the bytes come back unchanged, so the key must already encode as PKCS#8.
        return new PKCS8EncodedKeySpec(privateKey.getEncoded()).getEncoded();
    }

    /**
     * Decode the public key.
     *
     * @param encodedPublicKey X509 encoded public key
     * @return public key
     * @throws CipherException Raised when decoding the key fails.
     */
    @NonNull
    public static PublicKey decodePublicKey(@NonNull byte[] encodedPublicKey) throws CipherException {
        try {
            // Uses a new KeyFactory on each call. Malformed bytes fail with
            // InvalidKeySpecException, which is wrapped in CipherException.
            return KeyFactory.getInstance(KEY_ALGORITHM).generatePublic(new X509EncodedKeySpec(encodedPublicKey));
        } catch (Exception e) {
            throw new CipherException(e);
        }
    }

    /**
     * Decode the private key.
     *
     * @param encodedPrivateKey PKCS8 encoded private key
     * @return private key
     * @throws CipherException Raised when decoding the key fails.
     */
    @NonNull
    public static PrivateKey decodePrivateKey(@NonNull byte[] encodedPrivateKey) throws CipherException {
        try {
            return KeyFactory.getInstance(KEY_ALGORITHM).generatePrivate(new PKCS8EncodedKeySpec(encodedPrivateKey));
        } catch (Exception e) {
            throw new CipherException(e);
        }
    }

    /**
     * Encrypt the request data.
     * <p>
     * Returns the result of encrypting the request data.
     *
     * @param plainText seed data of encoding bytes
     * @param publicKey X509 encoded public key
     * @return encrypted result
     * @throws CipherException The algorithm fails to encrypt.
     */
    @NonNull
    public byte[] encrypt(@NonNull byte[] plainText, @NonNull byte[] publicKey) throws CipherException {
        // The byte[] overloads decode the key again on every call.
        return encrypt(plainText, decodePublicKey(publicKey));
    }

    /**
     * Decrypt the request data.
     * <p>
     * Returns the result of decrypting the request data.
     *
     * @param cipherText encrypted data
     * @param privateKey PKCS8 encoded private key
     * @return decrypted result
     * @throws CipherException The algorithm fails to decrypt.
     */
    public @NonNull byte[] decrypt(@NonNull byte[] cipherText, @NonNull byte[] privateKey) throws CipherException {
        return decrypt(cipherText, decodePrivateKey(privateKey));
    }

    /**
     * Encrypt the request data.
     * <p>
     * Returns the result of encrypting the request data.
     *
     * @param plainText seed data of encoding bytes
     * @param publicKey public key
     * @return encrypted result
     * @throws CipherException The algorithm fails to encrypt.
     */
    public @NonNull byte[] encrypt(@NonNull byte[] plainText, @NonNull PublicKey publicKey) throws CipherException {
        try {
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);
            // PKCS#1 v1.5 padding uses 11 bytes. A 2048-bit key encrypts at most 256 - 11 = 245
            // bytes, and the output is always 256 bytes. Longer input fails here.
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
     * @param privateKey private key
     * @return decrypted result
     * @throws CipherException The algorithm fails to decrypt.
     */
    public @NonNull byte[] decrypt(@NonNull byte[] cipherText, @NonNull PrivateKey privateKey) throws CipherException {
        try {
            cipher.init(Cipher.DECRYPT_MODE, privateKey);
            // A wrong private key typically fails the padding check and comes out as
            // CipherException.
            return cipher.doFinal(cipherText);
        } catch (Exception e) {
            throw new CipherException(e);
        }
    }
}
