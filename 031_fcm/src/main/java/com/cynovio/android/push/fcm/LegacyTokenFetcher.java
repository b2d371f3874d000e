/*
 * Fetches a token from the older Firebase instance-id API entirely by reflection, so this class
 * needs no compile-time reference to that library. It gets the singleton instance, calls its
 * getInstanceId to get a Task, and attaches a completion listener reflectively with the
 * executor-taking overload. On success the result object's getToken gives the token string.
 * Reflection failures while starting the fetch are reported on the same executor, so callers get a
 * Result on that executor both on success and on failure.
 */
package com.cynovio.android.push.fcm;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.cynovio.android.util.Reflect;

import java.lang.reflect.Method;
import java.util.concurrent.Executor;

class LegacyTokenFetcher implements TokenFetcher {

    static final String INSTANCE_ID_CLASS = "com.google.firebase.iid.FirebaseInstanceId";
    static final String INSTANCE_ID_RESULT_CLASS = "com.google.firebase.iid.InstanceIdResult";

    @Override
    public void fetchToken(@NonNull Executor executor, @NonNull final TokenCallback listener) {
        try {
            Class<?> cls = Class.forName(INSTANCE_ID_CLASS);
            Method getId = cls.getMethod("getInstance");
            Object instanceId = getId.invoke(null);
            Method getToken = cls.getMethod("getInstanceId");
            Object task = getToken.invoke(instanceId);

            // The overload taking an Executor is chosen so that completion runs on the caller's
            // executor, not on the task's default thread.
            Method addOnCompleteListener = Reflect.getMethod(Task.class, "addOnCompleteListener", new Class[]{Executor.class, OnCompleteListener.class});

            Reflect.invoke(task, addOnCompleteListener, new Object[]{executor, new OnCompleteListener<Object>() {

                @Override
                public void onComplete(@NonNull Task<Object> task) {
                    String token = null;
                    if (task.isSuccessful()) {
                        Object result = task.getResult();
                        // A successful task with a null result leaves the token null, which the
                        // Result then reports as unsuccessful.
                        if (result != null) {
                            try {
                                // The result class is looked up by name here as well, because its
                                // type is known only at run time.
                                Class<?> cls = Class.forName(INSTANCE_ID_RESULT_CLASS);
                                Method getToken = cls.getMethod("getToken");
                                token = (String) getToken.invoke(result);
                            } catch (Exception e) {
                                listener.onResult(new Result(null, e));
                            }
                        }
                    }
                    listener.onResult(new Result(token, task.getException()));
                }
            }});
        } catch (final Exception exception) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    listener.onResult(new Result(null, exception));
                }
            });
        }
    }
}
