/*
 * Owns an IdCardRecognitionService and registers itself as its listener. ScanFragment drives the
 * service through start, stop and release on the main thread. A callback is forwarded only when
 * the OCR result succeeded, the data is non-null, and isValidRecognition accepts it; the service
 * is stopped first, then the data is emitted once through recognizedData. The public constructor
 * builds the service from two strings read from the fragment arguments, while the test constructor
 * takes a ready service.
 */
package com.cynovio.android.ocr.idcard.ui.scan;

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
import com.cynovio.android.ocr.idcard.IdCardDriverRecognitionData;
import com.cynovio.android.ocr.idcard.IdCardRecognitionData;
import com.cynovio.android.ocr.idcard.IdCardRecognitionListener;
import com.cynovio.android.ocr.idcard.IdCardRecognitionService;
import com.cynovio.android.ocr.idcard.IdCardResidentRecognitionData;
import com.cynovio.android.ocr.idcard.view.IdCardRecognitionCameraPreview;
import com.cynovio.android.ocr.security.SecureString;
import com.cynovio.android.ocr.utils.BundleUtils;

import java.io.IOException;

public class ScanViewModel extends ViewModel implements IdCardRecognitionListener {

    @NonNull
    private final IdCardRecognitionService recognitionService;

    /**
     * Backed by a LiveEvent but typed as MutableLiveData. recognizedData exposes the same object
     * read-only.
     */
    @NonNull
    private final MutableLiveData<IdCardRecognitionData> recognizedEvent;

    @NonNull
    public final LiveData<IdCardRecognitionData> recognizedData;

    /**
     * Reads two required strings from the arguments by key and hands them with the application
     * context to the service factory.
     */
    public ScanViewModel(@NonNull Application application, @NonNull Bundle arguments) {
        this(createRecognitionService(application,
                BundleUtils.requireString(arguments, "com.cynovio.intent.extra.APP_KEY"),
                BundleUtils.requireString(arguments, "com.cynovio.intent.extra.SECRET_KEY")));
    }

    @VisibleForTesting
    ScanViewModel(@NonNull IdCardRecognitionService recognitionService) {
        recognizedEvent = new LiveEvent<>();
        recognizedData = recognizedEvent;

        this.recognitionService = recognitionService;
        // Registering in the constructor means callbacks can reach this model as soon as the
        // service is started.
        this.recognitionService.setIdCardRecognitionListener(this);
    }

    @NonNull
    private static IdCardRecognitionService createRecognitionService(@NonNull Context context,
                                                                     @NonNull String appKey,
                                                                     @NonNull String secretKey) {
        return new com.cynovio.android.ocr.idcard.IdCardRecognitionServiceFactory().createService(context, appKey, secretKey);
    }

    /**
     * Any IOException from the service propagates to ScanFragment.onResume, which turns it into an
     * error navigation.
     */
    @MainThread
    void start(@NonNull IdCardRecognitionCameraPreview cameraPreview) throws IOException {
        recognitionService.start(cameraPreview);
    }

    @MainThread
    void stop() {
        recognitionService.stop();
    }

    @MainThread
    void release() {
        recognitionService.release();
    }

    @Override
    public void onIdCardRecognized(@NonNull OcrResult result, @Nullable IdCardRecognitionData idCardRecognitionData) {
        // Failed, null or invalid results are dropped silently and the service keeps running. The
        // service is stopped before publishing, so it is already paused when observers react.
        if (result.isSuccess()
                && idCardRecognitionData != null
                && isValidRecognition(idCardRecognitionData)) {
            // 신분증 판정 완료되면 Scan 서비스를 일시정지.
            recognitionService.stop();
            // 판정 정보를 event에 전송.
            recognizedEvent.setValue(idCardRecognitionData);
        }
    }

    /**
     * 신분증 데이터 유효성 검사.
     *
     * @param idCardRecognitionData 신분증 데이터.
     * @return 신분증 검사 결과.
     */
    /* package */
    @VisibleForTesting
    boolean isValidRecognition(@NonNull IdCardRecognitionData idCardRecognitionData) {
        // Each checked field's confidence must be at least this value; the comparison is
        // inclusive.
        double validConfidence = 0.4;
        if (idCardRecognitionData instanceof IdCardResidentRecognitionData) {
            IdCardResidentRecognitionData residentData = (IdCardResidentRecognitionData) idCardRecognitionData;

            // The resident number must split on '-' into exactly a 6-character and a 7-character
            // part. For example, "123456-1234567" passes, while the same digits without the hyphen
            // give one part and fail.
            SecureString[] resNumbers = residentData.getResidentNumber().getValue().split('-');
            if (resNumbers.length != 2 || resNumbers[0].length() != 6 || resNumbers[1].length() != 7) {
                // 주민번호 형식이 아닌 경우.
                return false;
            }

            // Three or four dot-separated parts are accepted. For example, "a.b.c" gives three
            // parts and passes, while a value without dots gives one part and fails.
            SecureString[] issueDates = residentData.getIssueDate().getValue().split('.');
            if (!(issueDates.length == 3 || issueDates.length == 4)) {
                // 날짜가 아닌 경우.
                return false;
            }

            // All four resident fields must reach the threshold; the && chain stops at the first
            // one that falls short.
            return residentData.getName().getConfidence() >= validConfidence
                    && residentData.getResidentNumber().getConfidence() >= validConfidence
                    && residentData.getIssueDate().getConfidence() >= validConfidence
                    && residentData.getIssuer().getConfidence() >= validConfidence;
        } else {
            IdCardDriverRecognitionData driverData = (IdCardDriverRecognitionData) idCardRecognitionData;

            SecureString[] resNumbers = driverData.getResidentNumber().getValue().split('-');
            if (resNumbers.length != 2 || resNumbers[0].length() != 6 || resNumbers[1].length() != 7) {
                // 주민번호 형식이 아닌 경우.
                return false;
            }
            // The license number needs four hyphen-separated groups of 2, 2, 6 and 2 characters,
            // for example "12-34-567890-12".
            SecureString[] licenseNumbers = driverData.getDriverLicenseNumber().getValue().split('-');
            if (licenseNumbers.length != 4
                    || licenseNumbers[0].length() != 2
                    || licenseNumbers[1].length() != 2
                    || licenseNumbers[2].length() != 6
                    || licenseNumbers[3].length() != 2) {
                // 면허번호가 12자리가 아닌 경우.
                return false;
            }

            SecureString[] issueDates = driverData.getIssueDate().getValue().split('.');
            if (!(issueDates.length == 3 || issueDates.length == 4)) {
                // 날짜가 아닌 경우.
                return false;
            }

            // Seven driver fields must reach the threshold. The condition field is not checked
            // here.
            return driverData.getName().getConfidence() >= validConfidence
                    && driverData.getResidentNumber().getConfidence() >= validConfidence
                    && driverData.getIssueDate().getConfidence() >= validConfidence
                    && driverData.getIssuer().getConfidence() >= validConfidence
                    && driverData.getDriverLicenseNumber().getConfidence() >= validConfidence
                    && driverData.getSerialNumber().getConfidence() >= validConfidence
                    && driverData.getLicenseType().getConfidence() >= validConfidence;
        }
    }

}
