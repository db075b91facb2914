/*
 * Runs the shield screen end to end against a MockWebServer bound to the host and port of the
 * app's proxy API setting. ShadowTunBuilder gives VpnService.Builder a working tunnel descriptor,
 * so SocksVpnService can run. The test plays the host's part. It grants VPN consent, creates the
 * service the app started, and hands the binder to every pending bind. It then advances AppHost's
 * clock and checks MainFragment's status, texts and key storage. Network work runs on real
 * threads, so `until` alternates looper idling with wall-clock sleeps until a condition holds or
 * 30 s pass.
 */
package com.callanix.optimizer

import android.app.Activity
import android.content.Intent
import android.net.VpnService
import android.os.Looper
import android.os.ParcelFileDescriptor
import android.view.View
import android.widget.ExpandableListView
import android.widget.TextView
import com.callanix.optimizer.model.proxy.Country
import com.callanix.optimizer.repository.CountryListType
import com.callanix.optimizer.screens.ad.AdDialog
import com.callanix.optimizer.screens.region.RegionActivity
import com.google.gson.Gson
import com.callanix.optimizer.screens.main.MainActivity
import com.callanix.optimizer.screens.main.MainFragment
import com.callanix.optimizer.service.SocksVpnService
import okhttp3.HttpUrl
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowVpnService
import java.net.InetAddress

/** The device's part of VpnService.Builder: a tunnel descriptor, per-app rules accepted. */
@Implements(VpnService.Builder::class)
class ShadowTunBuilder {
    /**
     * The builder instance being shadowed, returned so that chained builder calls keep working.
     */
    @RealObject lateinit var real: VpnService.Builder
    /**
     * The read end of a fresh pipe stands in for the tunnel, so the service gets a valid file
     * descriptor.
     */
    @Implementation fun establish(): ParcelFileDescriptor = ParcelFileDescriptor.createPipe()[0]
    @Implementation fun addDisallowedApplication(name: String): VpnService.Builder = real
}

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowTunBuilder::class])
class ProxyVpnTest {

    private val app = RuntimeEnvironment.getApplication()
    private val keyStorage get() = (app as MyApp).keyStorage
    /**
     * Request paths in arrival order. MockWebServer appends to this from its own threads.
     */
    private val requests = mutableListOf<String>()

