/*
 * Performs an identity-card authenticity check as a hybrid-encrypted server request. Each public
 * check generates a fresh AES key and has IdCardRequestEncryptor encrypt the card fields with it.
 * It then fetches the RSA public key (cached after the first success), AES-encrypts a newly
 * generated SDK check key, RSA-encrypts the AES key, and sends everything through OcrApi with the
 * public key version and SDK version. Card-data checks send the card's request key, while resident
 * and driver checks send a caller-supplied API key. Cipher and API failures are rethrown as
 * OcrException, and some API failures are also passed to the audit logger when an
 * OcrAuditLogContainer allows it.
 */
package com.cynovio.android.ocr.idcard.authenticator;

import android.util.Base64;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;
import androidx.annotation.WorkerThread;

import com.cynovio.android.CynoVioSdk;
import com.cynovio.android.ocr.Logger;
import com.cynovio.android.ocr.OcrException;
import com.cynovio.android.ocr.api.DriverAuthenticityRequestData;
import com.cynovio.android.ocr.api.IdCardAuthenticityRequestData;
import com.cynovio.android.ocr.api.OcrApi;
import com.cynovio.android.ocr.api.OcrApiException;
import com.cynovio.android.ocr.api.PublicKeyData;
import com.cynovio.android.ocr.api.ResidentAuthenticityRequestData;
import com.cynovio.android.ocr.api.SdkCheckKeyGenerator;
import com.cynovio.android.ocr.audit.OcrAuditLog;
import com.cynovio.android.ocr.audit.OcrAuditLogContainer;
import com.cynovio.android.ocr.audit.OcrAuditLogger;
import com.cynovio.android.ocr.crypto.AESKey;
import com.cynovio.android.ocr.crypto.CipherException;
import com.cynovio.android.ocr.crypto.Ciphers;
import com.cynovio.android.ocr.idcard.IdCardData;
import com.cynovio.android.ocr.idcard.IdCardRecognitionData;
import com.cynovio.android.ocr.security.SecureString;
import com.cynovio.android.ocr.utils.AESKeyGenerator;

class IdCardDocumentAuthenticatorImpl implements IdCardVerifier {

    private static final String LOG_TAG = "IdCardDocumentAuthenticator";

    @NonNull
    private final OcrApi ocrApi;
    @NonNull
    private final IdCardRequestEncryptor requestDataCreator;
    @NonNull
    private final SdkCheckKeyGenerator sdkCheckKeyGenerator;
    @NonNull
    private final OcrAuditLogger auditLogger;
    /**
     * Created per instance, so each authenticator asks its own container whether an audit log may
     * be sent.
     */
    @NonNull
    private final OcrAuditLogContainer auditLogContainer;

    /**
     * Public key from the first successful fetch. It stays null until then, and a failed fetch
     * leaves it null so the next check retries the request; every check on this instance reuses
     * it.
     */
    @Nullable
    private PublicKeyData publicKeyData;

    /**
     * Lets tests inject the encryptor; the production constructor below supplies a new
     * IdCardRequestEncryptor.
     */
    @VisibleForTesting
    IdCardDocumentAuthenticatorImpl(@NonNull OcrApi ocrApi, @NonNull SdkCheckKeyGenerator sdkCheckKeyGenerator, @NonNull IdCardRequestEncryptor idCardAuthenticityRequestDataCreator, @NonNull OcrAuditLogger auditLogger) {
        this.ocrApi = ocrApi;
        this.sdkCheckKeyGenerator = sdkCheckKeyGenerator;
        this.requestDataCreator = idCardAuthenticityRequestDataCreator;
        this.auditLogger = auditLogger;
        this.auditLogContainer = new OcrAuditLogContainer();
    }

    IdCardDocumentAuthenticatorImpl(@NonNull OcrApi ocrApi, @NonNull SdkCheckKeyGenerator sdkCheckKeyGenerator, @NonNull OcrAuditLogger auditLogger) {
        this(ocrApi, sdkCheckKeyGenerator, new IdCardRequestEncryptor(), auditLogger);
    }

    /**
     * Shared tail of the two card-data checks. The caller must already have encrypted requestData
     * with symmetricKey, because this method sends only the RSA-wrapped form of that same key. The
     * steps run in order, so a failed key fetch or encryption stops before the authenticity
     * request is sent.
     */
    private boolean authenticateWithKey(@NonNull AESKey symmetricKey, @NonNull String requestKey, @NonNull IdCardAuthenticityRequestData requestData) throws OcrException {
        // Request public key and generate sdk check key to verify id card
        PublicKeyData publicKeyData = fetchPublicKey();
        String sdkCheckKey = generateSdkCheckKey();

        // Encrypt sdk check key and symmetric key
        byte[] encryptedSdkCheckKey = encryptSdkCheckKey(sdkCheckKey, symmetricKey);
        byte[] encryptedAESKey = encryptSymmetricKey(symmetricKey, publicKeyData);

        // Send id card authenticity request
        return sendAuthenticityRequest(encryptedAESKey, encryptedSdkCheckKey, publicKeyData, requestKey, requestData);
    }

