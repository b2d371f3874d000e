package com.cynovio.android.ocr.idcard.ui;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

/* 신분증 인식기 결과를 관리하는 뷰 모델 팩토리 */
public class IdCardResultViewModelFactory implements ViewModelProvider.Factory {

    /**
     * ViewModelProvider Factory.<br>
     * {@link IdCardResultViewModel}의 인스턴스를 생성한다.
     *
     * @param modelClass ViewModel 클래스
     * @return 생성된 인스턴스
     */
    @NonNull
    @Override
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        //noinspection unchecked
        return (T) new IdCardResultViewModel();
    }
}
