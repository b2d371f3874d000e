package com.cynovio.android.push.listener;

import androidx.annotation.NonNull;

/**
 * Called when the user taps an action button of a notification.
 */
public interface OnActionListener extends PushListener {
    void onAction(@NonNull PushAction action);
}
