package com.cynovio.android.ocr.utils;

import android.content.Context;
import android.view.WindowManager;

import androidx.annotation.NonNull;

public class SystemService {

    public static int getDisplayRotation(@NonNull Context context) {
        // Get the display rotation from the window manager service.
        WindowManager manager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        // Returns a Surface.ROTATION_* constant from 0 to 3, not degrees; for example, ROTATION_90
        // is 1.
        return manager.getDefaultDisplay().getRotation();
    }
}
