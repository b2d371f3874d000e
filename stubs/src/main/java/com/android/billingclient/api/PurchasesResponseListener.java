package com.android.billingclient.api;

import java.util.List;

/** Stand-in: Play Billing Library's PurchasesResponseListener. */
public interface PurchasesResponseListener {
    void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases);
}