    /** The proxy API on the address the app's setting names. */
    private val api = MockWebServer().apply {
        dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                // The dispatcher runs on the server's threads while the test thread reads the
                // list, so access is synchronized.
                synchronized(requests) { requests += request.path }
                return MockResponse().setBody(
                    """{"address":"localhost","port":1080,"username":"u1","password":"p1","id":"42"}""")
            }
        }
        // The server listens where the app's setting points, so the app's client reaches it
        // without any change.
        val url = HttpUrl.get(app.getString(R.string.proxy_api_url))
        start(InetAddress.getByName(url.host()), url.port())
    }

    @After
    fun tearDown() = api.shutdown()

    private fun until(what: String, cond: () -> Boolean) {
        // The deadline is 30 s of wall time. A condition that never holds fails with the `what`
        // label.
        val end = System.currentTimeMillis() + 30000
        while (!cond()) {
            assertTrue("timed out: $what", System.currentTimeMillis() < end)
            // Advances the main looper 10 ms of its clock, and the sleep gives background threads
            // real time to answer.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10))
            Thread.sleep(10)
        }
    }

    /** The host's part of a start: create the service the app started and connect pending binds. */
    private fun serviceUp(): SocksVpnService {
        // Takes the first started intent for SocksVpnService. Other started services before it are
        // dropped.
        val intent = generateSequence { shadowOf(app).nextStartedService }
            .first { it.component?.className == SocksVpnService::class.java.name }
        val service = Robolectric.buildService(SocksVpnService::class.java, intent).create().startCommand(0, 1).get()
        val binder = service.onBind(Intent(app, SocksVpnService::class.java))!!
        // Copied first, because onServiceConnected may change the recorded connections.
        shadowOf(app).boundServiceConnections.toList().forEach { it.onServiceConnected(intent.component, binder) }
        return service
    }

    /** The user allows the VPN in the system's consent dialog; later prepare() needs no dialog. */
    private fun consent(main: MainActivity) {
        var asked = shadowOf(main).nextStartedActivityForResult
        until("consent asked") {
            // Re-reads the queue on every pass until a request with REQUEST_VPN appears. The run
            // block returns false so the wait continues.
            asked?.requestCode == MainFragment.REQUEST_VPN || run { asked = shadowOf(main).nextStartedActivityForResult; false }
        }
        // From now on prepare() reports consent already given, so later connects start no dialog.
        ShadowVpnService.setPrepareResult(null)
        shadowOf(main).receiveResult(asked!!.intent, Activity.RESULT_OK, null)
    }

    private fun text(f: MainFragment, id: Int) = f.requireView().findViewById<TextView>(id).text.toString()

    /**
     * From a first start to connected: the consent given, the service up, [settle] s later. A first
     * start connects by itself within 2 s of wall time; a slower one leaves it to the user's tap.
     */
    private fun connected(settle: Long = 4): Triple<MainActivity, MainFragment, SocksVpnService> {
        val splash = AppHost.launch()
        AppHost.pass(3)
        val main = AppHost.next(splash) as MainActivity
        val f = main.supportFragmentManager.fragments.first { it is MainFragment } as MainFragment
        // This gives the automatic first connect its chance.
        AppHost.pass(3)
        // Status -1 means it did not happen, so the shield is tapped as the user would.
        if (f.status == -1) click(f, R.id.ivBg)
        consent(main)
        val service = serviceUp()
        AppHost.pass(settle)
        return Triple(main, f, service)
    }

    private fun click(f: MainFragment, id: Int) = f.requireView().findViewById<View>(id).performClick()

    @Test
    fun shieldConnectsCountsDownAndStops() {
        val (_, f, service) = connected()
        // Only the id-less request for locale "all" was sent, even if it was repeated.
        assertEquals(listOf("/proxy?id=&locale=all"), requests.distinct())
        val prefs = app.getSharedPreferences("profile", 0)
        // The profile's server key is the default profile name followed by ".server".
        assertEquals("localhost", prefs.getString(app.getString(R.string.prof_default) + ".server", null))
        assertEquals(6, f.status)
        assertTrue(text(f, R.id.tvStatus), text(f, R.id.tvStatus).matches(Regex("00:59:5\\d|01:00:00")))
        // A few seconds have already been counted down from 3600.
        assertTrue(keyStorage.countSeconds in 3590..3597)
        assertTrue(text(f, R.id.tvUpload).endsWith("b/s") && text(f, R.id.tvDown).endsWith("b/s"))
        val left = keyStorage.countSeconds
        AppHost.pass(3)
        assertEquals(left - 3, keyStorage.countSeconds)

        // Tap again: stopped; a tap connects again, with the id-less request.
        click(f, R.id.ivBg)
        AppHost.pass(1)
        // After the stop the count stays frozen at left - 3.
        assertEquals(left - 3, keyStorage.countSeconds)
        assertEquals(app.getString(R.string.main_tap), text(f, R.id.tvStatus))
        val asked = requests.size
        click(f, R.id.ivBg)
        // Status 5 is reached before the service exists. That is where serviceUp must step in.
        until("service started") { f.status == 5 }
        serviceUp()
        AppHost.pass(2)
        assertEquals(6, f.status)
        // Reconnecting sends exactly one new request.
        assertEquals(asked + 1, requests.size)
        click(f, R.id.ivBg)
        AppHost.pass(1)
        assertEquals(-1, f.status)

        // The API is down: the internet error, then the shield is idle again.
        api.shutdown()
        click(f, R.id.ivBg)
        until("error") { ShadowToast.getTextOfLatestToast() == app.getString(R.string.error_internet) }
        assertEquals(-1, f.status)
        assertEquals(app.getString(R.string.main_tap), text(f, R.id.tvStatus))
        // The controller's lifecycle is not driven to the end here, so the service is destroyed
        // directly.
        service.onDestroy()
    }

    @Test
    fun timeOverStopsTheVpn() {
        val (main, f, service) = connected()
        // Only 2 s are left; 3 s later the count has reached 0 and the add-time panel is shown.
        keyStorage.countSeconds = 2
        // Brings MainActivity back to the front so the fragment reacts to the new count.
        AppHost.comeBack(main)
        AppHost.pass(3)
        assertEquals(0, keyStorage.countSeconds)
        assertEquals(app.getString(R.string.main_time), text(f, R.id.tvStatus))
        assertEquals(View.VISIBLE, f.requireView().findViewById<View>(R.id.rlAddTime).visibility)
        service.onDestroy()
    }

    @Test
    fun regionPickReconnectsAndServerNeedsAnAd() {
        val (main, f, service) = connected()
        click(f, R.id.llProxy)
        val region = AppHost.next(main) as RegionActivity
        AppHost.pass(1)
        val list = region.findViewById<ExpandableListView>(R.id.elv).expandableListAdapter
        val countries = Gson().fromJson<List<Country>>(
            app.assets.open("countries.json").reader().readText(), CountryListType().type)
        assertEquals(countries.map { it.name }, (0 until list.groupCount).map { (list.getGroup(it) as Country).name })
        // The first group has 0 children and every other group has 6. For 5 countries that is [0,
        // 6, 6, 6, 6].
        assertEquals(listOf(0) + List(countries.size - 1) { 6 }, (0 until list.groupCount).map { list.getChildrenCount(it) })

        // A country: back home, reconnected with its locale.
        list.getGroupView(2, true, null, null).performClick()
        assertTrue(region.isFinishing)
        // Robolectric does not return a finished activity's result by itself, so it is delivered
        // by hand.
        shadowOf(main).receiveResult(Intent(region, RegionActivity::class.java), Activity.RESULT_OK, null)
        until("reconnect") { f.status == 5 }
        // The reconnect asks for the picked country's locale.
        assertEquals("/proxy?id=&locale=" + countries[2].locale, requests.last())
        serviceUp()
        AppHost.pass(4)
        assertEquals(6, f.status)

        // A server: the rewarded ad first, then stored and shown on home.
        click(f, R.id.rlTop)
        val region2 = AppHost.next(main) as RegionActivity
        AppHost.pass(1)
        // The expected server is read from RegionActivity's own list before the tap.
        val server = region2.countries[3].servers[1]
        region2.findViewById<ExpandableListView>(R.id.elv).expandableListAdapter
            .getChildView(3, 1, false, null, null).performClick()
        // This second lets the rewarded ad run before the pick is stored.
        AppHost.pass(1)
        assertTrue(region2.isFinishing)
        assertEquals(server.id, keyStorage.server!!.id)
        assertEquals(server.country, keyStorage.country!!.name)
        val asked = requests.size
        shadowOf(main).receiveResult(Intent(region2, RegionActivity::class.java), Activity.RESULT_OK, null)
        until("reconnect $requests") { requests.size > asked }
        assertEquals("/proxy?id=&locale=" + server.locale, requests.last())
        // The home row shows country, city and server id separated by " - ".
        assertEquals("${server.country} - ${server.city} - ${server.id}", text(f, R.id.tvServer))
        service.onDestroy()
    }

    @Test
    fun leavingHomeWhileItsAdsAndServiceAnswerIsSafe() {
        // No settle time, so the home ads are still loading.
        val (main, f) = connected(settle = 0)
        // The first native ad is in place; the settings tab opens before the second one is due.
        val tabs = main.findViewById<com.google.android.material.tabs.TabLayout>(R.id.tabs)
        until("first ad") { f.view!!.findViewById<android.view.ViewGroup>(R.id.rlAd).childCount > 0 }
        tabs.getTabAt(1)!!.view.performClick()
        AppHost.pass(4)
        tabs.getTabAt(0)!!.view.performClick()
        AppHost.pass(1)
        // A country picked while an interstitial waits; the settings tab is open when the service starts.
        click(f, R.id.llProxy)
        val region = AppHost.next(main) as RegionActivity
        AppHost.pass(1)
        // 1 is the interstitial state the region return meets.
        assertEquals(1, f.adHelper2.interStatus)
        region.findViewById<ExpandableListView>(R.id.elv).expandableListAdapter.getGroupView(2, true, null, null).performClick()
        shadowOf(main).receiveResult(Intent(region, RegionActivity::class.java), Activity.RESULT_OK, null)
        until("reconnect") { f.status == 5 }
        // The service comes up while home is not the visible tab.
        tabs.getTabAt(1)!!.view.performClick()
        AppHost.pass(1)
        val service = serviceUp()
        AppHost.pass(5)
        // Closing the app leaves no bind of the home screen behind.
        fun unbinds() = shadowOf(app).unboundServiceConnections.count { it.javaClass.enclosingClass == MainFragment::class.java }
        val unbound = unbinds()
        // The activity's own controller is used through reflection to drive it through pause, stop
        // and destroy.
        org.robolectric.util.ReflectionHelpers.getField<org.robolectric.android.controller.ActivityController<*>>(
            shadowOf(main), "controller").pause().stop().destroy()
        // Exactly one more MainFragment connection is released.
        assertEquals(unbound + 1, unbinds())
        service.onDestroy()
    }

    @Test
    fun watchAdAddsAnHour() {
        val (_, f, service) = connected()
        // The ad dialog is already showing in the fragment's child manager by this point.
        val dialog = f.childFragmentManager.findFragmentByTag(AdDialog.TAG) as AdDialog
        val before = keyStorage.countSeconds
        dialog.requireView().findViewById<View>(R.id.btnWatchAd).performClick()
        AppHost.pass(1)
        // An hour (3600 s) is added, less the 1 to 3 s that tick away during the pass.
        assertTrue(keyStorage.countSeconds in before + 3597..before + 3599)
        assertTrue(dialog.isRemoving || !dialog.isAdded)
        service.onDestroy()
    }
}
