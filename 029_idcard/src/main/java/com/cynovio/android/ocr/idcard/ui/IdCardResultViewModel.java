package com.cynovio.android.ocr.idcard.ui;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.cynovio.android.ocr.LiveEvent;
import com.cynovio.android.ocr.OcrException;
import com.cynovio.android.ocr.OcrResults;
import com.cynovio.android.ocr.idcard.IdCardCallbackManager;
import com.cynovio.android.ocr.idcard.IdCardData;

/* 신분증 인식기 결과를 관리하는 뷰 모델 */
public class IdCardResultViewModel extends ViewModel {

    /**
     * Backed by LiveEvent. It is only ever set to true.
     */
    @NonNull
    private final MutableLiveData<Boolean> finishedEvent;

    @NonNull
    public final LiveData<Boolean> finished;

    @NonNull
    private final IdCardCallbackManager callbackManager;

    /**
     * 신분증 인식 결과를 관리하는 뷰 모델을 생성한다.<br>
     * {@link IdCardCallbackManager}의 인스턴스를 사용한다.
     */
    public IdCardResultViewModel() {
        this(IdCardCallbackManager.getInstance());
    }

    /**
     * 신분증 인식 결과를 관리하는 뷰 모델을 생성한다.
     *
     * @param callbackManager 결과를 전달하는 {@link IdCardCallbackManager} 객체.
     */
    public IdCardResultViewModel(@NonNull IdCardCallbackManager callbackManager) {
        finishedEvent = new LiveEvent<>();
        finished = finishedEvent;

        this.callbackManager = callbackManager;
    }

    /* 결과 처리 완료 여부를 반환한다. Once true, all three handlers return early. */
    private boolean isFinished() {
        return finished.getValue() != null && finished.getValue();
    }

    /**
     * 인식 성공 처리를한다.<br>
     * 주 스레드에서만 사용가능하다 (불가 시 예외를 발생시킨다).
     *
     * @param idCardData 확인된 신분증 데이터.
     */
    @MainThread
    public void onSuccess(@NonNull IdCardData idCardData) {
        if (isFinished()) {
            return;
        }

        callbackManager.notifyResult(OcrResults.SUCCESS, idCardData);
        finishedEvent.setValue(true);
    }

    /**
     * 인식 취소 처리를한다.<br>
     * 주 스레드에서만 사용가능하다 (불가 시 예외를 발생시킨다).
     */
    @MainThread
    public void onCancel() {
        if (isFinished()) {
            return;
        }

        callbackManager.notifyResult(OcrResults.CANCELED, null);
        finishedEvent.setValue(true);
    }

    /**
     * 인식 에러 처리를한다.<br>
     * 주 스레드에서만 사용가능하다 (불가 시 예외를 발생시킨다).
     *
     * @param exception 인식 오류
     */
    @MainThread
    public void onError(@NonNull OcrException exception) {
        if (isFinished()) {
            return;
        }

        callbackManager.notifyResult(exception.toResult(), null);
        finishedEvent.setValue(true);
    }
}
