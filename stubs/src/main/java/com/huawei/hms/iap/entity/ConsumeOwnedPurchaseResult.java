package com.huawei.hms.iap.entity;

import com.huawei.hms.support.api.client.Result;

/** Stand-in: the HMS IAP result entity ConsumeOwnedPurchaseResult (com.huawei.hms.iap.entity); its status tells the outcome. */
public class ConsumeOwnedPurchaseResult extends Result {
}
