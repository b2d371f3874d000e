package com.cynovio.android.ocr.idcard.ui;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.cynovio.android.ocr.LiveEvent;
import com.cynovio.android.ocr.OcrException;

/* 액티비티내 화면 전환 관련하여 사용하는 뷰 모델 */
public class NavigationViewModel extends ViewModel {

    @NonNull
    private final MutableLiveData<NavigationDirections> navigationEvent;

    @NonNull
    public final LiveData<NavigationDirections> navigation;

    /**
     * 화면 전환 관리하는 뷰 모델을 생성한다.
     */
    public NavigationViewModel() {
        // Backed by LiveEvent, so each direction is handled once.
        navigationEvent = new LiveEvent<>();
        navigation = navigationEvent;
    }

    /**
     * 신분증 스캔 화면으로 이동한다.<br>
     * 주 스레드에서만 사용가능하다 (불가 시 예외를 발생시킨다).
     */
    @MainThread
    public void navigateToScan() {
        navigationEvent.setValue(new NavigationDirections(NavigationId.SCAN, null));
    }

    /**
     * 신분증 정보 화면으로 이동한다.<br>
     * 주 스레드에서만 사용가능하다 (불가 시 예외를 발생시킨다).
     */
    @MainThread
    public void navigateToInfo() {
        // The info screen reads the card from the activity-scoped IdCardRecognitionViewModel.
        navigationEvent.setValue(new NavigationDirections(NavigationId.INFO, null));
    }

    /**
     * 인식 오류로 화면을 닫는다.<br>
     * 주 스레드에서만 사용가능하다 (불가 시 예외를 발생시킨다).
     *
     * @param exception 인식 오류
     */
    @MainThread
    public void navigateToError(@NonNull OcrException exception) {
        navigationEvent.setValue(new NavigationDirections(NavigationId.ERROR, exception));
    }
}