    /**
     * Same steps as authenticateWithKey; only the final request differs, carrying the API key
     * instead of a card request key and audit-logging its failures.
     */
    private boolean authenticateWithApiKey(@NonNull AESKey symmetricKey, @NonNull String apiKey, @NonNull IdCardAuthenticityRequestData requestData) throws OcrException {
        // Request public key and generate sdk check key to verify id card
        PublicKeyData publicKeyData = fetchPublicKey();
        String sdkCheckKey = generateSdkCheckKey();

        // Encrypt sdk check key and symmetric key
        byte[] encryptedSdkCheckKey = encryptSdkCheckKey(sdkCheckKey, symmetricKey);
        byte[] encryptedAESKey = encryptSymmetricKey(symmetricKey, publicKeyData);

        // Send id card authenticity request
        return sendApiKeyAuthenticityRequest(encryptedAESKey, encryptedSdkCheckKey, publicKeyData, apiKey, requestData);
    }

    /**
     * Fetch public key for id card.
     */
    @WorkerThread
    @NonNull
    private PublicKeyData fetchPublicKey() throws OcrException {
        PublicKeyData cachedKey;
        // The field is read once into a local, so the null check and the return see the same
        // value.
        if ((cachedKey = publicKeyData) != null) {
            return cachedKey;
        }
        try {
            Logger.d(LOG_TAG, "Request public key.");
            // Assigns the field and returns the same object, so later checks skip the network call
            // for the rest of this instance's life.
            return publicKeyData = ocrApi.getPublicKey("id-card");
        } catch (OcrApiException e) {
            Logger.e(LOG_TAG, "Public key request failed: " + e.getMessage());
            OcrAuditLog log = new OcrAuditLog("Public key request failed.", e);
            // The log is sent only when the container allows it; the container is then updated
            // with this log's send time.
            if (auditLogContainer.isLoggable(log)) {
                auditLogger.logError(log);
                auditLogContainer.updateSentTime(log);
            }
            // Keeps the API error code in the rethrown OcrException, unlike the cipher failures
            // below, which wrap only the message.
            throw new OcrException(e.getCode(), e.getMessage(), e);
        }
    }

    @NonNull
    private byte[] encryptSymmetricKey(@NonNull AESKey symmetricKey, @NonNull PublicKeyData publicKeyData) throws OcrException {
        // The key arrives Base64-encoded; a decoding error from android.util.Base64 is an
        // IllegalArgumentException and is not converted to OcrException here.
        byte[] publicKey = Base64.decode(publicKeyData.getKey(), Base64.NO_WRAP);
        try {
            // Only the raw AES key bytes are RSA-encrypted; the IV is not part of this payload.
            return Ciphers.rsa().encrypt(symmetricKey.getKey(), publicKey);
        } catch (CipherException e) {
            throw new OcrException(e.getMessage(), e);
        }
    }

    @NonNull
    private byte[] encryptSdkCheckKey(@NonNull String sdkCheckKey, @NonNull AESKey encryptionKey) throws OcrException {
        try {
            // Uses both the key and its IV; getBytes uses the platform default charset, which is
            // UTF-8 on Android.
            return Ciphers.aes().encrypt(sdkCheckKey.getBytes(), encryptionKey.getKey(), encryptionKey.getIv());
        } catch (CipherException e) {
            throw new OcrException(e.getMessage(), e);
        }
    }

    /**
     * Send ID Card authentication request.
     */
    @WorkerThread
    private boolean sendAuthenticityRequest(@NonNull byte[] encryptedAESKey, @NonNull byte[] encryptedSdkCheckKey, @NonNull PublicKeyData publicKeyData, @NonNull String requestKey, @NonNull IdCardAuthenticityRequestData requestData) throws OcrException {
        try {
            Logger.d(LOG_TAG, "Request ID card authenticity.");
            return ocrApi.authenticateIdCard(encryptedAESKey, encryptedSdkCheckKey, publicKeyData.getVersion(), CynoVioSdk.getSdkVersion(), requestKey, requestData);
        } catch (OcrApiException e) {
            // Failures on this card-data path are logged locally but not sent to the audit logger.
            Logger.e(LOG_TAG, "Authenticity failure: " + e.getMessage());
            throw new OcrException(e.getCode(), e.getMessage(), e);
        }
    }

    @WorkerThread
    private boolean sendApiKeyAuthenticityRequest(@NonNull byte[] encryptedAESKey, @NonNull byte[] encryptedSdkCheckKey, @NonNull PublicKeyData publicKeyData, @NonNull String apiKey, @NonNull IdCardAuthenticityRequestData requestData) throws OcrException {
        try {
            Logger.d(LOG_TAG, "Request ID card authenticity with apiKey.");
            return ocrApi.authenticateIdCardWithApiKey(encryptedAESKey, encryptedSdkCheckKey, publicKeyData.getVersion(), CynoVioSdk.getSdkVersion(), apiKey, requestData);
        } catch (OcrApiException e) {
            Logger.e(LOG_TAG, "Authenticity failure: " + e.getMessage());

            // Same container gate as the public key failure, with its own message.
            OcrAuditLog log = new OcrAuditLog("Authenticity request failed.", e);
            if (auditLogContainer.isLoggable(log)) {
                auditLogger.logError(log);
                auditLogContainer.updateSentTime(log);
            }

            throw new OcrException(e.getCode(), e.getMessage(), e);
        }
    }

