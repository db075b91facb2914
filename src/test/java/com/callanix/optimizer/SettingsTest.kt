/*
 * Checks the settings tab rows and the rate dialog with Robolectric set to reject intents that no
 * installed activity matches. `install` registers an activity in another package with a filter for
 * one action and scheme or MIME type. Each test adds only the handlers it needs, so the app's
 * fallbacks can be checked before and after a handler appears. `click` taps a view, lets one
 * second of host time pass and returns the next started intent, or null when none was started. The
 * rate dialog tests finish two CPU tasks and then open a new MainActivity, which shows the dialog
 * once.
 */
package com.callanix.optimizer

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.ImageView
import androidx.fragment.app.FragmentActivity
import com.callanix.optimizer.screens.cpu.last.CPULastActivity
import com.callanix.optimizer.screens.estimate.EstimateDialog
import com.callanix.optimizer.screens.main.MainActivity
import com.callanix.optimizer.screens.settings.PrivacyActivity
import com.google.android.material.tabs.TabLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class SettingsTest {

    private val app = RuntimeEnvironment.getApplication()
    /**
     * The store's web page for this app, used in the share text and as the rating fallback.
     */
    private val web = "https://play.google.com/store/apps/details?id=" + app.packageName

    // Android throws ActivityNotFoundException for an intent no installed app handles.
    @Before
    fun host() = shadowOf(app).checkActivities(true)

    /** An installed app that handles [action] on [scheme] URIs (or [type] texts). */
    private fun install(action: String, scheme: String? = null, type: String? = null) {
        // The component name is built from the action and scheme only to keep it unique per
        // install.
        val component = ComponentName("other.app", "$action.$scheme")
        val pm = shadowOf(app.packageManager)
        pm.addActivityIfNotPresent(component)
        pm.addIntentFilterForActivity(component, IntentFilter(action).apply {
            // Implicit startActivity only matches filters with the DEFAULT category, so it is
            // added to each one.
            addCategory(Intent.CATEGORY_DEFAULT)
            scheme?.let { addDataScheme(it) }
            type?.let { addDataType(it) }
        })
    }

    private fun click(a: FragmentActivity, id: Int): Intent? {
        a.findViewById<View>(id).performClick()
        AppHost.pass(1)
        return shadowOf(a).nextStartedActivity
    }

    @Test
    fun settingsTabRowsOpenTheirTargets() {
        val main = AppHost.home() as MainActivity
        main.findViewById<TabLayout>(R.id.tabs).getTabAt(1)!!.view.performClick()
        AppHost.pass(1)
        // The settings tab shows a single ad view.
        assertEquals(1, main.findViewById<ViewGroup>(R.id.rlAd).childCount)

        install(Intent.ACTION_SEND, type = "text/plain")
        install(Intent.ACTION_VIEW, "https")
        val share = click(main, R.id.clInvite)!!
        assertEquals(Intent.ACTION_SEND, share.action)
        assertEquals("Try Optimizer: $web", share.getStringExtra(Intent.EXTRA_TEXT))

        // With only an https handler, rating opens the store's web page.
        assertEquals(web, click(main, R.id.clEstimate)!!.dataString)
        install(Intent.ACTION_VIEW, "market")
        // Once a market handler exists, rating prefers the market URI.
        assertEquals("market://details?id=" + app.packageName, click(main, R.id.clEstimate)!!.dataString)

        // With no mail app, nothing starts and a toast is shown instead.
        assertNull(click(main, R.id.clSupport))
        assertEquals(app.getString(R.string.settings_email_app_not_found), ShadowToast.getTextOfLatestToast())
        install(Intent.ACTION_SENDTO, "mailto")
        val mail = click(main, R.id.clSupport)!!
        assertEquals("mailto:support%40example.com?subject=Optimizer", mail.dataString)

        // The privacy row's intent is opened so its WebView can be checked.
        val privacy = AppHost.open(click(main, R.id.clPrivacy)!!) as PrivacyActivity
        assertEquals("https://docs.example/privacy-policy",
            shadowOf(privacy.findViewById<WebView>(R.id.webView)).lastLoadedUrl)
        privacy.findViewById<ImageView>(R.id.ivBack).performClick()
        assertTrue(privacy.isFinishing)
    }

    /** Two finished tasks, then home: the rate dialog, if shown. */
    private fun rateDialog(): Pair<MainActivity, EstimateDialog?> {
        val main = AppHost.launch().let { AppHost.pass(3); AppHost.next(it) as MainActivity }
        // Each of the two finished CPU result screens counts as one completed task.
        repeat(2) { AppHost.open(CPULastActivity.makeIntent(main, "40")).finish() }
        // A new MainActivity is where the rate dialog is shown. It may be absent, so the cast is
        // nullable.
        val home = Robolectric.buildActivity(MainActivity::class.java).setup()
        AppHost.pass(1)
        return home.get() to home.get().supportFragmentManager.findFragmentByTag(EstimateDialog.TAG) as EstimateDialog?
    }

    @Test
    fun rateDialogOkOpensTheStore() {
        install(Intent.ACTION_VIEW, "market")
        val (main, dialog) = rateDialog()
        dialog!!.requireView().findViewById<View>(R.id.btnOk).performClick()
        AppHost.pass(1)
        assertEquals("market://details?id=" + app.packageName, shadowOf(main).nextStartedActivity.dataString)
        assertTrue(!dialog.isAdded)
    }

    @Test
    fun rateFlagIsConsumedOnce() {
        val (main, dialog) = rateDialog()
        // Closing the dialog starts nothing.
        dialog!!.requireView().findViewById<View>(R.id.ivClose).performClick()
        AppHost.pass(1)
        assertTrue(!dialog.isAdded)
        assertNull(shadowOf(main).nextStartedActivity)
        val again = Robolectric.buildActivity(MainActivity::class.java).setup()
        // Pausing and resuming also shows no dialog, because the flag was already used.
        again.pause().resume()
        AppHost.pass(1)
        assertNull(again.get().supportFragmentManager.findFragmentByTag(EstimateDialog.TAG))
    }
}
