package com.cynovio.android.iap

import android.app.Activity
import android.os.Looper
import com.cynovio.android.CynoVioSdk
import com.cynovio.stubs.MobillStandIn
import com.cynovio.stubs.PlayStoreStandIn
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.yield
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class CynoVioIapKtTest {

    /** Runs the main looper, where the store answers, until done. */
    private suspend fun idleUntil(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "Timed out." }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            delay(2)
        }
    }

    @Test
    fun suspendQueryAndUpdatesFlowGiveWhatTheJavaCallsGive() = runBlocking {
        val app = RuntimeEnvironment.getApplication()
        MobillStandIn().use { mobill ->
            mobill.putApp("kt-key", app.packageName, true)
            mobill.putProduct("kt-key", "gold_100", "CONSUMABLE", "Gold 100", true)
            PlayStoreStandIn.clear()
            PlayStoreStandIn.putProduct("gold_100", "inapp", "Gold 100", 1_500_000, "USD")
            CynoVioSdk.initialize(app)
            CynoVioSdk.setUserId("kt-user-" + System.nanoTime())
            CynoVioIapKt.initialize(
                CynoVioIapConfiguration.newBuilder(app).setAppKey("kt-key").setStoreCode("GG").build()
            )
            val activity = Robolectric.buildActivity(Activity::class.java).create().get()

            var javaResult: ProductDetailsResult? = null
            CynoVioIap.queryProductDetails(activity) { result, details, invalid ->
                javaResult = ProductDetailsResult(result, details, invalid)
            }
            val ktResult = async(start = CoroutineStart.UNDISPATCHED) { CynoVioIapKt.queryProductDetails(activity) }
            idleUntil { javaResult != null && ktResult.isCompleted }
            val kt = ktResult.await()
            assertEquals(javaResult!!.result.code, kt.result.code)
            assertEquals(javaResult!!.productDetailsList!!.map { it.productId }, kt.productDetailsList!!.map { it.productId })
            assertEquals("gold_100", kt.productDetailsList!![0].productId)
            assertEquals(1.5f, kt.productDetailsList!![0].price)

            // Unpaid on the store: the flow's update is a cancelled purchase.
            val firstUpdate = async(start = CoroutineStart.UNDISPATCHED) {
                CynoVioIapKt.registerPurchasesUpdatedListener().first()
            }
            yield()
            CynoVioIapKt.launchPurchaseFlow(activity, IapPurchaseFlowParams.newBuilder().setProductId("gold_100").build())
            idleUntil { firstUpdate.isCompleted }
            assertEquals(IapResult.USER_CANCELED, firstUpdate.await()[0].code)
        }
    }
}
