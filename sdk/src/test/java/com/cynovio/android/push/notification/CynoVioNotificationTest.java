package com.cynovio.android.push.notification;

import static com.cynovio.android.push.PushTestSupport.await;
import static com.cynovio.android.push.PushTestSupport.clearInstance;
import static com.cynovio.android.push.PushTestSupport.configure;
import static com.cynovio.android.push.PushTestSupport.events;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.RemoteInput;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.service.notification.StatusBarNotification;

import com.cynovio.android.R;
import com.cynovio.android.push.CynoVioPushMessageHandler;
import com.cynovio.android.push.analytics.internal.AnalyticsQueue;
import com.cynovio.android.push.listener.PushAction;
import com.cynovio.android.push.message.CynoVioPushMessage;
import com.cynovio.android.push.notification.action.NotificationActionBroadcastReceiver;
import com.cynovio.android.push.notification.action.ProxyNotificationActionActivity;
import com.cynovio.android.push.notification.content.ProxyNotificationContentActivity;
import com.cynovio.stubs.PushApiServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class CynoVioNotificationTest {
    private static final String BUTTONS = "\"buttons\":[{\"buttonType\":\"REPLY\",\"name\":\"Reply\",\"hint\":\"Your answer\"},"
            + "{\"buttonType\":\"OPEN_URL\",\"name\":\"Open\",\"link\":\"https://example.test/offer\"},"
            + "{\"buttonType\":\"OPEN_APP\",\"name\":\"App\"},{\"buttonType\":\"DISMISS\",\"name\":\"Close\"}]";

    private Application app;
    private NotificationManager notificationManager;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        notificationManager = app.getSystemService(NotificationManager.class);
        // The notification singletons hold the Application of the test that made them first.
        clearInstance(NotificationDispatcher.class, "instance");
        clearInstance(NotificationChannelRegistry.class, "instance");
        clearInstance(ChannelPreferences.class, "sInstance");
    }

    private CynoVioPushMessage message(String... keyValues) {
        Map<String, String> data = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            data.put(keyValues[i], keyValues[i + 1]);
        }
        return new CynoVioPushMessage(app, "FCM", "Hello", "A long body of the message", data);
    }

    private List<Notification> posted(boolean summaries) {
        List<Notification> list = new ArrayList<>();
        for (StatusBarNotification n : notificationManager.getActiveNotifications()) {
            if (((n.getNotification().flags & Notification.FLAG_GROUP_SUMMARY) != 0) == summaries) {
                list.add(n.getNotification());
            }
        }
        return list;
    }

    @Test
    public void aReceivedMessageIsShownWithManifestOptionsBigTextButtonsGroupAndLargeIcon() throws Exception {
        // The app has no receiver of its own, so the SDK shows the message.
        CynoVioPushMessageHandler.post(app, message("richMessage", "{" + BUTTONS
                + ",\"group\":{\"key\":\"news\",\"description\":\"News\"},\"largeIcon\":{\"source\":\"push_icon\"}}"), "1234");

        // The large icon loads on a worker thread, then the notification is posted.
        await(() -> posted(false).size() == 1);
        Notification notification = posted(false).get(0);
        NotificationChannel channel = CynoVioNotification.getNotificationChannel(app);
        assertEquals(channel.getId(), notification.getChannelId());
        assertTrue(channel.getId().startsWith("TOAST-"));
        // The manifest's meta-data: priority -1 (low), small icon and colour.
        assertEquals(NotificationManager.IMPORTANCE_LOW, channel.getImportance());
        assertEquals(R.drawable.push_icon, notification.getSmallIcon().getResId());
        assertEquals(0xFF3366CC, notification.color);
        assertEquals("Hello", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("A long body of the message", notification.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
        assertEquals(4, notification.actions.length);
        assertEquals("Reply", notification.actions[0].title.toString());
        assertEquals("Your answer", notification.actions[0].getRemoteInputs()[0].getLabel().toString());
        assertEquals("Close", notification.actions[3].title.toString());
        assertNotNull(notification.getLargeIcon());
        assertEquals("news", notification.getGroup());
        Notification summary = posted(true).get(0);
        assertEquals("news", summary.getGroup());
        assertEquals("News", summary.extras.getString(Notification.EXTRA_SUMMARY_TEXT));
    }

    @Test
    public void anAppWithItsOwnMessageReceiverGetsNoNotificationFromTheSdk() {
        ResolveInfo receiver = new ResolveInfo();
        receiver.activityInfo = new ActivityInfo();
        receiver.activityInfo.packageName = app.getPackageName();
        receiver.activityInfo.name = "com.cynovio.android.AppMessageReceiver";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(CynoVioPushMessageHandler.ACTION_MESSAGE_EVENT).setPackage(app.getPackageName()), receiver);

        CynoVioPushMessageHandler.post(app, message(), null);
        assertEquals(0, notificationManager.getActiveNotifications().length);
    }

    @Test
    public void channelsAreCreatedAndFoundAndTheDefaultTakesTheNameSet() {
        CynoVioNotification.setDefaultChannelName(app, "Offers");
        NotificationChannel defaultChannel = CynoVioNotification.createNotificationChannel(app);
        assertEquals("Offers", defaultChannel.getName().toString());
        assertEquals(defaultChannel.getId(), CynoVioNotification.getNotificationChannel(app).getId());
        // The default id is an alias of the generated one.
        assertEquals(defaultChannel.getId(), CynoVioNotification.getNotificationChannel(app, CynoVioNotification.DEFAULT_CHANNEL_ID).getId());

        CynoVioNotification.createNotificationChannel(app, "news", "News",
                new CynoVioNotificationOptions.Builder().setLights(Color.RED, 100, 200).build());
        NotificationChannel news = CynoVioNotification.getNotificationChannel(app, "news");
        assertEquals("News", news.getName().toString());
        assertEquals(Color.RED, news.getLightColor());
        assertNull(CynoVioNotification.getNotificationChannel(app, "other"));
        assertThrows(IllegalStateException.class, () -> CynoVioNotification.createNotificationChannel(app, "news", "Again"));
        assertThrows(IllegalStateException.class, () -> CynoVioNotification.createNotificationChannel(app));
    }

    @Test
    public void theBadgeOptionReachesTheChannelAndTheBadgeNumberTheNotification() {
        CynoVioNotification.createNotificationChannel(app, "quiet", "Quiet", new CynoVioNotificationOptions.Builder().enableBadge(false).build());
        assertFalse(CynoVioNotification.getNotificationChannel(app, "quiet").canShowBadge());

        CynoVioNotification.notify(app, message("badge", "5"));
        assertEquals(5, posted(false).get(0).number);
        assertEquals(Notification.BADGE_ICON_SMALL, posted(false).get(0).getBadgeIconType());
    }

    @Test
    public void aTapSendsOpenedCallsTheClickListenerAndFiresTheWrappedIntent() throws Exception {
        configure(app, "app-tap");
        clearInstance(AnalyticsQueue.class, "instance");
        List<CynoVioPushMessage> clicked = new ArrayList<>();
        CynoVioNotification.setOnClickListener(clicked::add);
        try (PushApiServer server = new PushApiServer()) {
            CynoVioNotification.notify(app, message("clickAction", "https://example.test/news",
                    "messageDeliveryReceiptData", "{\"messageId\":\"m-tap\"}"));

            Intent tap = shadowOf(posted(false).get(0).contentIntent).getSavedIntent();
            Robolectric.buildActivity(ProxyNotificationContentActivity.class, tap).create();

            assertEquals("Hello", clicked.get(0).getTitle());
            Intent opened = shadowOf(app).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, opened.getAction());
            assertEquals("https://example.test/news", opened.getDataString());
            await(() -> events(server, "app-tap").size() == 1);
            JSONObject event = events(server, "app-tap").get(0);
            assertEquals("OPENED", event.getString("event"));
            assertEquals("m-tap", event.getJSONObject("messageDeliveryReceiptData").getString("messageId"));
        } finally {
            CynoVioNotification.setOnClickListener(null);
        }
    }

    @Test
    public void eachActionButtonReachesTheActionListener() {
        ComponentName main = new ComponentName(app, "com.cynovio.android.MainActivity");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, launcher);
        List<PushAction> actions = new ArrayList<>();
        CynoVioNotification.setOnActionListener(actions::add);
        try {
            CynoVioNotification.notify(app, message("richMessage", "{" + BUTTONS + "}"));
            StatusBarNotification shown = notificationManager.getActiveNotifications()[0];
            Notification.Action[] buttons = shown.getNotification().actions;

            Intent reply = shadowOf(buttons[0].actionIntent).getSavedIntent();
            Bundle text = new Bundle();
            text.putString(buttons[0].getRemoteInputs()[0].getResultKey(), "Thanks");
            RemoteInput.addResultsToIntent(buttons[0].getRemoteInputs(), reply, text);
            new NotificationActionBroadcastReceiver().onReceive(app, reply);
            Robolectric.buildActivity(ProxyNotificationActionActivity.class, shadowOf(buttons[1].actionIntent).getSavedIntent()).create();
            assertEquals("https://example.test/offer", shadowOf(app).getNextStartedActivity().getDataString());
            Robolectric.buildActivity(ProxyNotificationActionActivity.class, shadowOf(buttons[2].actionIntent).getSavedIntent()).create();
            assertEquals(main, shadowOf(app).getNextStartedActivity().getComponent());
            new NotificationActionBroadcastReceiver().onReceive(app, shadowOf(buttons[3].actionIntent).getSavedIntent());

            assertEquals(4, actions.size());
            assertEquals(PushAction.ActionType.REPLY, actions.get(0).getActionType());
            assertEquals("Thanks", actions.get(0).getUserText());
            assertEquals(PushAction.ActionType.OPEN_URL, actions.get(1).getActionType());
            assertEquals(PushAction.ActionType.OPEN_APP, actions.get(2).getActionType());
            assertEquals(PushAction.ActionType.DISMISS, actions.get(3).getActionType());
            assertEquals(shown.getId(), actions.get(3).getNotificationId());
            assertEquals(shown.getNotification().getChannelId(), actions.get(3).getNotificationChannel());
            assertEquals("Hello", actions.get(3).getMessage().getTitle());
            // A tapped button takes the notification away.
            assertEquals(0, notificationManager.getActiveNotifications().length);
        } finally {
            CynoVioNotification.setOnActionListener(null);
        }
    }

    @Test
    public void aButtonOfAnUnknownTypeIsLeftOutAndTheOthersAreShown() {
        CynoVioNotification.notify(app, message("richMessage", "{\"buttons\":[{\"buttonType\":\"SHARE\",\"name\":\"Share\"},"
                + "{\"buttonType\":\"DISMISS\",\"name\":\"Close\"}]}"));

        Notification.Action[] buttons = posted(false).get(0).actions;
        assertEquals(1, buttons.length);
        assertEquals("Close", buttons[0].title.toString());
    }

    @Test
    public void requestPostNotificationsPermissionAsksThroughTheActivity() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CynoVioNotification.requestPostNotificationsPermission(activity, 7);
        assertEquals(7, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertArrayEquals(new String[]{"android.permission.POST_NOTIFICATIONS"},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
    }
}
