/*
 * Turns the extras of an ADM message into a CynoVioPushMessage, reading the "title" and "body"
 * keys for display and keeping every extra as the data payload.
 */
package com.cynovio.android.push.adm;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.cynovio.android.push.message.CynoVioPushMessage;

import bundle.BundleConverter;

import java.util.Map;

public class AmazonPushMessageConverter {

    private static final String logTag = "AmazonPushMessageConverter";
    @NonNull
    private final Bundle extras;

    public AmazonPushMessageConverter(@NonNull Bundle extras) {
        this.extras = extras;
    }

    public CynoVioPushMessage toPushMessage(Context context) {
        // The map is built from all extras, so title and body also appear in the data payload.
        Map<String, String> dataPayload = BundleConverter.toMap(extras);
        String title = extras.getString("title");
        String body = extras.getString("body");

        // The "ADM" tag matches AmazonPushService.getPushType.
        return new CynoVioPushMessage(context, "ADM", title, body, dataPayload);
    }
}
