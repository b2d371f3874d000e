/*
 * Adapts the shared OcrDocumentRecognizer flow to credit cards. The superclass receives a tag, the
 * "credit-card" type string, the error code 4000111 and the shared API, key generator and audit
 * logger. This class then overrides two hooks: one sends the already-encrypted image and keys to
 * the credit-card recognition call, and the other turns that response into
 * CreditCardRecognitionData through a decoder, using both bitmaps and the symmetric key.
 */
package com.cynovio.android.ocr.creditcard.recognizer;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;
import androidx.annotation.WorkerThread;

import com.cynovio.android.ocr.OcrDocumentRecognizer;
import com.cynovio.android.ocr.api.CreditCardDocumentRecognitionData;
import com.cynovio.android.ocr.api.OcrApi;
import com.cynovio.android.ocr.api.OcrApiException;
import com.cynovio.android.ocr.api.SdkCheckKeyGenerator;
import com.cynovio.android.ocr.audit.OcrAuditLogger;
import com.cynovio.android.ocr.creditcard.CreditCardRecognitionData;
import com.cynovio.android.ocr.creditcard.CreditCardRecognitionDataDecoder;
import com.cynovio.android.ocr.crypto.AESKey;
import com.cynovio.android.ocr.crypto.CipherException;

/* 신용 카드 문서 인식기 : {@link CreditCardRecognizer} 구현체 */
class CreditCardDocumentRecognizer
        extends OcrDocumentRecognizer<CreditCardDocumentRecognitionData, CreditCardRecognitionData>
        implements CreditCardRecognizer {

    /**
     * Passed to the superclass as its first constructor argument.
     */
    private static final String TAG = "CreditCardDocumentRecognizer";

    /**
     * Set once at construction and used only by decode. It is a fresh decoder in normal use, or an
     * injected one through the test constructor.
     */
    @NonNull
    private final CreditCardRecognitionDataDecoder creditCardRecognitionDataCreator;

    /* 테스트 전용 생성자 */
    @VisibleForTesting
    CreditCardDocumentRecognizer(
            @NonNull OcrApi ocrApi,
            @NonNull SdkCheckKeyGenerator sdkCheckKeyGenerator,
            @NonNull CreditCardRecognitionDataDecoder creditCardRecognitionDataCreator,
            @NonNull OcrAuditLogger auditLogger
    ) {
        // 오류 코드 4000111을 제외한 인식 요청 실패에 대한 감사 로그를 전송한다.
        super(TAG, "credit-card", 4000111, ocrApi, sdkCheckKeyGenerator, auditLogger);
        // The assignment must follow the super call, because Java requires the superclass
        // constructor to run first.
        this.creditCardRecognitionDataCreator = creditCardRecognitionDataCreator;
    }

    /**
     * 신용 카드 문서 인식기를 생성한다.
     *
     * @param ocrApi        OCR API.
     * @param auditLogger   OCR 감사 로거.
     */
    CreditCardDocumentRecognizer(
            @NonNull OcrApi ocrApi,
            @NonNull SdkCheckKeyGenerator sdkCheckKeyGenerator,
            @NonNull OcrAuditLogger auditLogger
    ) {
        // Normal construction always uses a new CreditCardRecognitionDataDecoder. Only the test constructor lets it be
        // replaced.
        this(ocrApi, sdkCheckKeyGenerator, new CreditCardRecognitionDataDecoder(), auditLogger);
    }

    /* 인식 요청한다. */
    @WorkerThread
    @NonNull
    @Override
    protected CreditCardDocumentRecognitionData requestDocumentRecognition(
            @NonNull OcrApi ocrApi,
            @NonNull byte[] encryptedImage,
            @NonNull byte[] encryptedSymmetricKey,
            @NonNull byte[] encryptedSdkCheckKey,
            @NonNull String publicKeyVersion,
            @NonNull String sdkVersion
    ) throws OcrApiException {
        // Encryption is already done when this runs, so the five arguments are forwarded unchanged
        // and in the same order. Any OcrApiException propagates to the caller without being caught
        // here.
        return ocrApi.recognizeCreditCard(encryptedImage, encryptedSymmetricKey, encryptedSdkCheckKey,
                publicKeyVersion, sdkVersion);
    }

    /* 인식 요청에 대한 결과를 처리한다. */
    @NonNull
    @Override
    protected CreditCardRecognitionData decode(
            @NonNull Bitmap originBitmap,
            @NonNull Bitmap detectedBitmap,
            @NonNull CreditCardDocumentRecognitionData recognitionData,
            @NonNull AESKey symmetricKey
    ) throws CipherException {
        // A CipherException raised by the decoder is not handled here and reaches the caller as
        // is.
        return creditCardRecognitionDataCreator.decode(originBitmap, detectedBitmap, recognitionData, symmetricKey);
    }
}
