/*
 * Decrypts an encrypted credit-card recognition response into a CreditCardRecognitionData that
 * holds plaintext values in SecureString form. decodeData first decrypts each card-number entry
 * with the given AES key and IV, joins the decrypted parts into one full number, then decrypts the
 * optional expiration date. Every encrypted field goes through decryptString, which Base64-decodes
 * and decrypts it with one AES cipher that is created on first use and then reused.
 */
package com.cynovio.android.ocr.creditcard;

import android.graphics.Bitmap;
import android.util.Base64;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.ocr.api.CreditCardDocumentRecognitionData;
import com.cynovio.android.ocr.crypto.AESCipher;
import com.cynovio.android.ocr.crypto.AESKey;
import com.cynovio.android.ocr.crypto.CipherException;
import com.cynovio.android.ocr.crypto.Ciphers;
import com.cynovio.android.ocr.security.SecureByteArray;
import com.cynovio.android.ocr.security.SecureString;
import com.cynovio.android.ocr.security.Secures;

import java.util.Objects;

public class CreditCardRecognitionDataDecoder {

    /**
     * Null until the first decryption; getAesCipher fills it, and the same instance then serves
     * every later field and call on this decoder.
     */
    @Nullable
    private AESCipher aesCipher;

    /**
     * Joins the decrypted parts in array order, so groups "1234" and "5678" give "12345678"; an
     * empty array returns the fresh, empty SecureString.
     */
    @NonNull
    private static SecureString concatCardNumbers(@NonNull CreditCardRecognitionData.CardNumber[] cardNumbers) {
        SecureString result = new SecureString();
        for (CreditCardRecognitionData.CardNumber cardNumber : cardNumbers) {
            result = result.concat(cardNumber.getValue());
        }
        return result;
    }

    /**
     * Builds one decrypted entry per encrypted entry, keeping each confidence and wrapping each
     * coordinate set; one CipherException on any entry aborts the whole decode.
     */
    @NonNull
    private CreditCardRecognitionData.CardNumber[] decryptCardNumbers(@NonNull CreditCardDocumentRecognitionData recognitionData, @NonNull AESKey decryptionKey) throws CipherException {
        //noinspection ConstantConditions
        CreditCardRecognitionData.CardNumber[] results = new CreditCardRecognitionData.CardNumber[recognitionData.getCardNumbers().length];
        for (int i = 0, n = results.length; i < n; ++i) {
            // Index i must have both a number and coordinates, otherwise requireNonNull throws
            // NullPointerException, so the response must pair each card number with its
            // coordinates.
            CreditCardDocumentRecognitionData.CardNumber cardNumber = Objects.requireNonNull(recognitionData.getCardNumber(i));
            CreditCardDocumentRecognitionData.Coordinates cardNumberCoordinates = Objects.requireNonNull(recognitionData.getCardNumberCoordinates(i));

            results[i] = new CreditCardRecognitionData.CardNumber(
                    decryptString(cardNumber.getValue(), decryptionKey),
                    cardNumber.getConfidence(),
                    new CreditCardRecognitionData.Coordinates(cardNumberCoordinates.gets()));
        }
        return results;
    }

    /**
     * The expiration date is optional: a missing date returns null, but a date that is present
     * must come with coordinates or requireNonNull throws.
     */
    @Nullable
    private CreditCardRecognitionData.ExpirationDate decryptExpirationDate(@NonNull CreditCardDocumentRecognitionData recognitionData, @NonNull AESKey decryptionKey) throws CipherException {
        CreditCardDocumentRecognitionData.ExpirationDate expirationDate = recognitionData.getExpirationDate();
        if (expirationDate == null) {
            return null;
        }

        CreditCardDocumentRecognitionData.Coordinates expirationDateCoordinates = Objects.requireNonNull(recognitionData.getExpirationDateCoordinates());
        return new CreditCardRecognitionData.ExpirationDate(
                decryptString(expirationDate.getValue(), decryptionKey),
                expirationDate.getConfidence(),
                new CreditCardRecognitionData.Coordinates(expirationDateCoordinates.gets()));
    }

    /**
     * Turns one Base64 field into plaintext by decoding it without line wrapping, then decrypting
     * it with the key's own key bytes and IV.
     */
    @NonNull
    private SecureString decryptString(@NonNull String encryptedString, @NonNull AESKey decryptionKey) throws CipherException {
        byte[] encryptedBytes = Base64.decode(encryptedString, Base64.NO_WRAP);

        SecureByteArray decryptedBytes = SecureByteArray.wrap(getAesCipher().decrypt(encryptedBytes, decryptionKey.getKey(), decryptionKey.getIv()));
        SecureString decryptedString = Secures.asSecureString(decryptedBytes);
        // Cleared only after asSecureString has read the bytes, so the returned string still holds
        // the value while the intermediate buffer does not keep it.
        decryptedBytes.clear();
        return decryptedString;
    }

    /**
     * If Ciphers.aes() throws, the field stays null and the next call tries again.
     */
    @NonNull
    private AESCipher getAesCipher() throws CipherException {
        if (aesCipher == null) {
            aesCipher = Ciphers.aes();
        }
        return aesCipher;
    }

    /**
     * Gives the same result as decodeData, to which it passes every argument unchanged.
     */
    @NonNull
    public CreditCardRecognitionData decode(
            @NonNull Bitmap originBitmap,
            @NonNull Bitmap detectedBitmap,
            @NonNull CreditCardDocumentRecognitionData recognitionData,
            @NonNull AESKey decryptionKey) throws CipherException {
        return decodeData(originBitmap, detectedBitmap, recognitionData, decryptionKey);
    }

    /**
     * Card numbers are decrypted once, and that single array feeds both the joined full number and
     * the per-part list; the untouched response JSON is kept as a string alongside the decrypted
     * values.
     */
    @NonNull
    public CreditCardRecognitionData decodeData(
            @NonNull Bitmap originBitmap,
            @NonNull Bitmap detectedBitmap,
            @NonNull CreditCardDocumentRecognitionData recognitionData,
            @NonNull AESKey decryptionKey) throws CipherException {
        CreditCardRecognitionData.CardNumber[] cardNumbers = decryptCardNumbers(recognitionData, decryptionKey);

        return new CreditCardRecognitionData(
                originBitmap,
                detectedBitmap,
                recognitionData.getResolution(),
                concatCardNumbers(cardNumbers),
                cardNumbers,
                decryptExpirationDate(recognitionData, decryptionKey),
                recognitionData.getOriginJsonObject().toString());
    }
}
