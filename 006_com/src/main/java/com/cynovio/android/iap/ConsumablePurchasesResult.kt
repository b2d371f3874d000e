package com.cynovio.android.iap

/**
 * 미 소비된 구매정보 목록 조회 결과입니다.
 *
 * @see IapService.queryConsumablePurchases
 */
data class ConsumablePurchasesResult(
    /**
     * 구매정보 목록 조회 결과를 나타내는 [IapResult] 객체입니다.
     */
    val result: IapResult,
    /**
     * 미 소비된 구매정보 목록입니다.
     */
    val purchaseList: List<IapPurchase>?
)
