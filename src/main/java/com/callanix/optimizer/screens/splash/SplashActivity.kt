/*
 * Runs a three-second splash screen, then opens MainActivity and passes along whether the VPN
 * service reports itself running. onCreate records the install time once and starts the logo
 * video. It also binds to SocksVpnService without creating it, and the connection callbacks fill
 * in or clear `binder`, which `isRunning` reads. The timed launch only proceeds while the activity
 * is resumed. Otherwise it sets `isNeedLaunchNext`, and onResume consumes that flag, so the
 * hand-off never starts from a paused screen.
 */
package com.callanix.optimizer.screens.splash

import android.content.ComponentName
import android.content.Intent
import android.content.ServiceConnection
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import com.airbnb.lottie.LottieCompositionFactory
import com.callanix.optimizer.ApplicationObserver
import com.callanix.optimizer.IVpnService
import com.callanix.optimizer.MyApp
import com.callanix.optimizer.R
import com.callanix.optimizer.repository.KeyStorage
import com.callanix.optimizer.screens.common.BaseActivity
import com.callanix.optimizer.screens.main.MainActivity
import com.callanix.optimizer.service.SocksVpnService
import com.callanix.optimizer.utils.ad.AdManager
import com.callanix.optimizer.utils.ad.InterCallback
import com.callanix.optimizer.utils.ad.NativeCallBack
import com.callanix.optimizer.view.TextureVideoView
import javax.inject.Inject

class SplashActivity : BaseActivity(), InterCallback, NativeCallBack {

    @Inject lateinit var adManager: AdManager
    @Inject lateinit var keyStorage: KeyStorage

    private var binder: IVpnService? = null

    override fun onCreate(savedInstanceState: Bundle?) {

        (applicationContext as MyApp).component.inject(this)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        isReopenEnabled = false

        // 0 is treated as "not yet stored", so only the first launch writes the time and later
        // launches keep it.
        if (keyStorage.timeInstall == 0L) {
            keyStorage.timeInstall = System.currentTimeMillis()
        }

        // The returned tasks are discarded, so these four calls only start loading the animations
        // ahead of use.
        LottieCompositionFactory.fromRawRes(this, R.raw.lock)
        LottieCompositionFactory.fromRawRes(this, R.raw.shield_proxy)
        LottieCompositionFactory.fromRawRes(this, R.raw.circle)
        LottieCompositionFactory.fromRawRes(this, R.raw.circle_on)

        ApplicationObserver.IS_NEED_SHOW_INTERSTITIAL = false
        ApplicationObserver.IS_NEED_SHOW_EXTRA = false

        findViewById<TextureVideoView>(R.id.tvv).setScaleType(TextureVideoView.ScaleType.DEFAULT)
        findViewById<TextureVideoView>(R.id.tvv).setDataSource(Uri.parse("android.resource://" + packageName + "/raw/logo"))

        adManager.destroyAllAds()

        // After 3000 ms launchActivity runs; if the screen is paused by then, the launch is
        // deferred until onResume.
        Handler(Looper.myLooper()!!).postDelayed({
            launchActivity()
        }, 3000)

        // Flags 0 means binding does not create the service, so `binder` stays null, and
        // `isRunning` false, unless the service already exists.
        createBinder()
    }

    /**
     * The empty body swallows Back, so the splash cannot be dismissed before the hand-off.
     */
    override fun onBackPressed() {
    }

    private fun createBinder() {
        if (binder == null) {
            bindService(Intent(this, SocksVpnService::class.java), connection, 0)
        }
    }

    override fun getTitleForAnalytics(): String {
        return "Сплеш"
    }

    /**
     * `isNeedLaunchNext` remembers a launch that arrived while paused, and `isResume` is true only
     * between onResume and onPause.
     */
    private var isNeedLaunchNext = false
    private var isResume = false

    override fun onResume() {
        super.onResume()
        isResume = true
        // The flag is cleared before launching, so one deferred launch starts MainActivity at most
        // once.
        if (isNeedLaunchNext) {
            isNeedLaunchNext = false
            launchActivity()
        }
        findViewById<TextureVideoView>(R.id.tvv).play()
    }

    /**
     * Reports false whenever no connection has arrived yet, for example when the service was not
     * running within the 3 s window.
     */
    private val isRunning: Boolean
        get() = if (binder != null) {
            binder!!.isRunning
        } else false

    override fun onPause() {
        super.onPause()
        isResume = false
        findViewById<TextureVideoView>(R.id.tvv).pause()
    }

    override fun onDestroy() {
        super.onDestroy()
        try {
            // Any exception from unbinding is ignored so destruction always completes.
            unbindService(connection)
            binder = null
        } catch (e: Exception) {
        }
    }

    private fun launchActivity() {
        if (isResume) {
            startActivity(MainActivity.makeIntent(this, -1, System.currentTimeMillis(), isRunning))
            // Finishing removes the splash from the back stack once MainActivity is started.
            finish()
        } else {
            isNeedLaunchNext = true
        }
    }

    private val connection: ServiceConnection = object : ServiceConnection {
        override fun onServiceConnected(p0: ComponentName?, binder: IBinder?) {
            // Wraps the raw IBinder in the AIDL interface so `isRunning` can call into the
            // service.
            this@SplashActivity.binder = IVpnService.Stub.asInterface(binder)
        }

        override fun onServiceDisconnected(p0: ComponentName?) {
            this@SplashActivity.binder = null
        }
    }
}
