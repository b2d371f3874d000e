/*
 * Builds credit-card recognition services by pairing a camera manager, a card processor and an
 * audit logger in one CreditCardRecognitionServiceImpl. The three entry points chain together:
 * create reads the keys from the configuration, the context-based createService builds the default
 * factories and logger from those keys, and the factory-based createService does the assembly.
 * Each call returns a new service with its own camera manager and processor.
 */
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
import com.cynovio.android.ocr.creditcard.processor.CreditCardProcessor;
import com.cynovio.android.ocr.creditcard.processor.CreditCardProcessorFactory;

/**
 * A factory class used to create credit-card recognition services.
 *
 * @see CreditCardRecognitionService
 */
public class CreditCardRecognitionServiceFactory
        implements OcrServiceFactory<CreditCardRecognitionService> {

    /**
     * Lowest-level assembly, where callers can pass their own factories and logger in place of the
     * defaults.
     */
    @NonNull
    public CreditCardRecognitionService createService(
            @NonNull CameraManagerFactory cameraManagerFactory,
            @NonNull CreditCardProcessorFactory creditCardRecognitionProcessorFactory,
            @NonNull final OcrAuditLogger auditLogger
    ) {
        // Each factory is asked for a fresh object here, so two services never share a camera
        // manager or processor made by this method.
        CameraManager cameraManager = cameraManagerFactory.create();
        CreditCardProcessor processor = creditCardRecognitionProcessorFactory.create();
        return new CreditCardRecognitionServiceImpl(cameraManager, processor, auditLogger);
    }

    /**
     * Default wiring from app and secret keys alone.
     */
    @NonNull
    public CreditCardRecognitionService createService(
            @NonNull Context context,
            @NonNull String appKey,
            @NonNull String secretKey
    ) {
        // The same keys go to both the processor factory and the audit logger, and the logger is
        // tagged "credit-card" for its entries.
        return createService(
                CameraManagerFactoryProvider.get(new OcrCameraSourceFactory(context)),
                new CreditCardProcessorFactory(context, appKey, secretKey),
                new OcrAuditLogger(context, "credit-card", appKey, secretKey));
    }

    /**
     * The configuration is used only for its app key and secret key.
     */
    @NonNull
    @Override
    public CreditCardRecognitionService create(@NonNull Context context, @NonNull OcrConfiguration configuration) {
        return createService(context, configuration.getAppKey(), configuration.getSecretKey());
    }
}
