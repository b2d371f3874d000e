package com.cynovio.android.ocr.creditcard;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.ocr.OcrResult;

/**
 * 신용 카드 식별 시 결과를 통보 받는 콜백
 */
public interface CreditCardRecognitionCallback {
    /**
     * 신용 카드 식별 결과를 전달받는다.
     *
     * @param result OCR 구동 결과
     * @param data   OCR 결과 데이터
     */
    void onCreditCardRecognized(@NonNull final OcrResult result, @Nullable final CreditCardData data);
}
