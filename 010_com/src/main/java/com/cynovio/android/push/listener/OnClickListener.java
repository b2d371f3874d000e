package com.cynovio.android.push.listener;

import androidx.annotation.NonNull;

import com.cynovio.android.push.message.CynoVioPushMessage;

/**
 * Called when the user taps a notification of a message.
 */
public interface OnClickListener extends PushListener {
    void onClick(@NonNull CynoVioPushMessage message);
}
