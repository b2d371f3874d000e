package com.cynovio.android.iap

import android.app.Activity
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

/**
 * Kotlin facade over CynoVioIap that turns its callback APIs into suspend functions and a Flow;
 * initialization state stays with CynoVioIap.
 */
object CynoVioIapKt {

    /**
     * Initialize the in-app purchase library with a configuration.
     */
    @Suppress("unused")
    fun initialize(configuration: CynoVioIapConfiguration) {
        CynoVioIap.initialize(configuration)
    }

    /**
     * Checks whether the In-App Purchase Library is initialized or not.
     */
    @Suppress("unused")
    fun isInitialized(): Boolean {
        return CynoVioIap.isInitialized()
    }

    /**
     * Launches the purchase flow with the passed parameters.
     */
    @Suppress("unused")
    fun launchPurchaseFlow(activity: Activity, params: IapPurchaseFlowParams) {
        CynoVioIap.launchPurchaseFlow(activity, params)
    }

    /**
     * Queries the details of registered products.
     */
    @Suppress("unused")
    suspend fun queryProductDetails(activity: Activity): ProductDetailsResult =
        suspendCoroutine { continuation ->
            CynoVioIap.queryProductDetails(activity) { result, productDetailsList, invalidProductList ->
                continuation.resume(ProductDetailsResult(result, productDetailsList, invalidProductList))
            }
        }

    /**
     * Queries the consumable purchases.
     */
    @Suppress("unused")
    @Deprecated(
        "Use the new queryConsumablePurchases(activity, params) method",
        ReplaceWith("CynoVioIapKt.queryConsumablePurchases(activity, params)")
    )
    /**
     * suspendCoroutine is not cancellable: if the callback never fires the caller stays suspended,
     * and a second callback invocation makes resume throw IllegalStateException. The same holds
     * for every suspend wrapper here.
     */
    suspend fun queryConsumablePurchases(activity: Activity): ConsumablePurchasesResult =
        suspendCoroutine { continuation ->
            CynoVioIap.queryConsumablePurchases(activity) { result, purchaseList ->
                continuation.resume(ConsumablePurchasesResult(result, purchaseList))
            }
        }

    /**
     * Queries the consumable purchases with the passed parameters.
     */
    @Suppress("unused")
    suspend fun queryConsumablePurchases(
            activity: Activity,
            params: IapQueryPurchasesParams
    ): ConsumablePurchasesResult = suspendCoroutine { continuation ->
        CynoVioIap.queryConsumablePurchases(activity, params) { result, purchaseList ->
            continuation.resume(ConsumablePurchasesResult(result, purchaseList))
        }
    }

    /**
     * Queries the activated purchases.
     */
    @Suppress("unused")
    @Deprecated(
        "Use the new queryActivatedPurchases(activity, params) method",
        ReplaceWith("CynoVioIapKt.queryActivatedPurchases(activity, params)")
    )
    suspend fun queryActivatedPurchases(activity: Activity): ActivatedPurchasesResult =
        suspendCoroutine { continuation ->
            CynoVioIap.queryActivatedPurchases(activity) { result, purchaseList ->
                continuation.resume(ActivatedPurchasesResult(result, purchaseList))
            }
        }

    /**
     * Queries the activated purchases with the passed parameters.
     */
    @Suppress("unused")
    suspend fun queryActivatedPurchases(
            activity: Activity,
            params: IapQueryPurchasesParams
    ): ActivatedPurchasesResult = suspendCoroutine { continuation ->
        CynoVioIap.queryActivatedPurchases(activity, params) { result, purchaseList ->
            continuation.resume(ActivatedPurchasesResult(result, purchaseList))
        }
    }

    /**
     * Queries the subscription product status, excluding expired subscriptions.
     */
    @Suppress("unused")
    suspend fun querySubscriptionsStatus(activity: Activity): SubscriptionsStatusResult =
        querySubscriptionsStatus(activity, false)

    /**
     * Queries the subscription product status.
     */
    @Suppress("unused")
    suspend fun querySubscriptionsStatus(
            activity: Activity,
            includeExpiredSubscriptions: Boolean
    ): SubscriptionsStatusResult = suspendCoroutine { continuation ->
        CynoVioIap.querySubscriptionsStatus(activity, includeExpiredSubscriptions)
        { result, subscriptionsStatus ->
            continuation.resume(SubscriptionsStatusResult(result, subscriptionsStatus))
        }
    }

    /**
     * Register the purchases updated listener.
     */
    @Suppress("unused")
    fun registerPurchasesUpdatedListener(): Flow<List<IapPurchaseResult>> = callbackFlow {
        val listener =
            IapService.PurchasesUpdatedListener {
                // trySend does not suspend inside the callback; when the channel's buffer is full or
                // the flow is already closed, that update list is dropped rather than delivered.
                trySend(it)
            }

        // The flow is cold, so every collect registers its own listener instance.
        CynoVioIap.registerPurchasesUpdatedListener(listener)
        // awaitClose keeps the producer running until the collector cancels; without it
        // callbackFlow ends right after registering and throws IllegalStateException.
        awaitClose {
            // Unregistering on close means each collection's listener lives only as long as that
            // collector.
            CynoVioIap.unregisterPurchasesUpdatedListener(listener)
        }
    }
}
