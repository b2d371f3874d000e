package com.cynovio.android.ocr.creditcard.ui;

import android.os.Bundle;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.cynovio.android.ocr.LiveEvent;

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
        // Typed as MutableLiveData but backed by LiveEvent. Both navigate methods publish through
        // it.
        navigationEvent = new LiveEvent<>();
        navigation = navigationEvent;
    }

    /**
     * 신용 카드 표면 인식 화면으로 이동한다.<br>
     * 주 스레드에서만 사용가능하다 (불가 시 예외를 발생시킨다).
     * 백그라운드 스레드에서 사용하는 경우 {@link androidx.lifecycle.LiveData#postValue(Object)}를 사용해야 한다.
     */
    @MainThread
    public void navigateToScan() {
        // SCAN carries no arguments; the activity passes the intent extras instead.
        final NavigationDirections directions = new NavigationDirections(NavigationId.SCAN, null);

        navigationEvent.setValue(directions);
    }

    /**
     * 카드 정보 화면으로 이동한다.<br>
     * 주 스레드에서만 사용가능하다 (불가 시 예외를 발생시킨다).
     * 백그라운드 스레드에서 사용하는 경우 {@link androidx.lifecycle.LiveData#postValue(Object)}를 사용해야 한다.
     *
     * @param height 정보 레이아웃의 높이
     */
    @MainThread
    public void navigateToInfo(int height) {
        final Bundle bundle = new Bundle();
        // The height travels under this key in the bundle given to the info screen.
        bundle.putInt("com.cynovio.arguments.INFO_LAYOUT_HEIGHT", height);

        final NavigationDirections directions = new NavigationDirections(NavigationId.INFO, bundle);
        navigationEvent.setValue(directions);
    }
}
