/*
 * Supplies the view-model provider with a recognition view model built from the stored application
 * and arguments bundle. create ignores the requested class and returns a new
 * CreditCardRecognitionViewModel on each call, cast unchecked to T.
 */
package com.cynovio.android.ocr.creditcard.ui.scan;

import android.app.Application;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

/**
 * {@link CreditCardRecognitionViewModel} helper factory class.
 */
public class CreditCardRecognitionViewModelFactory implements ViewModelProvider.Factory {
    @NonNull
    private final Application application;

    @NonNull
    private final Bundle arguments;

    /**
     * @param application Application.
     * @param arguments   Arguments.
     */
    public CreditCardRecognitionViewModelFactory(@NonNull Application application, @NonNull Bundle arguments) {
        // Both are held until create runs, and the bundle is read only then, when the view model's
        // constructor pulls the keys out of it.
        this.application = application;
        this.arguments = arguments;
    }

    @NonNull
    @Override
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        //noinspection unchecked
        return (T) new CreditCardRecognitionViewModel(application, arguments);
    }
}
