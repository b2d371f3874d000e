/*
 * Provides one shared factory store. It is filled once with a factory for each of the six OCR
 * service types, and every CynoVioOcrServices made through its three-argument constructor uses it
 * to create services.
 */
package com.cynovio.android.ocr;

import androidx.annotation.NonNull;

import com.cynovio.android.ocr.creditcard.CreditCardRecognitionService;
import com.cynovio.android.ocr.creditcard.CreditCardRecognitionServiceFactory;
import com.cynovio.android.ocr.creditcard.CreditCardRecognizer;
import com.cynovio.android.ocr.creditcard.CreditCardRecognizerFactory;
import com.cynovio.android.ocr.idcard.IdCardAuthenticator;
import com.cynovio.android.ocr.idcard.IdCardAuthenticatorFactory;
import com.cynovio.android.ocr.idcard.IdCardAuthenticityService;
import com.cynovio.android.ocr.idcard.IdCardAuthenticityServiceFactory;
import com.cynovio.android.ocr.idcard.IdCardRecognitionService;
import com.cynovio.android.ocr.idcard.IdCardRecognitionServiceFactory;
import com.cynovio.android.ocr.idcard.IdCardRecognizer;
import com.cynovio.android.ocr.idcard.IdCardRecognizerFactory;

/**
 * {@link OcrServiceFactoryStore} 객체를 제공하는 {@link OcrServiceFactoryStoreProvider} 클래스
 */
public class OcrServiceFactoryStoreProvider {
    /**
     * The constructor is private, so the class is reached only through the static get.
     */
    private OcrServiceFactoryStoreProvider() {
    }

    /**
     * {@link OcrServiceFactoryStore} 객체를 반환한다.
     *
     * @return {@link OcrServiceFactoryStore} 객체
     */
    @NonNull
    public static OcrServiceFactoryStore get() {
        // SingletonHolder is initialized on the first call here. The JVM's class initialization
        // then creates and fills the store lazily and exactly once.
        return SingletonHolder.instance;
    }

    private static final class SingletonHolder {
        @NonNull
        private static final OcrServiceFactoryStore instance = new DefaultOcrServiceFactoryStore();

        // The store starts with the factory of each OCR service in the SDK.
        static {
            // Both the default-UI types and the plain service types are registered. Asking
            // CynoVioOcrServices.create for any class not put here throws IllegalStateException.
            instance.put(IdCardAuthenticator.class, new IdCardAuthenticatorFactory());
            instance.put(IdCardAuthenticityService.class, new IdCardAuthenticityServiceFactory());
            instance.put(CreditCardRecognizer.class, new CreditCardRecognizerFactory());
            instance.put(CreditCardRecognitionService.class, new CreditCardRecognitionServiceFactory());
            instance.put(IdCardRecognizer.class, new IdCardRecognizerFactory());
            instance.put(IdCardRecognitionService.class, new IdCardRecognitionServiceFactory());
        }
    }
}
