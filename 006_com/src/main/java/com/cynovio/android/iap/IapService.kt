/*
 * Turns three callback-based IapService queries into suspend functions that each return one result
 * object. Each function suspends the caller and passes the activity and an anonymous listener to
 * the matching IapService method. It then resumes with the listener's arguments packed into a data
 * class. The lists stay nullable and pass through unchanged, so callers check the IapResult before
 * reading them.
 */
package com.cynovio.android.iap

import android.app.Activity
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

/**
 * [IapService.queryProductDetails] 함수의 suspend 버전입니다.
 */
suspend fun IapService.queryProductDetails(activity: Activity): ProductDetailsResult {
    // The coroutine stays suspended until the listener runs; resuming the same continuation a
    // second time throws IllegalStateException.
    return suspendCoroutine { continuation ->
        queryProductDetails(activity, object : IapService.ProductDetailsResponseListener {
            override fun onProductDetailsResponse(
                result: IapResult,
                productDetailsList: List<IapProductDetails>?,
                invalidProductList: List<IapProduct>?
            ) {
                continuation.resume(
                    ProductDetailsResult(
                        result,
                        productDetailsList,
                        invalidProductList
                    )
                )
            }
        })
    }
}

/**
 * [IapService.queryConsumablePurchases] 함수의 suspend 버전입니다.
 */
suspend fun IapService.queryConsumablePurchases(activity: Activity): ConsumablePurchasesResult {
    return suspendCoroutine { continuation ->
        queryConsumablePurchases(activity, object : IapService.PurchasesResponseListener {
            override fun onPurchasesResponse(
                result: IapResult,
                purchaseList: List<IapPurchase>?
            ) {
                // The list is wrapped as given, so a null stays null and no empty list is put in
                // its place.
                continuation.resume(
                    ConsumablePurchasesResult(
                        result,
                        purchaseList
                    )
                )
            }
        })
    }
}

/**
 * [IapService.queryActivatedPurchases] 함수의 suspend 버전입니다.
 */
suspend fun IapService.queryActivatedPurchases(activity: Activity): ActivatedPurchasesResult {
    return suspendCoroutine { continuation ->
        queryActivatedPurchases(activity, object : IapService.PurchasesResponseListener {
            // Activated and consumable queries share PurchasesResponseListener, so only the
            // wrapper type tells their results apart.
            override fun onPurchasesResponse(
                result: IapResult,
                purchaseList: List<IapPurchase>?
            ) {
                continuation.resume(
                    ActivatedPurchasesResult(
                        result,
                        purchaseList
                    )
                )
            }
        })
    }
}
