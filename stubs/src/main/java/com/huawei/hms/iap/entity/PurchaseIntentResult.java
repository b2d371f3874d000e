package com.huawei.hms.iap.entity;

import com.huawei.hms.support.api.client.Result;

/**
 * Stand-in: the HMS IAP purchase intent result (com.huawei.hms.iap.entity); its status's
 * resolution is the payment screen.
 */
public class PurchaseIntentResult extends Result {
}
