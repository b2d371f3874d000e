package com.cynovio.android.ocr.crypto;

import androidx.annotation.NonNull;

/**
 * Encryption will cause an exception if something goes wrong.
 */
public class CipherException extends Exception {
    private static final long serialVersionUID = -8215547977239460487L;

    /**
     * Package-private, so only the crypto classes create it, and always around a cause.
     */
    CipherException(@NonNull Throwable throwable) {
        super(throwable);
    }
}
