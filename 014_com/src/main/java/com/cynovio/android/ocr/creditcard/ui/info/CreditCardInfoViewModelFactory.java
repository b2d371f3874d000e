/*
 * Always builds a new CreditCardInfoViewModel, whatever class is requested, so callers must
 * request only that class.
 */
package com.cynovio.android.ocr.creditcard.ui.info;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

public class CreditCardInfoViewModelFactory implements ViewModelProvider.Factory {
    @SuppressWarnings("unchecked")
    @NonNull
    @Override
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        return (T) new CreditCardInfoViewModel();
    }
}
