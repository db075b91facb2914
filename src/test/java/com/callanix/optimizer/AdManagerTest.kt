/*
 * Checks the ad pool on a Robolectric application. Ads appear only after main-looper time passes,
 * and each slot index is handed out once until the pool is empty. A destroyed wrapper's native ad
 * is emptied and its slot is later refilled. The premium flag in key storage stops any ad from
 * being handed out.
 */
package com.callanix.optimizer

import com.callanix.optimizer.repository.DefaultKeyStorage
import com.callanix.optimizer.utils.ad.AdManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AdManagerTest {

    private val keyStorage = DefaultKeyStorage(RuntimeEnvironment.getApplication())
    private val pool = AdManager(RuntimeEnvironment.getApplication(), keyStorage)

    @Test
    fun handsOutEachAdOnceAndReloadsDestroyedSlots() {
        // Nothing is ready before the looper runs; one second lets slots 0 to 2 load, and a fourth
        // request gets null.
        assertNull(pool.getAd())
        AppHost.pass(1)
        val ads = List(3) { pool.getAd()!! }
        assertEquals(setOf(0, 1, 2), ads.map { it.index }.toSet())
        assertNull(pool.getAd())

        // Destroying one wrapper empties its NativeAd, so the headline reads null, and frees its
        // slot, so the ad ready a second later carries index 1.
        pool.destroyWrapper(ads[1])
        assertNull(ads[1].nativeAd.headline)
        AppHost.pass(1)
        val fresh = pool.getAd()!!
        assertEquals(1, fresh.index)

        pool.destroyAllAds()
        assertNull(ads[0].nativeAd.headline)
        AppHost.pass(1)
        assertNotNull(pool.getAd())
    }

    @Test
    fun premiumUserGetsNoAds() {
        // Premium is set before the pool is cleared: no ad then or a second later, and switching
        // premium off again does not make an ad available at once.
        keyStorage.isPremium = true
        pool.destroyAllAds()
        assertNull(pool.getAd())
        AppHost.pass(1)
        assertNull(pool.getAd())
        keyStorage.isPremium = false
        assertNull(pool.getAd())
    }
}
