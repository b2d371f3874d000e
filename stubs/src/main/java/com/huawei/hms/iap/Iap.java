package com.huawei.hms.iap;

import android.content.Context;

import com.cynovio.stubs.HmsIapStandIn;

/** Stand-in: the HMS IAP entry (com.huawei.hms.iap), answering from {@link HmsIapStandIn}. */
public final class Iap {

    private Iap() {
    }

    public static IapClient getIapClient(Context context) {
        return new HmsIapStandIn(context);
    }
}
