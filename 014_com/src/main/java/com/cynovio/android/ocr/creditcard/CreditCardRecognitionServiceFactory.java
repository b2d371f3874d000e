package com.cynovio.android.ocr.creditcard;

import android.content.Context;

import androidx.annotation.NonNull;

import com.cynovio.android.ocr.CameraManager;
import com.cynovio.android.ocr.CameraManagerFactory;
import com.cynovio.android.ocr.CameraManagerFactoryProvider;
import com.cynovio.android.ocr.OcrCameraSourceFactory;
import com.cynovio.android.ocr.OcrConfiguration;
import com.cynovio.android.ocr.OcrServiceFactory;
import com.cynovio.android.ocr.audit.OcrAuditLogger;

/**
 * A factory class used to create credit-card recognition services.
 *
 * @see CreditCardRecognitionService
 */
public class CreditCardRecognitionServiceFactory
        implements OcrServiceFactory<CreditCardRecognitionService> {

    /**
     * This overload takes the factories explicitly so dependencies can be injected.
     */
    @NonNull
    public CreditCardRecognitionService createService(
            @NonNull CameraManagerFactory cameraManagerFactory,
            @NonNull com.cynovio.android.ocr.creditcard.processor.nnci1b creditCardRecognitionProcessorFactory,
            @NonNull final OcrAuditLogger auditLogger
    ) {
        // Each call creates its own CameraManager and processor, so services do not share camera
        // or processing state.
        CameraManager cameraManager = cameraManagerFactory.create();
        com.cynovio.android.ocr.creditcard.processor.eldavik_2 processor = creditCardRecognitionProcessorFactory.eldavik();
        return new CreditCardRecognitionServiceImpl(cameraManager, processor, auditLogger);
    }

    @NonNull
    public CreditCardRecognitionService createService(
            @NonNull Context context,
            @NonNull String appKey,
            @NonNull String secretKey
    ) {
        // Builds the default dependencies from the context and credentials. The audit logger is
        // tagged "credit-card".
        return createService(
                CameraManagerFactoryProvider.get(new OcrCameraSourceFactory(context)),
                new com.cynovio.android.ocr.creditcard.processor.nnci1b(context, appKey, secretKey),
                new OcrAuditLogger(context, "credit-card", appKey, secretKey));
    }

    @NonNull
    @Override
    public CreditCardRecognitionService create(@NonNull Context context, @NonNull OcrConfiguration configuration) {
        // Only the configuration's app key and secret key are used.
        return createService(context, configuration.getAppKey(), configuration.getSecretKey());
    }
}
