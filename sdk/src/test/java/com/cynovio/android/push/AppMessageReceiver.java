package com.cynovio.android.push;

import android.content.Context;
import android.content.IntentFilter;

import androidx.annotation.NonNull;

import com.cynovio.android.push.message.CynoVioRemoteMessage;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The app's receiver of push messages, as an app writes it: a CynoVioPushMessageReceiver.
 */
public class AppMessageReceiver extends CynoVioPushMessageReceiver {
    public final List<CynoVioRemoteMessage> messages = new CopyOnWriteArrayList<>();
    public final List<String> senders = new CopyOnWriteArrayList<>();

    public static AppMessageReceiver register(Context context) {
        AppMessageReceiver receiver = new AppMessageReceiver();
        context.registerReceiver(receiver, new IntentFilter(CynoVioPushMessageHandler.ACTION_MESSAGE_EVENT),
                Context.RECEIVER_NOT_EXPORTED);
        return receiver;
    }

    @Override
    public void onMessageReceived(@NonNull Context context, @NonNull CynoVioRemoteMessage remoteMessage) {
        messages.add(remoteMessage);
        senders.add(remoteMessage.getSender());
    }
}
