/*
 * Turns an ID-card recognition payload into an IdCardRecognitionData whose field values are
 * decrypted. convertRecognitionData picks the driver or resident subtype from the payload's ID
 * type. decryptValues walks every field, and decryptString Base64-decodes each value and
 * AES-decrypts it with the given key and IV. All of this uses one cipher that is created on first
 * use and then kept in the cipher field.
 */
package com.cynovio.android.ocr.idcard;

import android.graphics.Bitmap;
import android.util.Base64;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.ocr.api.IdCardDocumentRecognitionData;
import com.cynovio.android.ocr.crypto.AESCipher;
import com.cynovio.android.ocr.crypto.AESKey;
import com.cynovio.android.ocr.crypto.CipherException;
import com.cynovio.android.ocr.crypto.Ciphers;
import com.cynovio.android.ocr.security.SecureByteArray;
import com.cynovio.android.ocr.security.SecureString;
import com.cynovio.android.ocr.security.Secures;

import java.util.HashMap;
import java.util.Map;

public class IdCardDataConverter {

    @Nullable
    private AESCipher cipher;

    @NonNull
    public IdCardRecognitionData convert(
            @NonNull Bitmap originBitmap,
            @NonNull Bitmap detectedBitmap,
            @NonNull IdCardDocumentRecognitionData recognitionData,
            @NonNull AESKey decryptionKey
    ) throws CipherException {
        return convertRecognitionData(originBitmap, detectedBitmap, recognitionData, decryptionKey);
    }

    @NonNull
    public IdCardRecognitionData convertRecognitionData(
            @NonNull Bitmap originBitmap,
            @NonNull Bitmap detectedBitmap,
            @NonNull IdCardDocumentRecognitionData recognitionData,
            @NonNull AESKey decryptionKey
    ) throws CipherException {
        // The match ignores case, so "DRIVER" also selects the driver type; any other type, null
        // included, falls to the resident branch, and the type stored in each branch is the fixed
        // lowercase literal.
        if ("driver".equalsIgnoreCase(recognitionData.getIdType())) {
            return new IdCardDriverRecognitionData(
                    originBitmap,
                    detectedBitmap,
                    recognitionData.getRequestKey(),
                    recognitionData.getResolution(),
                    "driver",
                    decryptValues(recognitionData.getIdCardValues(), decryptionKey),
                    recognitionData.getOriginJsonObject().toString()
            );
        } else {
            return new IdCardResidentRecognitionData(
                    originBitmap,
                    detectedBitmap,
                    recognitionData.getRequestKey(),
                    recognitionData.getResolution(),
                    "resident",
                    decryptValues(recognitionData.getIdCardValues(), decryptionKey),
                    recognitionData.getOriginJsonObject().toString()
            );
        }
    }

    @NonNull
    private Map<String, IdCardRecognitionData.IdCardValue> decryptValues(
            @NonNull Map<String, IdCardDocumentRecognitionData.IdCardValue> originValues,
            @NonNull AESKey decryptionKey
    ) throws CipherException {
        // Keys are kept as given; if any value fails to decrypt, the CipherException propagates
        // and no partial map is returned.
        Map<String, IdCardRecognitionData.IdCardValue> newValues = new HashMap<>();
        for (Map.Entry<String, IdCardDocumentRecognitionData.IdCardValue> entry : originValues.entrySet()) {
            newValues.put(entry.getKey(), decryptValue(entry.getValue(), decryptionKey));
        }
        return newValues;
    }

    @NonNull
    private IdCardRecognitionData.IdCardValue decryptValue(
            @NonNull IdCardDocumentRecognitionData.IdCardValue idCardValue,
            @NonNull AESKey decryptionKey
    ) throws CipherException {
        // Only the value string is decrypted; the confidence is passed through unchanged.
        SecureString secureString = decryptString(idCardValue.getValue(), decryptionKey);
        return new IdCardRecognitionData.IdCardValue(secureString, idCardValue.getConfidence());
    }

    @NonNull
    private SecureString decryptString(
            @NonNull String base64String,
            @NonNull AESKey decryptionKey
    ) throws CipherException {
        // Input that is not valid Base64 makes Base64.decode throw IllegalArgumentException, which
        // is not a CipherException and so is outside the declared throws.
        final byte[] value = Base64.decode(base64String, Base64.NO_WRAP);
        final SecureByteArray secureByteArray = SecureByteArray.wrap(getCipher().decrypt(value, decryptionKey.getKey(), decryptionKey.getIv()));
        final SecureString secureString = Secures.asSecureString(secureByteArray);
        // The wrapper is cleared only after asSecureString has read from it to build the returned
        // string.
        secureByteArray.clear();
        return secureString;
    }

    @NonNull
    private AESCipher getCipher() throws CipherException {
        // If Ciphers.aes() throws, the field stays null and the next decryption tries again.
        if (cipher == null) {
            cipher = Ciphers.aes();
        }
        return cipher;
    }


}
