package com.cynovio.android.ocr;

import android.graphics.Bitmap;
import android.util.Base64;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;
import androidx.annotation.WorkerThread;

import com.cynovio.android.CynoVioSdk;
import com.cynovio.android.ocr.api.OcrApi;
import com.cynovio.android.ocr.api.OcrApiException;
import com.cynovio.android.ocr.api.PublicKeyData;
import com.cynovio.android.ocr.api.PublicKeyType;
import com.cynovio.android.ocr.api.SdkCheckKeyGenerator;
import com.cynovio.android.ocr.audit.OcrAuditLog;
import com.cynovio.android.ocr.audit.OcrAuditLogContainer;
import com.cynovio.android.ocr.audit.OcrAuditLogger;
import com.cynovio.android.ocr.crypto.AESKey;
import com.cynovio.android.ocr.crypto.CipherException;
import com.cynovio.android.ocr.crypto.Ciphers;
import com.cynovio.android.ocr.security.SecureByteArray;
import com.cynovio.android.ocr.utils.AESKeyGenerator;
import com.cynovio.android.ocr.utils.BitmapUtils;

import java.io.IOException;

/**
 * 문서 인식기 : 신용 카드와 신분증 인식기가 함께 쓰는 인식 절차. 문서마다 다른 것은 공개키 종류, 감사 로그에서
 * 제외할 오류 코드, 인식 API 호출({@link #requestDocumentRecognition})과 결과 변환({@link #decode})이다.
 *
 * @param <D> 서버의 인식 응답 데이터
 * @param <R> 인식 결과 데이터
 */
public abstract class OcrDocumentRecognizer<D, R> {

    @NonNull
    private final String tag;

    @NonNull
    private final String publicKeyType;

    /* 인식 요청 실패 중 감사 로그를 보내지 않는 오류 코드 */
    private final int unauditedErrorCode;

    @NonNull
    private final OcrApi ocrApi;

    @NonNull
    private final SdkCheckKeyGenerator sdkCheckKeyGenerator;

    @NonNull
    private final OcrAuditLogger auditLogger;

    @NonNull
    private final OcrAuditLogContainer auditLogContainer;

    /**
     * Filled by the first successful fetch and reused for every later recognition on this
     * instance. A failed fetch leaves it null, so the next call requests the key again.
     */
    @Nullable
    private PublicKeyData publicKeyData;

    protected OcrDocumentRecognizer(
            @NonNull String tag,
            @NonNull @PublicKeyType String publicKeyType,
            int unauditedErrorCode,
            @NonNull OcrApi ocrApi,
            @NonNull SdkCheckKeyGenerator sdkCheckKeyGenerator,
            @NonNull OcrAuditLogger auditLogger
    ) {
        this.tag = tag;
        this.publicKeyType = publicKeyType;
        this.unauditedErrorCode = unauditedErrorCode;
        this.ocrApi = ocrApi;
        this.sdkCheckKeyGenerator = sdkCheckKeyGenerator;
        this.auditLogger = auditLogger;
        // The container decides whether an audit log may be sent, using the sent times it records.
        // Each recognizer creates its own, so that record is per instance.
        this.auditLogContainer = new OcrAuditLogContainer();
    }

    /* 문서 종류에 맞는 인식 API를 호출한다. */
    @WorkerThread
    @NonNull
    protected abstract D requestDocumentRecognition(
            @NonNull OcrApi ocrApi,
            @NonNull byte[] encryptedImage,
            @NonNull byte[] encryptedSymmetricKey,
            @NonNull byte[] encryptedSdkCheckKey,
            @NonNull String publicKeyVersion,
            @NonNull String sdkVersion
    ) throws OcrApiException;

    /* 인식 결과를 복호화 및 인식 결과 데이터를 생성한다. */
    @NonNull
    protected abstract R decode(
            @NonNull Bitmap originBitmap,
            @NonNull Bitmap detectedBitmap,
            @NonNull D recognitionData,
            @NonNull AESKey symmetricKey
    ) throws CipherException;

