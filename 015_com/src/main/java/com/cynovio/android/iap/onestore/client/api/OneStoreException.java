package com.cynovio.android.iap.onestore.client.api;

import androidx.annotation.NonNull;

/**
 * OneStore exception.
 */
public class OneStoreException extends Exception {
    /**
     * The serial version UID.
     */
    private static final long serialVersionUID = 386342202617350440L;

    /**
     * The result.
     */
    private final OneStoreResult mResult;

    /**
     * Instantiates a new OneStore exception.
     *
     * @param result the result
     */
    public OneStoreException(@NonNull OneStoreResult result) {
        // The message is the code and the message joined by a colon, so code 3 with message "x"
        // gives "3:x".
        super(result.getCode() + ":" + result.getMessage());
        mResult = result;
    }

    /**
     * Instantiates a new OneStore exception.
     *
     * @param code the result code.
     */
    OneStoreException(int code) {
        // Raw codes are mapped through fromCode, so both constructors store a result object.
        this(OneStoreResult.fromCode(code));
    }

    /**
     * Gets an {@link OneStoreResult}.
     *
     * @return the result
     */
    public OneStoreResult getResult() {
        return mResult;
    }
}
