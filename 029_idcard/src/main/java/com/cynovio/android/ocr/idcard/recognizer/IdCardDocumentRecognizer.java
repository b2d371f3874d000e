package com.cynovio.android.ocr.idcard.recognizer;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import com.cynovio.android.ocr.OcrDocumentRecognizer;
import com.cynovio.android.ocr.api.IdCardDocumentRecognitionData;
import com.cynovio.android.ocr.api.OcrApi;
import com.cynovio.android.ocr.api.OcrApiException;
import com.cynovio.android.ocr.api.SdkCheckKeyGenerator;
import com.cynovio.android.ocr.audit.OcrAuditLogger;
import com.cynovio.android.ocr.crypto.AESKey;
import com.cynovio.android.ocr.crypto.CipherException;
import com.cynovio.android.ocr.idcard.IdCardDataConverter;
import com.cynovio.android.ocr.idcard.IdCardRecognitionData;

/* 신분증 문서 인식기 : {@link IdCardRecognizer} 구현체 */
class IdCardDocumentRecognizer
        extends OcrDocumentRecognizer<IdCardDocumentRecognitionData, IdCardRecognitionData>
        implements IdCardRecognizer {

    @NonNull
    private final IdCardDataConverter idCardDataConverter = new IdCardDataConverter();

    IdCardDocumentRecognizer(
            @NonNull OcrApi ocrApi,
            @NonNull SdkCheckKeyGenerator sdkCheckKeyGenerator,
            @NonNull OcrAuditLogger auditLogger
    ) {
        // 오류 코드 4000121을 제외한 인식 요청 실패에 대한 감사 로그를 전송한다.
        super("IdCardDocumentRecognizer", "id-card", 4000121, ocrApi, sdkCheckKeyGenerator, auditLogger);
    }

    @WorkerThread
    @NonNull
    @Override
    protected IdCardDocumentRecognitionData requestDocumentRecognition(
            @NonNull OcrApi ocrApi,
            @NonNull byte[] encryptedImage,
            @NonNull byte[] encryptedSymmetricKey,
            @NonNull byte[] encryptedSdkCheckKey,
            @NonNull String publicKeyVersion,
            @NonNull String sdkVersion
    ) throws OcrApiException {
        return ocrApi.recognizeIdCard(encryptedImage, encryptedSymmetricKey, encryptedSdkCheckKey,
                publicKeyVersion, sdkVersion);
    }

    @NonNull
    @Override
    protected IdCardRecognitionData decode(
            @NonNull Bitmap originBitmap,
            @NonNull Bitmap detectedBitmap,
            @NonNull IdCardDocumentRecognitionData recognitionData,
            @NonNull AESKey symmetricKey
    ) throws CipherException {
        return idCardDataConverter.convert(originBitmap, detectedBitmap, recognitionData, symmetricKey);
    }
}
