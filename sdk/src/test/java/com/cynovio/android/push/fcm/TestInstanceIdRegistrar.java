package com.cynovio.android.push.fcm;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentRegistrar;
import com.google.firebase.iid.internal.FirebaseInstanceIdInternal;

import java.util.Collections;
import java.util.List;

/**
 * The tests' instance id (in the place of the legacy instance id library, whose token
 * FirebaseMessaging hands on): it hands out the token it is set to, with no server.
 */
public class TestInstanceIdRegistrar implements ComponentRegistrar {
    static volatile String token;

    @Override
    public List<Component<?>> getComponents() {
        FirebaseInstanceIdInternal instanceId = new FirebaseInstanceIdInternal() {
            @Override
            public String getId() {
                return "test-instance-id";
            }

            @Override
            public String getToken() {
                return token;
            }

            @Override
            public Task<String> getTokenTask() {
                return Tasks.forResult(token);
            }

            @Override
            public void deleteToken(String senderId, String scope) {
                token = null;
            }

            @Override
            public void addNewTokenListener(NewTokenListener listener) {
            }
        };
        return Collections.<Component<?>>singletonList(Component.of(instanceId, FirebaseInstanceIdInternal.class));
    }
}
