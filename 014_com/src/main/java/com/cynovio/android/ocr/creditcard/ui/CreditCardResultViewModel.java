package com.cynovio.android.ocr.creditcard.ui;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.cynovio.android.ocr.LiveEvent;
import com.cynovio.android.ocr.OcrException;
import com.cynovio.android.ocr.OcrResults;
import com.cynovio.android.ocr.creditcard.CreditCardData;
import com.cynovio.android.ocr.creditcard.CreditCardRecognitionData;
import com.cynovio.android.ocr.creditcard.CreditCardRecognitionCallbackManager;
import com.cynovio.android.ocr.security.SecureString;

/* 신용 카드 표면 인식기 결과를 관리하는 뷰 모델 */
public class CreditCardResultViewModel extends ViewModel {

    /**
     * Backed by LiveEvent. It is only ever set to true.
     */
    @NonNull
    private final MutableLiveData<Boolean> finishedEvent;

    @NonNull
    public final LiveData<Boolean> finished;

    @NonNull
    private final CreditCardRecognitionCallbackManager resultManager;

    /**
     * 신용 카드 표면 인식 결과를 관리하는 뷰 모델을 생성한다.<br>
     * {@link CreditCardRecognitionCallbackManager}의 인스턴스를 사용한다.
     */
    public CreditCardResultViewModel() {
        // The default uses the manager returned by CreditCardRecognitionCallbackManager.getInstance(). The other constructor lets a
        // different one be supplied.
        this(CreditCardRecognitionCallbackManager.getInstance());
    }

    /**
     * 신용 카드 표면 인식 결과를 관리하는 뷰 모델을 생성한다.
     *
     * @param resultManager 결과를 관리하는 {@link CreditCardRecognitionCallbackManager} 객체.
     */
    public CreditCardResultViewModel(@NonNull CreditCardRecognitionCallbackManager resultManager) {
        finishedEvent = new LiveEvent<>();
        finished = finishedEvent;

        this.resultManager = resultManager;
    }

    /* LiveData를 읽고 결과 처리 완료 여부를 반환한다. */
    private boolean isFinished() {
        // A null value means nothing has been set yet and counts as not finished. Once true, all
        // three handlers return early, so the first outcome wins.
        return finished.getValue() != null && finished.getValue();
    }

    /* 인식 결과를 카드 데이터로 변환한다. */
    private static @NonNull CreditCardData toCreditCardData(@NonNull CreditCardRecognitionData recognitionData) {
        // The number of entries follows getCardNumbers(). Each entry's value goes into a new
        // array, so an empty input gives an empty array.
        final int cardCount = recognitionData.getCardNumbers().length;
        final SecureString[] cardNumbers = new SecureString[cardCount];

        for (int i = 0 ; i < cardCount ; i++) {
            cardNumbers[i] = recognitionData.getCardNumbers()[i].getValue();
        }

        return new CreditCardData(
                recognitionData.getFullCardNumber(),
                cardNumbers,
                recognitionData.getExpirationDate() == null ? null : recognitionData.getExpirationDate().getValue()
        );
    }

    /**
     * 인식 성공 처리를한다.<br>
     * 주 스레드에서만 사용가능하다 (불가 시 예외를 발생시킨다).
     * 백그라운드 스레드에서 사용하는 경우 {@link androidx.lifecycle.LiveData#postValue(Object)}를 사용해야 한다.
     *
     * @param recognitionData 인식 결과 데이터.
     */
    @MainThread
    public void onSuccess(@NonNull CreditCardRecognitionData recognitionData) {
        // 이미 처리가 끝난 경우 중복 호출을 수행하지 않는다.
        if (isFinished()) {
            return;
        }

        // 인식 성공한 정보를 설정한다.
        resultManager.notifyRecognized(OcrResults.SUCCESS, toCreditCardData(recognitionData));

        // 처리가 끝났음을 설정한다.
        finishedEvent.setValue(true);
    }

    /**
     * 인식 취소 처리를한다.<br>
     * 주 스레드에서만 사용가능하다 (불가 시 예외를 발생시킨다).
     * 백그라운드 스레드에서 사용하는 경우 {@link androidx.lifecycle.LiveData#postValue(Object)}를 사용해야 한다.
     */
    @MainThread
    public void onCancel() {
        // 이미 처리가 끝난 경우 중복 호출을 수행하지 않는다.
        if (isFinished()) {
            return;
        }

        // 인식 취소 정보를 설정한다.
        resultManager.notifyRecognized(OcrResults.CANCELED, null);

        // 처리가 끝났음을 설정한다.
        finishedEvent.setValue(true);
    }

    /**
     * 인식 에러 처리를한다.<br>
     * 주 스레드에서만 사용가능하다 (불가 시 예외를 발생시킨다).
     * 백그라운드 스레드에서 사용하는 경우 {@link androidx.lifecycle.LiveData#postValue(Object)}를 사용해야 한다.
     */
    @MainThread
    public void onError(@NonNull OcrException exception) {
        // 이미 처리가 끝난 경우 중복 호출을 수행하지 않는다.
        if (isFinished()) {
            return;
        }

        // 인식 오류 정보를 설정한다.
        resultManager.notifyRecognized(exception.toResult(), null);

        // 처리가 끝났음을 설정한다.
        finishedEvent.setValue(true);
    }
}