    /* OCR에서 사용할 공개키를 조회한다. 캐시된 값이 있다면 해당 값을 반환한다. */
    @WorkerThread
    @NonNull
    private PublicKeyData fetchPublicKey() throws OcrException {
        // 캐시값이 있는 경우 해당값을 반환한다.
        if (publicKeyData != null) {
            return publicKeyData;
        }

        try {
            Logger.d(tag, "Request public key.");
            // 공개키를 발급받아 멤버로 저장하고 반환한다.
            return publicKeyData = ocrApi.getPublicKey(publicKeyType);
        } catch (OcrApiException e) {
            Logger.e(tag, "Public key request failed: " + e.getMessage());

            final OcrAuditLog log = new OcrAuditLog("Public key request failed.", e);

            // 요청에 실패한 공개키에 대한 감사 로그를 전송한다.
            if (auditLogContainer.isLoggable(log)) {
                auditLogger.logError(log);
                auditLogContainer.updateSentTime(log);
            }

            // The API error code is carried over, so callers see the same code the server
            // returned.
            throw new OcrException(e.getCode(), e.getMessage(), e);
        }
    }

    /* SDK 확인 키를 생성한다. */
    @NonNull
    private String createSdkCheckKey() {
        return sdkCheckKeyGenerator.generate();
    }

    /* 이미지를 대칭키로 암호화한다. */
    @NonNull
    private byte[] encryptImage(@NonNull Bitmap bitmap, @NonNull AESKey symmetricKey) throws OcrException {
        final SecureByteArray imageBytes;
        try {
            imageBytes = SecureByteArray.wrap(bitmapToBytes(bitmap));
        } catch (IOException e) {
            // A bitmap conversion failure becomes an OcrException without an error code.
            throw new OcrException(e.getMessage(), e);
        }

        // The finally block clears the plain image bytes whether encryption succeeds or throws.
        try {
            // 이미지의 바이트 배열의 암호화된 바이트 배열을 반환한다.
            return Ciphers.aes().encrypt(imageBytes.getBytes(), symmetricKey.getKey(), symmetricKey.getIv());
        } catch (CipherException e) {
            throw new OcrException(e.getMessage(), e);
        } finally {
            // 이미지 바이트 배열을 메모리에서 지운다.
            imageBytes.clear();
        }
    }

    /* SDK 확인 키를 대칭키로 암호화한다. */
    @VisibleForTesting
    @NonNull
    byte[] encryptSdkCheckKey(@NonNull String sdkCheckKey, @NonNull AESKey symmetricKey) throws OcrException {
        // String.getBytes() uses the platform default charset, which is UTF-8 on Android.
        try {
            // SDK 확인 문자열의 바이트 배열을 대칭키를 사용해 암호화한 바이트 배열을 반환한다.
            return Ciphers.aes().encrypt(sdkCheckKey.getBytes(), symmetricKey.getKey(), symmetricKey.getIv());
        } catch (CipherException e) {
            throw new OcrException(e.getMessage(), e);
        }
    }

    /* 대칭키를 공개키로 암호화한다. */
    @NonNull
    private byte[] encryptSymmetricKey(@NonNull AESKey symmetricKey, @NonNull PublicKeyData publicKeyData) throws OcrException {
        // 문자열 형태의 공개키를 바이트 배열로 변환한다.
        final byte[] publicKeyBytes = Base64.decode(publicKeyData.getKey(), Base64.NO_WRAP);

        try {
            // 대칭키의 바이트 배열을 공개키로 암호화한 바이트 배열을 반환한다.
            return Ciphers.rsa().encrypt(symmetricKey.getKey(), publicKeyBytes);
        } catch (CipherException e) {
            throw new OcrException(e.getMessage(), e);
        }
    }

