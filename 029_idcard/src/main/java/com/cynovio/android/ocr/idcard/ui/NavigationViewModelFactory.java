package com.cynovio.android.ocr.idcard.ui;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

/* 액티비티내 화면 전환 관련하여 사용하는 뷰 모델 팩토리 */
public class NavigationViewModelFactory implements ViewModelProvider.Factory {

    /**
     * ViewModelProvider Factory.<br>
     * {@link NavigationViewModel}의 인스턴스를 생성한다.
     *
     * @param modelClass ViewModel 클래스
     * @return 생성된 인스턴스
     */
    @NonNull
    @Override
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        //noinspection unchecked
        return (T) new NavigationViewModel();
    }
}
