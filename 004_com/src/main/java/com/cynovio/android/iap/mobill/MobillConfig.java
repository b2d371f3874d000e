package com.cynovio.android.iap.mobill;

import androidx.annotation.Nullable;

import java.net.URL;

/**
 * Settings of the payment server client. A forced URL, when there is one, replaces the server of
 * the service zone.
 */
final class MobillConfig {

    @Nullable
    private static volatile URL forcedUrl;

    private MobillConfig() {
    }

    @Nullable
    static URL getForcedUrl() {
        return forcedUrl;
    }
}
