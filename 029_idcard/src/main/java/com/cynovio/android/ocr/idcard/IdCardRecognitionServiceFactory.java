package com.cynovio.android.ocr.idcard;

import android.content.Context;

import androidx.annotation.NonNull;

import com.cynovio.android.ocr.CameraManagerFactory;
import com.cynovio.android.ocr.CameraManagerFactoryProvider;
import com.cynovio.android.ocr.OcrCameraSourceFactory;
import com.cynovio.android.ocr.OcrConfiguration;
import com.cynovio.android.ocr.OcrServiceFactory;
import com.cynovio.android.ocr.audit.OcrAuditLogger;

/**
 * 신분증을 인식할 수 있는 {@link IdCardRecognitionService}를 생성하는 팩토리 클래스.
 */
public class IdCardRecognitionServiceFactory implements OcrServiceFactory<IdCardRecognitionService> {

    /**
     * {@inheritDoc}
     *
     * @param context       {@link Context}
     * @param configuration OCR 서비스 설정
     * @return {@link IdCardRecognitionService} 구현체
     * @see #createService(Context, String, String)
     */
    @Override
    @NonNull
    public IdCardRecognitionService create(@NonNull Context context, @NonNull OcrConfiguration configuration) {
        // Only the app key and secret key are taken from the configuration.
        return createService(context, configuration.getAppKey(), configuration.getSecretKey());
    }

    /**
     * 이미지에 포함된 신분증을 인식하는 인식 서비스를 생성한다.
     *
     * @param context   {@link Context}
     * @param appKey    앱 키
     * @param secretKey 시크릿 키
     * @return 신분증 인식 서비스 {@link IdCardRecognitionService}
     */
    @NonNull
    public IdCardRecognitionService createService(@NonNull Context context, @NonNull String appKey, @NonNull String secretKey) {
        // Audit entries from this service are tagged "id-card" and carry the same keys as the
        // processor factory.
        return createService(
                CameraManagerFactoryProvider.get(new OcrCameraSourceFactory(context)),
                new com.cynovio.android.ocr.idcard.processor.IdCardProcessorFactory(context, appKey, secretKey),
                new OcrAuditLogger(context, "id-card", appKey, secretKey)
        );
    }

    /**
     * Takes its collaborators as arguments so they can be substituted; every call creates a fresh
     * camera manager and a fresh processor.
     */
    @NonNull
    public IdCardRecognitionService createService(@NonNull CameraManagerFactory cameraManagerFactory, @NonNull com.cynovio.android.ocr.idcard.processor.IdCardProcessorFactory idCardRecognitionProcessorFactory, @NonNull OcrAuditLogger auditLogger) {
        return new IdCardRecognitionServiceImpl(cameraManagerFactory.create(), idCardRecognitionProcessorFactory.create(), auditLogger);
    }

}
