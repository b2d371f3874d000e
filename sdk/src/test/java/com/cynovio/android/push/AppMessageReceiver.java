package com.cynovio.android.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Parcel;

import com.cynovio.android.push.message.CynoVioPushMessage;
import com.cynovio.android.push.message.CynoVioRemoteMessage;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The app's receiver of push messages: it reads a message as 007's CynoVioPushMessageReceiver
 * does, after the intent went through a Parcel as between processes.
 */
public class AppMessageReceiver extends BroadcastReceiver {
    public final List<CynoVioRemoteMessage> messages = new CopyOnWriteArrayList<>();
    public final List<String> senders = new CopyOnWriteArrayList<>();

    public static AppMessageReceiver register(Context context) {
        AppMessageReceiver receiver = new AppMessageReceiver();
        context.registerReceiver(receiver, new IntentFilter(CynoVioPushMessageHandler.ACTION_MESSAGE_EVENT),
                Context.RECEIVER_NOT_EXPORTED);
        return receiver;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent delivered = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        delivered.setExtrasClassLoader(CynoVioPushMessage.class.getClassLoader());

        CynoVioPushMessage message = delivered.getParcelableExtra("com.cynovio.push.message");
        String sender = delivered.getStringExtra("com.cynovio.push.sender");
        messages.add(new CynoVioRemoteMessage("toast-default-channel", message, sender));
        senders.add(sender);
    }
}
