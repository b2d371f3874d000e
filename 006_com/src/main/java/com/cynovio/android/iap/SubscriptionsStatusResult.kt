package com.cynovio.android.iap

/**
 * A structured data to obtain the result of the subscription product status query in Kotlin.
 *
 * @param result  This is the response code of the query result if you were doing a query in Kotlin.
 * @param subscriptionsStatus This contains a list of [IapSubscriptionStatus].
 */
data class SubscriptionsStatusResult(
        val result: IapResult,
        val subscriptionsStatus: List<IapSubscriptionStatus>?
)
