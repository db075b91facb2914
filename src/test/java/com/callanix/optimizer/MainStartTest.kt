/*
 * Launches the app from its launcher entry and checks the hand-over. The splash screen must be the
 * first activity. After three seconds of host time it finishes and starts MainActivity, and one
 * second later MainFragment is attached and visible.
 */
package com.callanix.optimizer

import com.callanix.optimizer.screens.main.MainActivity
import com.callanix.optimizer.screens.main.MainFragment
import com.callanix.optimizer.screens.splash.SplashActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainStartTest {

    @Test
    fun launcherOpensHomeAfterThreeSeconds() {
        val splash = AppHost.launch()
        assertEquals(SplashActivity::class.java, splash.javaClass)
        AppHost.pass(3)
        val main = AppHost.next(splash) as MainActivity
        assertTrue(splash.isFinishing)
        AppHost.pass(1)
        assertTrue(main.supportFragmentManager.fragments.any { it is MainFragment && it.isVisible })
    }
}
