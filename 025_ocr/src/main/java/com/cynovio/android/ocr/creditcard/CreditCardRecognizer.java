package com.cynovio.android.ocr.creditcard;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.cynovio.android.ocr.OcrService;

/**
 * 신용 카드 스캔 서비스 인터페이스
 */
public interface CreditCardRecognizer extends OcrService {
    /**
     * 신용 카드 스캔 화면을 표시한다.
     *
     * @param activity 신용 카드 스캔 서비스에 사용할 액티비티
     * @param callback 신용 카드 인식 시 콜백 정보
     */
    void launch(@NonNull Activity activity, @NonNull CreditCardRecognitionCallback callback);
}
