package com.cynovio.android.ocr.idcard.ui.info;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

/**
 * Builds an InfoViewModel without arguments and ignores the requested class, so it is only suited
 * to requests for InfoViewModel.
 */
public class InfoViewModelFactory implements ViewModelProvider.Factory {


    @NonNull
    @SuppressWarnings("unchecked")
    @Override
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        return (T) new InfoViewModel();
    }

}
