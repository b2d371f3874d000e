package com.cynovio.android.iap

/**
 * 활성 중인 정기 결제 구매정보 목록 조회 결과입니다.
 *
 * @see IapService.queryActivatedPurchases
 */
data class ActivatedPurchasesResult(
    /**
     * 구매정보 목록 조회 결과를 나타내는 [IapResult] 객체입니다.
     */
    val result: IapResult,
    /**
     * 현재 활성 중인 정기 결제 구매정보 목록입니다.
     */
    val purchaseList: List<IapPurchase>?
)
