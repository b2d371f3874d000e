package com.cynovio.android.iap

/**
 * A structured data that contains the result of the product details query in Kotlin.
 *
 * @param result This is the response code of the query result if you were doing a query in Kotlin.
 * @param productDetailsList This is a list of product details of the query result.
 * You need to parse through your list to find and use the productDetails object
 * you want to purchase.
 * @param invalidProductList This is a list of query invalid products.
 */
data class ProductDetailsResult(
        val result: IapResult,
        val productDetailsList: List<IapProductDetails>?,
        val invalidProductList: List<IapProduct>?
)
