package com.cynovio.android.ocr.creditcard.ui;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.cynovio.android.ocr.creditcard.CreditCardRecognitionData;

/* 신용 카드 표면 인식기의 인식 결과 데이터를 관리하는 뷰 모델 */
public class CreditCardRecognitionViewModel extends ViewModel {

    @NonNull
    private final MutableLiveData<CreditCardRecognitionData> mutableResult;

    /**
     * Read-only view of mutableResult; only setResult and clearResult write to it.
     */
    @NonNull
    public final LiveData<CreditCardRecognitionData> result;

    /**
     * 신용 카드 표면 인식 UI 뷰 모델을 생성한다.
     */
    public CreditCardRecognitionViewModel() {
        mutableResult = new MutableLiveData<>();
        result = mutableResult;
    }

    /**
     * 인식 결과를 설정한다.<br>
     * 주 스레드에서만 사용가능하다 (불가 시 예외를 발생시킨다).
     * 백그라운드 스레드에서 사용하는 경우 {@link androidx.lifecycle.LiveData#postValue(Object)}를 사용해야 한다.
     *
     * @param data 인식 결과. null 설정 불가.
     */
    @MainThread
    public void setResult(@NonNull CreditCardRecognitionData data) {
        // setValue delivers to active observers synchronously on the main thread.
        mutableResult.setValue(data);
    }

    /**
     * 인식 결과를 지운다.<br>
     * 주 스레드에서만 사용가능하다 (불가 시 예외를 발생시킨다).
     * 백그라운드 스레드에서 사용하는 경우 {@link androidx.lifecycle.LiveData#postValue(Object)}를 사용해야 한다.
     */
    @MainThread
    public void clearResult() {
        // Observers receive null after this call and must accept it.
        mutableResult.setValue(null);
    }
}
