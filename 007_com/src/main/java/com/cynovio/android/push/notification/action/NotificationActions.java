/*
 * Turns the buttons of a push message's rich payload into NotificationCompat actions. Each action
 * is wired to a PendingIntent from NotificationActionPendingIntents and is handled later by
 * NotificationActionIntentHandler. The first overload reads the buttons from the message; the
 * second takes a list and maps each button in order. A button whose type maps to no known
 * ActionType, or a reply button below API 24, gives no action. Every action uses icon 0 and the
 * button name as its title.
 */
package com.cynovio.android.push.notification.action;

import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;
import androidx.core.app.RemoteInput;

import com.cynovio.android.push.listener.PushAction;
import com.cynovio.android.push.message.ButtonInfo;
import com.cynovio.android.push.message.CynoVioPushMessage;
import com.cynovio.android.push.message.RichMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class NotificationActions {

    /**
     * Returns null when the message has no rich payload, or when the payload's button list is
     * null. Otherwise it delegates to the list overload.
     */
    @Nullable
    public static List<NotificationCompat.Action> createNotificationActions(@NonNull Context context,
                                                                            int notificationId,
                                                                            @NonNull String notificationChannelId,
                                                                            @NonNull CynoVioPushMessage message) {
        final List<ButtonInfo> buttons;
        if ((buttons = getButtons(message)) == null) {
            return null;
        }

        return createNotificationActions(context, buttons, notificationId, notificationChannelId, message);
    }

    /**
     * The result keeps the order of the buttons and can be shorter than the list. For example,
     * buttons REPLY, OPEN_URL and DISMISS on API 23 give two actions, OPEN_URL then DISMISS. An
     * empty list gives an empty list.
     */
    @NonNull
    public static List<NotificationCompat.Action> createNotificationActions(@NonNull Context context,
                                                                            List<ButtonInfo> buttons,
                                                                            int notificationId,
                                                                            @NonNull String notificationChannelId,
                                                                            @NonNull CynoVioPushMessage message) {
        List<NotificationCompat.Action> actions = new ArrayList<>();
        for (ButtonInfo button : buttons) {
            NotificationCompat.Action action = null;
            // Create the action for the button's type; a type the SDK doesn't know gives none.
            PushAction.ActionType actionType = PushAction.ActionType.from(button.getButtonType());
            if (actionType == null) {
                continue;
            }
            switch (actionType) {
                case REPLY:
                    // Inline reply through RemoteInput on an action needs API 24 (N). On older
                    // devices the reply button is dropped.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        // The button's hint becomes the RemoteInput label, shown as the
                        // placeholder in the reply field.
                        action = createReplyAction(context, button.getName(), button.getHint(), notificationId, notificationChannelId, message);
                    }
                    break;
                case OPEN_URL:
                    action = createOpenUrlAction(context, button.getName(), button.getLink(), notificationId, notificationChannelId, message);
                    break;
                case OPEN_APP:
                    action = createOpenAppAction(context, button.getName(), notificationId, notificationChannelId, message);
                    break;
                case DISMISS:
                    action = createDismissAction(context, button.getName(), notificationId, notificationChannelId, message);
                    break;
            }

            // action is still null for a reply button below API 24, so such a button adds nothing
            // to the list.
            if (action != null) {
                actions.add(action);
            }
        }

        return actions;
    }

    @Nullable
    private static List<ButtonInfo> getButtons(@NonNull CynoVioPushMessage message) {
        RichMessage richMessage;
        if ((richMessage = message.getRichMessage()) == null) {
            return null;
        }

        return richMessage.getButtons();
    }

    @RequiresApi(api = Build.VERSION_CODES.N)
    @NonNull
    private static NotificationCompat.Action createReplyAction(@NonNull Context context,
                                                               @Nullable String title,
                                                               @Nullable String resultName,
                                                               int notificationId,
                                                               @NonNull String notificationChannelId,
                                                               @NonNull CynoVioPushMessage message) {
        // A fresh random key per reply action. The same key is given to the RemoteInput and stored
        // in the PendingIntent extras, which lets the handler find the typed text in the results.
        String replyInputResultKey = UUID.randomUUID().toString();
        PendingIntent replyPendingIntent = NotificationActionPendingIntents.createReplyPendingIntent(
                context,
                replyInputResultKey,
                notificationId,
                notificationChannelId,
                message);

        return buildReplyAction(replyInputResultKey, title, resultName, replyPendingIntent);
    }

    @RequiresApi(api = Build.VERSION_CODES.N)
    @NonNull
    private static NotificationCompat.Action buildReplyAction(@NonNull String replyInputResultKey,
                                                              @Nullable String title,
                                                              @Nullable String resultName,
                                                              @NonNull PendingIntent replyPendingIntent) {
        RemoteInput remoteInput = createRemoteInput(replyInputResultKey, resultName);
        // allowGeneratedReplies lets the system offer suggested replies for this action besides
        // the text field.
        return new NotificationCompat.Action.Builder(0, title, replyPendingIntent)
                .addRemoteInput(remoteInput)
                .setAllowGeneratedReplies(true)
                .build();
    }

    @NonNull
    private static NotificationCompat.Action createOpenUrlAction(@NonNull Context context,
                                                                 @Nullable String title,
                                                                 @Nullable String openUrl,
                                                                 int notificationId,
                                                                 @NonNull String notificationChannelId,
                                                                 @NonNull CynoVioPushMessage message) {
        PendingIntent openUrlPendingIntent = NotificationActionPendingIntents.createOpenUrlPendingIntent(
                context,
                openUrl,
                notificationId,
                notificationChannelId,
                message);

        return buildOpenUrlAction(title, openUrlPendingIntent);
    }

    @NonNull
    private static NotificationCompat.Action buildOpenUrlAction(@Nullable String title,
                                                                @NonNull PendingIntent openUrlPendingIntent) {
        // Built with icon 0 and no RemoteInput; the tap is routed entirely by the PendingIntent,
        // whose target depends on the API level.
        return new NotificationCompat.Action.Builder(0, title, openUrlPendingIntent).build();
    }

    @NonNull
    private static NotificationCompat.Action createOpenAppAction(@NonNull Context context,
                                                                 @Nullable String title,
                                                                 int notificationId,
                                                                 @NonNull String notificationChannelId,
                                                                 @NonNull CynoVioPushMessage message) {
        PendingIntent openAppPendingIntent = NotificationActionPendingIntents.createOpenAppPendingIntent(
                context,
                notificationId,
                notificationChannelId,
                message);

        return buildOpenAppAction(title, openAppPendingIntent);
    }

    @NonNull
    private static NotificationCompat.Action buildOpenAppAction(@Nullable String title,
                                                                @NonNull PendingIntent openAppPendingIntent) {
        // Same structure as the open-URL action; only the PendingIntent differs.
        return new NotificationCompat.Action.Builder(0, title, openAppPendingIntent).build();
    }

    @NonNull
    private static NotificationCompat.Action createDismissAction(@NonNull Context context,
                                                                 @Nullable String title,
                                                                 int notificationId,
                                                                 @NonNull String notificationChannelId,
                                                                 @NonNull CynoVioPushMessage message) {
        PendingIntent dismissPendingIntent = NotificationActionPendingIntents.createDismissPendingIntent(
                context,
                notificationId,
                notificationChannelId,
                message);

        return buildDismissAction(title, dismissPendingIntent);
    }

    @NonNull
    private static NotificationCompat.Action buildDismissAction(@Nullable String title,
                                                                @NonNull PendingIntent dismissPendingIntent) {
        // Dismiss also uses icon 0; the PendingIntent always goes to the broadcast receiver.
        return new NotificationCompat.Action.Builder(0, title, dismissPendingIntent).build();
    }

    @NonNull
    private static RemoteInput createRemoteInput(@NonNull String resultKey,
                                                 @Nullable String resultName) {
        // resultKey is the bundle key under which the system returns the typed text. The label may
        // be null, in which case no placeholder is set.
        return new RemoteInput.Builder(resultKey).setLabel(resultName).build();
    }
}
