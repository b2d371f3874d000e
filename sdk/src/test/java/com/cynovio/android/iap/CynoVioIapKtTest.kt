package com.cynovio.android.iap

import android.app.Activity
import com.cynovio.android.iap.mycard.MyCardIapService
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.yield
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class CynoVioIapKtTest {

    @Test
    fun suspendQueryAndUpdatesFlowGiveWhatTheJavaCallsGive() = runBlocking {
        CynoVioIapKt.initialize(
            CynoVioIapConfiguration.newBuilder(RuntimeEnvironment.getApplication())
                .setAppKey("app-key").setStoreCode("MYCARD").build()
        )
        val activity = Robolectric.buildActivity(Activity::class.java).create().get()
        var javaResult: ProductDetailsResult? = null
        CynoVioIap.queryProductDetails(activity) { result, details, invalid ->
            javaResult = ProductDetailsResult(result, details, invalid)
        }

        assertEquals(javaResult, CynoVioIapKt.queryProductDetails(activity))
        assertEquals("gold_100", javaResult!!.productDetailsList!![0].productId)

        val update = listOf(IapPurchaseResult(IapResults.PURCHASE_PENDING))
        val firstUpdate = async(start = CoroutineStart.UNDISPATCHED) {
            CynoVioIapKt.registerPurchasesUpdatedListener().first()
        }
        yield()
        MyCardIapService.last.configuration.purchasesUpdatedListener.onPurchasesUpdated(update)
        assertEquals(update, firstUpdate.await())
    }
}
