/*
 * Supplies FCM as a push service and obtains its token. Building the service initializes push
 * analytics and records SDK usage for this module. A token request goes through the fetcher chosen
 * once by the factory. The fetch completes on a shared single-thread executor, and the adapter
 * then moves the result onto the UI thread for the caller's callback.
 */
package com.cynovio.android.push.fcm;

import android.content.Context;

import androidx.annotation.NonNull;

import com.cynovio.android.audit.SdkUsageAudit;
import com.cynovio.android.push.PushService;
import com.cynovio.android.push.RequestTokenCallback;
import com.cynovio.android.push.analytics.CynoVioPushAnalytics;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * FCM 푸시 서비스.
 */
public class FirebasePushService extends PushService {
    static final String TAG = "FirebasePushService";
    /**
     * A single shared worker serves every instance, so token completions are handled one at a time
     * and never on the fetching caller's thread.
     */
    private static final Executor executor = Executors.newSingleThreadExecutor();

    public FirebasePushService(@NonNull Context context) {
        super(context);

        CynoVioPushAnalytics.initialize(context);

        SdkUsageAudit.logUsage(context, "push-fcm");
    }

    @Override
    public String getPushType() {
        return "FCM";
    }

    @Override
    public void requestToken(@NonNull Context context, @NonNull RequestTokenCallback callback) {
        TokenFetcherFactory.getFetcher().fetchToken(executor, new TokenCallbackAdapter(this, callback));
    }
}
