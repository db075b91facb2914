/*
 * Application class that builds the dependency graph lazily and injects itself. At startup it
 * makes sure a persistent user id exists, registers the process-wide foreground observer,
 * activates analytics and starts the ads SDK. The ad helper and the current main activity
 * reference live here, so screens can reach them through the application object. Injection must
 * run before keyStorage is read, because that field is lateinit.
 */
package com.callanix.optimizer

import android.app.ActivityManager
import android.content.Context
import android.os.Build
import android.os.Process
import android.webkit.WebView
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.multidex.MultiDexApplication
import com.google.android.gms.ads.MobileAds
import com.callanix.optimizer.di.AppComponent
import com.callanix.optimizer.di.DaggerAppComponent
import com.callanix.optimizer.di.MainModule
import com.callanix.optimizer.repository.KeyStorage
import com.callanix.optimizer.screens.main.MainActivity
import com.callanix.optimizer.utils.ad.AdHelper
import com.yandex.metrica.YandexMetrica
import com.yandex.metrica.YandexMetricaConfig
import java.util.UUID
import javax.inject.Inject

class MyApp : MultiDexApplication() {

    /**
     * Built on first access, and the same component instance serves every later inject call.
     */
    val component: AppComponent by lazy {
        DaggerAppComponent
            .builder()
            .withApplication(this)
            .mainModule(MainModule(this))
            .build()
    }

    var adHelper = AdHelper(
        canShowInterAfterLoading = false
    )

    private var activity : MainActivity? = null

    override fun onCreate() {
        super.onCreate()
        // Each secondary process needs its own WebView data directory
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val processName: String? = getProcessName(this)
            // Skipped for the main process, whose name equals the package name, so it keeps the
            // default directory.
            if (packageName != processName) WebView.setDataDirectorySuffix(processName!!)
        }
        // Must come before the keyStorage read below, otherwise the lateinit property throws
        // UninitializedPropertyAccessException.
        component.inject(this)

        val userId = keyStorage.userId
        // An empty id means none was stored yet, so a random UUID is generated once and persisted
        // for later launches to reuse.
        if (userId.isEmpty()){
            val newUserId = UUID.randomUUID().toString()
            keyStorage.userId = newUserId
        }

        ProcessLifecycleOwner.get().lifecycle.addObserver(ApplicationObserver())
        // Cleared after the observer is registered, so a fresh launch starts without the extra
        // flag; the interstitial flag is left unchanged.
        ApplicationObserver.IS_NEED_SHOW_EXTRA = false
        initMetric()
        // Reward ads start loading only in the initialization completion callback, once the SDK
        // reports ready.
        MobileAds.initialize(this) {
            adHelper.initRewardAds(this)
        }
    }

    fun initMetric() {
        val config = YandexMetricaConfig.newConfigBuilder(getString(R.string.yandex)).build()
        YandexMetrica.activate(applicationContext, config)
        YandexMetrica.enableActivityAutoTracking(this)
    }

    private fun getProcessName(context: Context?): String? {
        if (context == null) return null
        val activityManager =
            context.getSystemService(ACTIVITY_SERVICE) as ActivityManager
        // Finds the running process whose pid matches this one, and falls through to null if none
        // matches.
        for (processInfo in activityManager.runningAppProcesses) {
            if (processInfo.pid == Process.myPid()) {
                return processInfo.processName
            }
        }
        return null
    }

    @Inject
    lateinit var keyStorage: KeyStorage

    fun getActivity(): MainActivity? {
        return activity
    }

    fun setActivity(activity: MainActivity?) {
        this.activity = activity
    }
}
