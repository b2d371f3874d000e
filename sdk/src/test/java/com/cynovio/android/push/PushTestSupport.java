package com.cynovio.android.push;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.cynovio.android.ServiceZone;
import com.cynovio.android.push.internal.PushPreferences;
import com.cynovio.stubs.PushApiServer;

import org.json.JSONObject;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * What the push tests share.
 */
public final class PushTestSupport {
    private PushTestSupport() {
    }

    /** Push as the app left it at its last start: its configuration in the preferences. */
    public static void configure(Context app, String appKey) {
        PushPreferences.getPreferences(app).putConfiguration(new CynoVioPushConfiguration.Builder(app, appKey)
                .setServiceZone(ServiceZone.ALPHA).build());
    }

    public static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /**
     * Drops a process-wide instance that an earlier test made with its own Application, so that
     * the code makes it anew with this test's.
     */
    public static void clearInstance(Class<?> type, String field) throws ReflectiveOperationException {
        Field f = type.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, null);
    }

    /** The delivery events of one app key that the server received. */
    public static List<JSONObject> events(PushApiServer server, String appKey) {
        List<JSONObject> events = new ArrayList<>();
        for (JSONObject event : server.getEvents()) {
            if (appKey.equals(event.optString("appKey"))) {
                events.add(event);
            }
        }
        return events;
    }
}
