/*
 * Carries the application and the fragment arguments into ScanViewModel's two-argument
 * constructor, which ViewModelProvider cannot call without a factory.
 */
package com.cynovio.android.ocr.idcard.ui.scan;

import android.app.Application;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

public class ScanViewModelFactory implements ViewModelProvider.Factory {

    @NonNull
    private final Application application;
    @NonNull
    private final Bundle arguments;

    public ScanViewModelFactory(@NonNull Application application, @NonNull Bundle arguments) {
        this.application = application;
        this.arguments = arguments;
    }

    @NonNull
    @SuppressWarnings("unchecked")
    @Override
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        // Ignores modelClass and always builds a ScanViewModel. The provider calls this only when
        // its store has no instance yet.
        return (T) new ScanViewModel(application, arguments);
    }
}
