package com.cynovio.android.ocr;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * {@link OcrServiceFactory}를 저장하는 저장소 클래스
 */
public interface OcrServiceFactoryStore {
    /**
     * {@link OcrService} 타입에 해당하는 {@link OcrServiceFactory}를 반환한다
     *
     * @param serviceClass  Ocr Service의 클래스
     * @param <T>           Ocr Service의 구현 클래스
     * @return {@link OcrService} 타입에 해당하는 {@link OcrServiceFactory} 객체
     */
    @Nullable
    @MainThread
    <T extends OcrService> OcrServiceFactory<T> get(@NonNull Class<T> serviceClass);

    /**
     * {@link OcrServiceFactory}를 저장한다
     *
     * @param serviceClass  Ocr Service의 클래스
     * @param factory       Ocr Service의 기능을 제공하는 {@link OcrServiceFactory}
     */
    @MainThread
    <T extends OcrService> void put(@NonNull Class<T> serviceClass, @NonNull OcrServiceFactory<T> factory);
}
