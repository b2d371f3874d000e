package com.cynovio.stubs;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentRegistrar;
import com.google.firebase.iid.internal.FirebaseInstanceIdInternal;

import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * Stand-in: Google's token service, reached through the legacy instance id library, whose token
 * FirebaseMessaging hands on (the real service is a Google server that can't be had here). An
 * app's manifest registers it as a Firebase component, as that library's manifest would merge it.
 * It makes the app's token when it is first asked for one and keeps it until it is deleted; a
 * test's own call to {@link #setToken(String)} may set or clear it.
 */
public class FirebaseInstanceIdStandIn implements ComponentRegistrar {
    private static final String INSTANCE_ID = UUID.randomUUID().toString();
    private static String token;

    /** For a test: the token handed out next; null makes a new one when it is asked for. */
    public static synchronized void setToken(String newToken) {
        token = newToken;
    }

    private static synchronized String getOrMakeToken() {
        if (token == null) {
            token = INSTANCE_ID + ":" + UUID.randomUUID();
        }
        return token;
    }

    @Override
    public List<Component<?>> getComponents() {
        FirebaseInstanceIdInternal instanceId = new FirebaseInstanceIdInternal() {
            @Override
            public String getId() {
                return INSTANCE_ID;
            }

            @Override
            public String getToken() {
                return getOrMakeToken();
            }

            @Override
            public Task<String> getTokenTask() {
                return Tasks.forResult(getOrMakeToken());
            }

            @Override
            public void deleteToken(String senderId, String scope) {
                setToken(null);
            }

            @Override
            public void addNewTokenListener(NewTokenListener listener) {
            }
        };
        return Collections.<Component<?>>singletonList(Component.of(instanceId, FirebaseInstanceIdInternal.class));
    }
}
