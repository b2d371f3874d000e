package com.amazon.device.messaging.development;

import android.content.Context;
import android.content.Intent;

/**
 * Stand-in: ADM's manifest check. It fails when the app declares no receiver of the ADM
 * service's registration intent.
 */
public class ADMManifest {
    public static void checkManifestAuthoredProperly(Context context) {
        Intent registration = new Intent("com.amazon.device.messaging.intent.REGISTRATION")
                .setPackage(context.getPackageName());
        if (context.getPackageManager().queryBroadcastReceivers(registration, 0).isEmpty()) {
            throw new IllegalStateException("No receiver of " + registration.getAction() + " in the manifest");
        }
    }
}
