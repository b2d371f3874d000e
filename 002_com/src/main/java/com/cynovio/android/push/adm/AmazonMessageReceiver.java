/*
 * Receives ADM broadcasts and always routes them to the legacy service handler, additionally
 * registering the job-based handler under the fixed job ID when its base class is available.
 */
package com.cynovio.android.push.adm;

import com.amazon.device.messaging.ADMMessageReceiver;

public class AmazonMessageReceiver extends ADMMessageReceiver {

    private static final String logTag = "AmazonMessageReceiver";

    public AmazonMessageReceiver() {
        super(AmazonMessageLegacyHandler.class);
        if (AdmAvailability.jobServiceAvailable) {
            registerJobServiceClass(AmazonMessageHandler.class, AdmAvailability.JOB_SERVICE_ID);
        }
    }
}
