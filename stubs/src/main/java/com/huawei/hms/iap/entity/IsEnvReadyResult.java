package com.huawei.hms.iap.entity;

import com.huawei.hms.support.api.client.Result;

/** Stand-in: the HMS IAP result entity IsEnvReadyResult (com.huawei.hms.iap.entity); its status tells the outcome. */
public class IsEnvReadyResult extends Result {
}
