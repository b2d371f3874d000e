package com.cynovio.android.ocr.api;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

/**
 * Interface that can communicate with the OCR server.
 */
public interface OcrApi {
    /**
     * Returns the RSA encryption key received from the server.
     * This method communicates synchronously, so please call it inside a worker thread.
     *
     * @param publicKeyType Type of key to request
     * @return Received key information
     * @throws OcrApiException if there is a problem with communication.
     * @see PublicKeyData
     * @see PublicKeyType
     */
    @WorkerThread
    @NonNull
    PublicKeyData getPublicKey(@NonNull @PublicKeyType String publicKeyType) throws OcrApiException;

    /**
     * Recognize credit cards synchronously.
     * <p>
     * The using AES secret key must be encrypted with the RSA public key through the {@link #getPublicKey(String)} method.
     *
     * @param encryptedKey Encrypted AES256 secret key using RSA public key
     * @param iv           AES 256 CBC encryption iv
     * @param imageData    The AES256 encrypted image data
     * @param appKey       App key generated in the console
     * @param secretKey    Secret key generated in the console
     * @return Credit Card Recognition Result
     * @throws OcrApiException if there is a problem with communication.
     * @see #getPublicKey(String)
     */
    @WorkerThread
    @NonNull
    CreditCardDocumentRecognitionData recognizeCreditCard(
            @NonNull byte[] encryptedKey,
            @NonNull byte[] iv,
            @NonNull byte[] imageData,
            @NonNull String appKey,
            @NonNull String secretKey
    ) throws OcrApiException;

    /**
     * Recognize ID cards synchronously.
     * <p>
     * The using AES secret key must be encrypted with the RSA public key through the {@link #getPublicKey(String)} method.
     *
     * @param encryptedKey Encrypted AES256 secret key using RSA public key
     * @param iv           AES 256 CBC encryption iv
     * @param imageData    AES256 encrypted image data
     * @param appKey       App key generated in the console
     * @param secretKey    Secret key generated in the console
     * @return ID Card Recognition Result
     * @throws OcrApiException if there is a problem with communication.
     * @see #getPublicKey(String)
     * @see #authenticateIdCard(byte[], byte[], String, String, String, IdCardAuthenticityRequestData)
     * @see #authenticateIdCardWithApiKey(byte[], byte[], String, String, String, IdCardAuthenticityRequestData)
     */
    @WorkerThread
    @NonNull
    IdCardDocumentRecognitionData recognizeIdCard(
            @NonNull byte[] encryptedKey,
            @NonNull byte[] iv,
            @NonNull byte[] imageData,
            @NonNull String appKey,
            @NonNull String secretKey
    ) throws OcrApiException;

    /**
     * Perform ID card authentication synchronously.
     * <p>
     * The using AES secret key must be encrypted with the RSA public key through the {@link #getPublicKey(String)} method.
     *
     * @param encryptedKey Encrypted AES256 secret key using RSA public key
     * @param iv           AES 256 CBC encryption iv
     * @param requestKey   Request key
     * @param appKey       App key generated in the console
     * @param secretKey    Secret key generated in the console
     * @param requestData  Card information required when running card authentication
     * @return Whether the public card has been authenticated
     * @throws OcrApiException if there is a problem with communication.
     * @see #recognizeIdCard(byte[], byte[], byte[], String, String)
     * @see #authenticateIdCardWithApiKey(byte[], byte[], String, String, String, IdCardAuthenticityRequestData)
     */
    @WorkerThread
    boolean authenticateIdCard(
            @NonNull byte[] encryptedKey,
            @NonNull byte[] iv,
            @NonNull String requestKey,
            @NonNull String appKey,
            @NonNull String secretKey,
            @NonNull IdCardAuthenticityRequestData requestData
    ) throws OcrApiException;

    /**
     * Perform ID card authentication using API key encryption synchronously.
     *
     * @param apiKey       Personal authentication API key value
     * @param shareString  Key to be shared with the server
     * @param requestKey   Request key
     * @param appKey       App key generated in the console
     * @param secretKey    Secret key generated in the console
     * @param requestData Card information required when running card authentication
     * @return Whether the public card has been authenticated
     * @throws OcrApiException if there is a problem with communication.
     * @see #recognizeIdCard(byte[], byte[], byte[], String, String)
     * @see #authenticateIdCard(byte[], byte[], String, String, String, IdCardAuthenticityRequestData)
     */
    @WorkerThread
    boolean authenticateIdCardWithApiKey(
            @NonNull byte[] apiKey,
            @NonNull byte[] shareString,
            @NonNull String requestKey,
            @NonNull String appKey,
            @NonNull String secretKey,
            @NonNull IdCardAuthenticityRequestData requestData
    ) throws OcrApiException;
}
