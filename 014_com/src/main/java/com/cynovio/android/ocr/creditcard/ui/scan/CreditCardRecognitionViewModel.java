/*
 * Holds the recognition service for a scan screen and turns its results and the screen's torch and
 * orientation toggles into LiveData that the UI observes. The public constructor builds the
 * service from an application key and a secret key read from the arguments bundle. Both
 * constructors register this object as the service's listener, so recognition results arrive in
 * onCreditCardRecognized. The UI drives the service on the main thread: startRecognition with a
 * camera preview, then stopRecognition and releaseRecognition, plus the two toggles. A result that
 * passes isValidResult stops the service and is then published through recognizedData.
 */
package com.cynovio.android.ocr.creditcard.ui.scan;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.cynovio.android.ocr.LiveEvent;
import com.cynovio.android.ocr.OcrResult;
import com.cynovio.android.ocr.creditcard.CreditCardRecognitionData;
import com.cynovio.android.ocr.creditcard.CreditCardRecognitionListener;
import com.cynovio.android.ocr.creditcard.CreditCardRecognitionService;
import com.cynovio.android.ocr.creditcard.CreditCardRecognitionServiceFactory;
import com.cynovio.android.ocr.creditcard.view.CreditCardRecognitionCameraPreview;
import com.cynovio.android.ocr.utils.BundleUtils;

import java.io.IOException;

public class CreditCardRecognitionViewModel extends ViewModel implements CreditCardRecognitionListener {
    @NonNull
    private final CreditCardRecognitionService recognitionService;
    @NonNull
    private final MutableLiveData<CreditCardRecognitionData> recognizedData = new LiveEvent<>();
    @NonNull
    public final LiveData<CreditCardRecognitionData> recognizedDataLiveData = recognizedData;

    @NonNull
    private final MutableLiveData<Boolean> torchEnabled = new MutableLiveData<>();
    @NonNull
    public final LiveData<Boolean> torchEnabledLiveData = torchEnabled;

    @NonNull
    private final MutableLiveData<Integer> scanOrientation = new MutableLiveData<>();
    @NonNull
    public final LiveData<Integer> scanOrientationLiveData = scanOrientation;

    /**
     * Builds the service through the factory and hands it to the package constructor, so listener
     * registration happens in one place.
     */
    public CreditCardRecognitionViewModel(@NonNull Application application, @NonNull Bundle arguments) {
        this(createRecognitionService(
                application,
                BundleUtils.requireString(arguments, "com.cynovio.intent.extra.APP_KEY"),
                BundleUtils.requireString(arguments, "com.cynovio.intent.extra.SECRET_KEY"))
        );
    }

    @VisibleForTesting
    CreditCardRecognitionViewModel(@NonNull CreditCardRecognitionService recognitionService) {
        this.recognitionService = recognitionService;
        // Registers this object so the service reports its results to onCreditCardRecognized.
        this.recognitionService.setCreditCardRecognitionListener(this);
    }

    @NonNull
    private static CreditCardRecognitionService createRecognitionService(
            @NonNull Context context,
            @NonNull String appKey,
            @NonNull String secretKey
    ) {
        return new CreditCardRecognitionServiceFactory()
                .createService(context, appKey, secretKey);
    }

    @MainThread
    void startRecognition(@NonNull CreditCardRecognitionCameraPreview cameraPreview) throws IOException {
        recognitionService.start(cameraPreview);
        // Read back after start rather than assumed off, so the UI matches whatever torch state
        // the service starts with.
        torchEnabled.setValue(recognitionService.isTorchModeEnabled());
    }

    @MainThread
    void stopRecognition() {
        recognitionService.stop();
    }

    @MainThread
    void releaseRecognition() {
        recognitionService.release();
    }

    @MainThread
    void toggleTorch() {
        // Derived from the service's current state, not from torchEnabled, which stays unset until
        // start or the first toggle.
        boolean enable = !recognitionService.isTorchModeEnabled();
        recognitionService.setTorchModeEnabled(enable);

        torchEnabled.setValue(enable);
    }

    @MainThread
    void toggleScanOrientation() {
        // Switches between orientation 0 and 1.
        int orientation = recognitionService.getScanOrientation() == 0
                ? 1
                : 0;
        // The service is switched first and the LiveData afterwards, so observers that react to
        // the new value find the service already changed.
        recognitionService.setScanOrientation(orientation);
        scanOrientation.setValue(orientation);
    }

    @Override
    public void onCreditCardRecognized(@SuppressWarnings("NullableProblems") @NonNull OcrResult result, @Nullable CreditCardRecognitionData detected) {
        // Only a successful result with data that passes isValidResult ends the scan; anything
        // else is ignored, and the service is left running.
        if (result.isSuccess() && detected != null && isValidResult(detected)) {
            // Stopped before publishing, so the service is already halted when observers act on
            // the data.
            recognitionService.stop();
            recognizedData.setValue(detected);
        }
    }

    /**
     * Accepts only 3 or 4 number groups, each with confidence of at least 0.4, a full number of at
     * least 15 characters, and a non-empty expiration date with confidence of at least 0.4. For
     * example, four groups at 0.9, 0.8, 0.5 and 0.39 fail on the last group, even with a perfect
     * date.
     */
    @VisibleForTesting
    boolean isValidResult(@NonNull CreditCardRecognitionData detected) {
        CreditCardRecognitionData.CardNumber[] cardNumbers = detected.getCardNumbers();
        if (cardNumbers.length < 3 || cardNumbers.length > 4) {
            return false;
        }

        for (CreditCardRecognitionData.CardNumber cardNumber : cardNumbers) {
            if (cardNumber.getConfidence() < 0.4) {
                return false;
            }
        }

        // Counts the characters of the full number as returned, separately from the group count
        // checked above.
        if (detected.getFullCardNumber().length() < 15) {
            return false;
        }

        CreditCardRecognitionData.ExpirationDate expirationDate = detected.getExpirationDate();
        // A null date rejects the result, so a card read without an expiry never completes the
        // scan.
        return expirationDate != null
                && !expirationDate.getValue().isEmpty()
                && expirationDate.getConfidence() >= 0.4;
    }
}