    /**
     * Create request data for id card authenticity request.
     */
    @NonNull
    private IdCardAuthenticityRequestData createRequestData(@NonNull IdCardData idCardData, @NonNull AESKey encryptionKey) throws OcrException {
        // Cipher failures while encrypting card fields become an OcrException without an error
        // code; the four create methods differ only in which encryptor overload they call.
        try {
            return requestDataCreator.createRequestData(idCardData, encryptionKey);
        } catch (CipherException e) {
            throw new OcrException(e.getMessage(), e);
        }
    }

    @NonNull
    private IdCardAuthenticityRequestData createRecognitionRequestData(@NonNull IdCardRecognitionData idCardData, @NonNull AESKey encryptionKey) throws OcrException {
        try {
            return requestDataCreator.createRequestData(idCardData, encryptionKey);
        } catch (CipherException e) {
            throw new OcrException(e.getMessage(), e);
        }
    }

    @NonNull
    private ResidentAuthenticityRequestData createResidentRequestData(@NonNull SecureString name, @NonNull SecureString residentNumber, @NonNull SecureString issueDate, @NonNull AESKey encryptionKey) throws OcrException {
        try {
            return requestDataCreator.createResidentRequestData(name, residentNumber, issueDate, encryptionKey);
        } catch (CipherException e) {
            throw new OcrException(e.getMessage(), e);
        }
    }

    @NonNull
    private DriverAuthenticityRequestData createDriverRequestData(@NonNull SecureString name, @NonNull SecureString residentNumber, @NonNull SecureString driverLicenseNumber, @NonNull SecureString serialNumber, @NonNull AESKey encryptionKey) throws OcrException {
        try {
            return requestDataCreator.createDriverRequestData(name, residentNumber, driverLicenseNumber, serialNumber, encryptionKey);
        } catch (CipherException e) {
            throw new OcrException(e.getMessage(), e);
        }
    }

    @Override
    public boolean authenticate(@NonNull IdCardData idCardData) throws OcrException {
        // Prepare symmetric key and request data
        AESKey symmetricKey = generateAesKey();
        // Request data is encrypted before any network call, so an encryption failure never
        // reaches the server.
        IdCardAuthenticityRequestData requestData = createRequestData(idCardData, symmetricKey);

        // Fetch public key, encrypt symmetric key and request authenticity.
        return authenticateWithKey(symmetricKey, idCardData.getRequestKey(), requestData);
    }

    @Override
    public boolean authenticate(@NonNull IdCardRecognitionData idCardData) throws OcrException {
        // Prepare symmetric key and request data
        AESKey symmetricKey = generateAesKey();
        IdCardAuthenticityRequestData requestData = createRecognitionRequestData(idCardData, symmetricKey);

        // Fetch public key, encrypt symmetric key and request authenticity.
        return authenticateWithKey(symmetricKey, idCardData.getRequestKey(), requestData);
    }

    @Override
    public boolean authenticateResidentTypeWithApiKey(@NonNull SecureString name, @NonNull SecureString residentNumber, @NonNull SecureString issueDate, @NonNull String apiKey) throws OcrException {
        // Prepare symmetric key and request data
        AESKey symmetricKey = generateAesKey();
        // The resident request data is passed on as IdCardAuthenticityRequestData, as is the
        // driver data below, so both share the API-key send path.
        ResidentAuthenticityRequestData requestData = createResidentRequestData(name, residentNumber, issueDate, symmetricKey);

        // Fetch public key, encrypt symmetric key and request authenticity.
        return authenticateWithApiKey(symmetricKey, apiKey, requestData);
    }

    @Override
    public boolean authenticateDriverTypeWithApiKey(@NonNull SecureString name, @NonNull SecureString residentNumber, @NonNull SecureString driverLicenseNumber, @NonNull SecureString serialNumber, @NonNull String apiKey) throws OcrException {
        // Prepare symmetric key and request data
        AESKey symmetricKey = generateAesKey();
        DriverAuthenticityRequestData requestData = createDriverRequestData(name, residentNumber, driverLicenseNumber, serialNumber, symmetricKey);

        // Fetch public key, encrypt symmetric key and request authenticity.
        return authenticateWithApiKey(symmetricKey, apiKey, requestData);
    }

    @VisibleForTesting
    @NonNull
    AESKey generateAesKey() {
        // Called once per check, so each request gets its own key object; tests can override it to
        // get a fixed key.
        return AESKeyGenerator.generate();
    }

    @VisibleForTesting
    @NonNull
    String generateSdkCheckKey() {
        // Also called once per check, after the public key is fetched and before any encryption of
        // the check key.
        return sdkCheckKeyGenerator.generate();
    }

}
