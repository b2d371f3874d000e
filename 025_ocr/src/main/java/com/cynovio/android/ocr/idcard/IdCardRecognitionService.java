package com.cynovio.android.ocr.idcard;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.CynoVioLog;
import com.cynovio.android.ocr.CameraUnavailableError;
import com.cynovio.android.ocr.CameraUnavailableException;
import com.cynovio.android.ocr.LensFacing;
import com.cynovio.android.ocr.OcrService;
import com.cynovio.android.ocr.audit.OcrAuditLogger;
import com.cynovio.android.ocr.camera2.Camera2Helper;
import com.cynovio.android.ocr.view.OcrCameraPreview;

import java.io.IOException;

/**
 * 카메라를 통해 신분증(주민등록증 및 운전면허증) 정보를 인식하는 OCR 서비스
 *
 * <p>{@link OcrCameraPreview}를 통해 입력되는 이미지로 신분증 정보를 인식하고,
 * 그 결과를 리스너를 통해 통지받는다.
 */
public interface IdCardRecognitionService extends OcrService {
    /**
     * OCR 서비스 사용 가능 유무를 반환한다.
     *
     * @return 사용 가능한 상태이면 true, 사용이 불가능한 상태이면 false
     */
    static boolean isAvailable(@NonNull Context context) {
        // Only the back-facing camera is checked. The method returns true only when that check
        // throws nothing.
        try {
            Camera2Helper.checkAvailability(context, LensFacing.BACK);
            return true;
        } catch (CameraUnavailableException error) {
            // A denied camera permission is logged only at info level. Every other cause goes to
            // the audit logger under the "id-card" tag. Both paths return false.
            if (error.getError() == CameraUnavailableError.CAMERA_PERMISSION_DENIED) {
                CynoVioLog.i(IdCardRecognitionService.class.getSimpleName(), error.getMessage());
            } else {
                new OcrAuditLogger(context, "id-card").logError(error);
            }
            return false;
        }
    }

    /**
     * OCR 인식 과정에서 토치(torch) 모드를 제어한다.
     *
     * @param enabled 토치 모드 사용 여부
     */
    void setTorchModeEnabled(final boolean enabled);

    /**
     * OCR 인식 과정에서 토치(torch) 모드 사용 여부를 반환한다.
     *
     * @return 토치 모드가 사용중이면 true, 아니면 false
     */
    boolean isTorchModeEnabled();

    /**
     * <p>OCR 인식 서비스를 시작하고 OCR 과정에서 사용할 카메라 프리뷰를 지정한다.</p>
     *
     * <p>인식 결과는
     * {@link #setIdCardRecognitionListener(IdCardRecognitionListener)}에 등록된 리스너에 전달된다.
     * </p>
     *
     * @param cameraPreview 카메라 프리뷰
     * @throws IOException 카메라 프리뷰 구동 중 발생 가능한 오류
     */
    void start(@NonNull final OcrCameraPreview cameraPreview) throws IOException;

    /**
     * OCR 인식 서비스를 종료한다.
     */
    void stop();

    /**
     * OCR 인식 서비스를 종료하고 OCR 과정에 사용한 리소스를 회수한다.
     */
    void release();

    /**
     * OCR 인식 결과를 콜백 받기 위한 리스너를 지정한다.
     *
     * @param listener 리스너
     */
    void setIdCardRecognitionListener(@Nullable final IdCardRecognitionListener listener);
}
