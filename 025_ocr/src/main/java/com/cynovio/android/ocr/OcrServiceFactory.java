package com.cynovio.android.ocr;

import android.content.Context;

import androidx.annotation.NonNull;

/**
 * {@link OcrService}를 생성하는 {@link OcrServiceFactory} 인터페이스
 *
 * @param <T> {@link OcrService}의 하위 클래스 타입
 */
public interface OcrServiceFactory<T extends OcrService> {
    /**
     * {@link OcrService}를 생성하는 메소드
     *
     * @param context               어플리케이션의 컨텍스트
     * @param ocrConfiguration      OCR 서비스의 설정
     * @return {@link OcrService} 기능을 구현한 인스턴스
     */
    @NonNull
    T create(@NonNull Context context, @NonNull OcrConfiguration ocrConfiguration);
}
