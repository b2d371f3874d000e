package com.cynovio.android.ocr.idcard;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.cynovio.android.ocr.OcrService;

/**
 * <pre xml:lang="en">
 * ID Card Recognition interface class.
 * </pre>
 * <pre xml:lang="ko">
 * 신분증 인식 인터페이스 클래스.
 * </pre>
 */
public interface IdCardRecognizer extends OcrService {

    /**
     * <pre xml:lang="en">
     * Launch ID Card Recognition Activity for the specified activity.
     * </pre>
     *
     * <pre xml:lang="ko">
     * 해당 액티비티로 신분증 인식 액티비티를 실행합니다.
     * </pre>
     *
     * @param activity <pre xml:lang="en">An application activity.</pre>
     *                 <pre xml:lang="ko">애플리케이션 액티비티.</pre>
     * @see IdCardRecognitionCallback
     * @see IdCardRecognitionData
     * @see IdCardResidentData
     * @see IdCardDriverData
     */
    void launch(@NonNull Activity activity, @NonNull IdCardRecognitionCallback callback);
}