    /* 인식 요청한다. */
    @WorkerThread
    @NonNull
    private D requestRecognition(
            @NonNull byte[] encryptedImage,
            @NonNull byte[] encryptedSymmetricKey,
            @NonNull byte[] encryptedSdkCheckKey,
            @NonNull PublicKeyData publicKeyData
    ) throws OcrException {
        try {
            Logger.d(tag, "Request recognition.");
            // The version sent must belong to the same PublicKeyData that encrypted the symmetric
            // key.
            return requestDocumentRecognition(ocrApi, encryptedImage, encryptedSymmetricKey, encryptedSdkCheckKey,
                    publicKeyData.getVersion(), CynoVioSdk.getSdkVersion());
        } catch (OcrApiException e) {
            Logger.e(tag, "Recognition failure: " + e.getMessage());

            final OcrAuditLog log = new OcrAuditLog("Recognition request failed.", e);

            // 문서마다 정한 오류 코드를 제외한 인식 요청 실패에 대한 감사 로그를 전송한다.
            if (log.getErrorCode() != unauditedErrorCode && auditLogContainer.isLoggable(log)) {
                auditLogger.logError(log);
                auditLogContainer.updateSentTime(log);
            }

            throw new OcrException(e.getCode(), e.getMessage(), e);
        }
    }

    /* 인식 요청에 대한 결과를 처리한다. */
    @NonNull
    private R toRecognitionData(
            @NonNull Bitmap originBitmap,
            @NonNull Bitmap detectedBitmap,
            @NonNull D recognitionData,
            @NonNull AESKey symmetricKey
    ) throws OcrException {
        try {
            // 인식 결과를 복호화 및 인식 결과 데이터를 생성한다.
            return decode(originBitmap, detectedBitmap, recognitionData, symmetricKey);
        } catch (CipherException e) {
            throw new OcrException(e.getMessage(), e);
        }
    }

    /**
     * The public key is fetched first, so a key failure stops the call before any encryption. A
     * new AES key is made on every call and serves for the image, the SDK check key and the
     * response. Only detectedBitmap is encrypted and sent; originBitmap is used only to build the
     * result.
     */
    @WorkerThread
    @NonNull
    public R recognize(@NonNull Bitmap originBitmap, @NonNull Bitmap detectedBitmap) throws OcrException {
        // 공개키를 발급 받는다.
        final PublicKeyData publicKeyData = fetchPublicKey();
        // 암호화에 사용할 대칭키를 생성한다.
        final AESKey symmetricKey = generateAesKey();

        // 검출된 비트맵을 대칭키로 암호화한다.
        final byte[] encryptedImage = encryptImage(detectedBitmap, symmetricKey);
        // 대칭키를 공개키로 암호화한다.
        final byte[] encryptedSymmetricKey = encryptSymmetricKey(symmetricKey, publicKeyData);
        // SDK 확인 키를 생성한다.
        final String sdkCheckKey = createSdkCheckKey();
        // SDK 확인 키를 대칭키로 암호화한다.
        final byte[] encryptedSdkCheckKey = encryptSdkCheckKey(sdkCheckKey, symmetricKey);

        // 인식 요청한다.
        final D recognitionData =
                requestRecognition(encryptedImage, encryptedSymmetricKey, encryptedSdkCheckKey, publicKeyData);

        // 인식 요청에 대한 결과를 처리한다.
        return toRecognitionData(originBitmap, detectedBitmap, recognitionData, symmetricKey);
    }

    /* 비트맵을 바이트 배열로 변환한다. */
    @VisibleForTesting
    @NonNull
    byte[] bitmapToBytes(@NonNull Bitmap bitmap) throws IOException {
        // Package-visible as a test seam for the conversion.
        return BitmapUtils.bitmapToByteArray(bitmap);
    }

    /* 새로운 대칭키를 생성한다. */
    @VisibleForTesting
    @NonNull
    AESKey generateAesKey() {
        // Package-visible so tests can supply a fixed key.
        return AESKeyGenerator.generate();
    }
}
