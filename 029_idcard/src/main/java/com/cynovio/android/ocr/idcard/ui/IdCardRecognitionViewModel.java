package com.cynovio.android.ocr.idcard.ui;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.cynovio.android.ocr.idcard.IdCardRecognitionData;

/* 신분증 인식기의 인식 결과 데이터를 관리하는 뷰 모델 */
public class IdCardRecognitionViewModel extends ViewModel {

    @NonNull
    private final MutableLiveData<IdCardRecognitionData> mutableResult;

    /**
     * Read-only view of mutableResult; only setResult writes to it.
     */
    @NonNull
    public final LiveData<IdCardRecognitionData> result;

    /**
     * 신분증 인식 UI 뷰 모델을 생성한다.
     */
    public IdCardRecognitionViewModel() {
        mutableResult = new MutableLiveData<>();
        result = mutableResult;
    }

    /**
     * 인식 결과를 설정한다.<br>
     * 주 스레드에서만 사용가능하다 (불가 시 예외를 발생시킨다).
     *
     * @param data 인식 결과. null 설정 불가.
     */
    @MainThread
    public void setResult(@NonNull IdCardRecognitionData data) {
        mutableResult.setValue(data);
    }
}
