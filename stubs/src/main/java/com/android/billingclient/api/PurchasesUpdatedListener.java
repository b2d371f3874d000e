package com.android.billingclient.api;

import java.util.List;

/** Stand-in: Play Billing Library's PurchasesUpdatedListener. */
public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
