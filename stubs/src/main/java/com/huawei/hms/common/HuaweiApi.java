package com.huawei.hms.common;

/** Stand-in: the base of HMS API clients (com.huawei.hms.common), not served here. */
public abstract class HuaweiApi {

    /** The version of the HMS kit behind the client. */
    public abstract int getKitSdkVersion();
}
