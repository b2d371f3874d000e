package com.cynovio.android.push.listener;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.push.message.CynoVioPushMessage;

import java.util.EnumMap;
import java.util.Map;

/**
 * Holds the app's listeners, one per type, and hands them the events.
 */
public final class PushListenerManager {
    private static final PushListenerManager INSTANCE = new PushListenerManager();

    private final Map<PushListener.Type, PushListener> listeners = new EnumMap<>(PushListener.Type.class);

    private PushListenerManager() {
    }

    @NonNull
    public static PushListenerManager getInstance() {
        return INSTANCE;
    }

    /**
     * A null listener removes the one of that type.
     */
    public synchronized void setListener(@NonNull PushListener.Type type, @Nullable PushListener listener) {
        if (listener == null) {
            listeners.remove(type);
        } else {
            listeners.put(type, listener);
        }
    }

    @Nullable
    private synchronized PushListener getListener(@NonNull PushListener.Type type) {
        return listeners.get(type);
    }

    public void onClickNotification(@NonNull CynoVioPushMessage message) {
        PushListener listener = getListener(PushListener.Type.CLICK_NOTIFICATION);
        if (listener != null) {
            ((OnClickListener) listener).onClick(message);
        }
    }

    public void onReceiveAction(@NonNull PushAction action) {
        PushListener listener = getListener(PushListener.Type.RECEIVE_ACTION);
        if (listener != null) {
            ((OnActionListener) listener).onAction(action);
        }
    }
}
