/*
 * Checks the proxy repository, MainViewModel and SocksVpnService against an in-memory
 * ProxyService. The fake records the locale of every request and returns `answer`, which a test
 * can swap for an error. Rx io and main schedulers are replaced with trampoline so the chains run
 * synchronously inside the test, and they are reset afterwards. Service tests build the "default"
 * profile in shared preferences and collect the service's "update" broadcasts. They then drive its
 * countdown through the stored `countSeconds` and AppHost's clock.
 */
package com.callanix.optimizer

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Looper
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.callanix.optimizer.model.proxy.ProxyConfig
import com.callanix.optimizer.network.ProxyService
import com.callanix.optimizer.repository.DefaultDataRepository
import com.callanix.optimizer.repository.DefaultProxyRepository
import com.callanix.optimizer.screens.main.MainViewModel
import com.callanix.optimizer.service.SocksVpnService
import com.callanix.optimizer.utils.proxy.Profile
import io.reactivex.Single
import io.reactivex.android.plugins.RxAndroidPlugins
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.IOException

@RunWith(RobolectricTestRunner::class)
class ProxyRulesTest {

    private val app = RuntimeEnvironment.getApplication()
    private val keyStorage get() = (app as MyApp).keyStorage
    /**
     * Filled by the fake API, one entry per getProxyConfig call, so tests can tell whether a
     * request was made and with which locale.
     */
    private val asked = mutableListOf<String>()
    private var answer: Single<ProxyConfig> = Single.just(ProxyConfig("localhost", 1080, "u", "p", "9"))
    private val api = object : ProxyService {
        override fun getProxyConfig(id: String, locale: String): Single<ProxyConfig> {
            asked += locale
            return answer
        }
    }

    @Before
    fun inline() {
        // Trampoline runs subscribeOn/observeOn work on the calling thread, so blockingGet and
        // LiveData values are ready as soon as the call returns.
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
        RxAndroidPlugins.setMainThreadSchedulerHandler { Schedulers.trampoline() }
    }

    @After
    fun reset() {
        // The scheduler hooks are global, so they are cleared to keep other test classes on the
        // real schedulers.
        RxJavaPlugins.reset()
        RxAndroidPlugins.reset()
    }

    @Test
    fun localeFromServerElseCountryAndGeneratedServers() {
        val repository = DefaultProxyRepository(app, api, keyStorage)
        val countries = repository.getCountries().blockingGet()
        // The first entry is preselected and has no servers of its own.
        assertTrue(countries[0].isSelected)
        assertTrue(countries[0].servers.isEmpty())
        val ids = hashSetOf<Int>()
        for (country in countries.drop(1)) {
            assertEquals(6, country.servers.size)
            for (server in country.servers) {
                // `add` returns false on a duplicate, so server ids must be unique across all
                // countries.
                assertTrue(ids.add(server.id))
                // The city is the one whose id is the server id divided by 200. For example,
                // server 403 belongs to city 2.
                assertEquals(server.city, country.cities.single { it.id == server.id / 200 }.name)
                assertEquals(country.locale, server.locale)
                assertTrue(server.latency in 3..4)
            }
        }
        keyStorage.country = countries[2]
        repository.getProxyConfig().blockingGet()
        // A stored server takes precedence over the stored country. Its locale equals its
        // country's, as checked above.
        keyStorage.server = countries[4].servers[0]
        repository.getProxyConfig().blockingGet()
        assertEquals(listOf(countries[2].locale, countries[4].locale), asked)
    }

    @Test
    fun loadWithNoTimeLeftOrAFailedRequest() {
        // Real repositories are used, backed by the recording API and the app's key storage.
        val viewModel = MainViewModel(DefaultProxyRepository(app, api, keyStorage), DefaultDataRepository(app, keyStorage), keyStorage)
        // With no time left, load ends in status 4 and never reaches the API.
        keyStorage.countSeconds = 0
        viewModel.load()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(4, viewModel.statusLiveData.value)
        assertTrue(asked.isEmpty())

        keyStorage.countSeconds = 60
        // The request now fails, and with time available load ends in status 1 with no config
        // published.
        answer = Single.error(IOException("no network"))
        viewModel.load()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, viewModel.statusLiveData.value)
        assertEquals(null, viewModel.proxyConfigLiveData.value)
    }

    private fun start(updates: MutableList<String>, perApp: Boolean = true): SocksVpnService {
        LocalBroadcastManager.getInstance(app).registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                // Any update broadcast without the "update" extra fails the test here.
                updates += intent.getStringExtra("update")!!
            }
        }, IntentFilter(SocksVpnService.TAG))
        // Writes the "default" profile that the service reads by the name passed in
        // KEY_PROFILE_NAME.
        Profile(app.getSharedPreferences("profile", 0), "default").apply {
            setServer("localhost"); setPort(1080); setIsUserpw(true); setIsPerApp(perApp)
        }
        val intent = Intent(app, SocksVpnService::class.java).putExtra(SocksVpnService.KEY_PROFILE_NAME, "default")
        // create and startCommand run on this thread, so the service has already tried to open its
        // tunnel when this returns.
        return Robolectric.buildService(SocksVpnService::class.java, intent).create().startCommand(0, 1).get()
    }

    @Test
    @Config(shadows = [ShadowTunBuilder::class])
    fun serviceCountsDownAndStopsAtZero() {
        val updates = mutableListOf<String>()
        keyStorage.countSeconds = 5
        val service = start(updates)
        // The returned binder is wrapped through the AIDL stub, as a client would do.
        val binder = IVpnService.Stub.asInterface(service.onBind(Intent(app, SocksVpnService::class.java)))
        assertTrue(binder.isRunning)
        // The host's clock may already have moved while the app started.
        val left = keyStorage.countSeconds
        AppHost.pass(1)
        assertEquals(left - 1, keyStorage.countSeconds)
        assertTrue(binder.isRunning)
        // For example, with left = 5, one second has already passed and 4 more bring the count to
        // 0.
        AppHost.pass(left - 1L)
        assertEquals(0, keyStorage.countSeconds)
        assertFalse(binder.isRunning)
        // At zero the service stops itself and reports "stop" after its "start".
        assertTrue(shadowOf(service).isStoppedBySelf)
        assertEquals(listOf("start", "stop"), updates)
    }

    @Test
    fun noTunnelWithoutConsentStops() {
        // Without the user's consent establish() gives no tunnel (Robolectric's Builder gives none).
        val updates = mutableListOf<String>()
        // This test has no ShadowTunBuilder, so no tunnel is established.
        val service = start(updates, perApp = false)
        assertTrue(shadowOf(service).isStoppedBySelf)
        assertEquals(listOf("stop"), updates)
        AppHost.pass(2)
        // The stored time stays at 3600 after 2 s, so a failed start runs no countdown.
        assertEquals(3600, keyStorage.countSeconds)
    }
}
