package com.cynovio.example;

import android.app.Application;

import com.cynovio.android.CynoVioSdk;

/**
 * Starts the SDK as an app does: once, from its Application.
 */
public class ExampleApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        CynoVioSdk.initialize(this);
    }
}
