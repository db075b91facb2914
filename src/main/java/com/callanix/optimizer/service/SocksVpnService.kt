package com.callanix.optimizer.service

import android.content.Context
import android.content.Intent
import android.net.VpnService
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.ParcelFileDescriptor
import android.util.Log
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.callanix.optimizer.IVpnService
import com.callanix.optimizer.MyApp
import com.callanix.optimizer.repository.KeyStorage
import com.callanix.optimizer.repository.ProxyRepository
import com.callanix.optimizer.utils.NetworkUtils
import com.callanix.optimizer.utils.proxy.Profile
import com.callanix.optimizer.utils.traffik.ITrafficSpeedListener
import com.callanix.optimizer.utils.traffik.TrafficSpeedMeasurer
import tun2socks.Tun2Socks
import java.net.InetAddress
import javax.inject.Inject

/**
 * The proxy VPN: a tunnel built from the Profile named in the start intent, handed with the SOCKS
 * endpoint to the packet engine. While it runs, keyStorage.countSeconds goes down once a second
 * and the VPN stops at 0. Start and stop are broadcast locally with action TAG, extra "update".
 */
class SocksVpnService : VpnService() {

    @Inject
    lateinit var keyStorage: KeyStorage

    @Inject
    lateinit var repository: ProxyRepository

    private val engine = Tun2Socks()
    private val handler = Handler(Looper.getMainLooper())
    private val trafficSpeedMeasurer = TrafficSpeedMeasurer(TrafficSpeedMeasurer.TrafficType.ALL)

    @Volatile
    private var running = false

    @Volatile
    private var upSpeed = 0.0

    @Volatile
    private var downSpeed = 0.0

    private val binder = object : IVpnService.Stub() {
        override fun isRunning(): Boolean = running

        override fun stop() {
            this@SocksVpnService.stop()
        }
    }

    private val speedListener = object : ITrafficSpeedListener {
        override fun onTrafficSpeedMeasured(upStream: Double, downStream: Double) {
            upSpeed = upStream
            downSpeed = downStream
        }
    }

    /**
     * Once a second: one second less of the time budget, the notification gets the new speeds.
     */
    private val tick = object : Runnable {
        override fun run() {
            val seconds = keyStorage.countSeconds - 1
            keyStorage.countSeconds = Math.max(seconds, 0)
            if (seconds <= 0) {
                stop()
                return
            }
            startForeground(NOTIFICATION_ID, notification())
            handler.postDelayed(this, 1000)
        }
    }

    override fun onCreate() {
        super.onCreate()
        (application as MyApp).component.inject(this)
    }

    override fun onBind(intent: Intent?): IBinder? {
        // The system binds with the VpnService action; the app's own screens bind explicitly.
        return if (intent != null && SERVICE_INTERFACE == intent.action) {
            super.onBind(intent)
        } else {
            binder
        }
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        upSpeed = 0.0
        downSpeed = 0.0
        startForeground(NOTIFICATION_ID, notification())
        // A new start while running replaces the tunnel without reporting a stop.
        handler.removeCallbacks(tick)
        engine.stop()

        val profile = intent?.getStringExtra(KEY_PROFILE_NAME)
            ?.let { Profile(getSharedPreferences("profile", Context.MODE_PRIVATE), it) }
        val tun = profile?.let { establish(it) }
        if (profile == null || tun == null) {
            stop()
            return START_NOT_STICKY
        }
        if (profile.isUserpw) {
            engine.start(tun, profile.server, profile.port, profile.username, profile.password)
        } else {
            engine.start(tun, profile.server, profile.port, null, null)
        }
        running = true
        trafficSpeedMeasurer.registerListener(speedListener)
        trafficSpeedMeasurer.startMeasuring()
        handler.postDelayed(tick, 1000)
        sendUpdate("start")
        return START_NOT_STICKY
    }

    private fun establish(profile: Profile): ParcelFileDescriptor? {
        return try {
            val builder = Builder()
                .setSession(profile.name)
                .setMtu(MTU)
                .addAddress(InetAddress.getByAddress(TUN_ADDRESS), TUN_PREFIX)
                .addRoute(InetAddress.getByAddress(DEFAULT_ROUTE), 0)
            // Per app: the app itself stays outside the tunnel, every other app goes through it.
            if (profile.isPerApp) {
                builder.addDisallowedApplication(packageName)
            }
            // null when the user has not given (or has withdrawn) VPN consent.
            builder.establish()
        } catch (e: Exception) {
            Log.w(TAG, "cannot establish the tunnel", e)
            null
        }
    }

    /**
     * Tears the tunnel down, stops the service and reports "stop".
     */
    fun stop() {
        running = false
        handler.removeCallbacks(tick)
        trafficSpeedMeasurer.removeListener()
        trafficSpeedMeasurer.stopMeasuring()
        engine.stop()
        stopForeground(true)
        stopSelf()
        sendUpdate("stop")
    }

    override fun onRevoke() {
        // Another VPN took over or the user revoked consent in the settings.
        stop()
    }

    override fun onDestroy() {
        running = false
        handler.removeCallbacks(tick)
        trafficSpeedMeasurer.stopMeasuring()
        engine.stop()
        super.onDestroy()
    }

    private fun notification() = NotificationHelper.getGeneralNotification(
        this,
        NetworkUtils.parseSpeed(upSpeed, true),
        NetworkUtils.parseSpeed(downSpeed, true)
    )

    private fun sendUpdate(update: String) {
        LocalBroadcastManager.getInstance(this).sendBroadcast(Intent(TAG).putExtra("update", update))
    }

    companion object {
        val TAG: String = SocksVpnService::class.java.simpleName

        /** Extra of the start intent: name of the Profile in the "profile" preferences. */
        const val KEY_PROFILE_NAME = "profile_name"

        private const val NOTIFICATION_ID = 2
        private const val MTU = 1500

        /** The tunnel interface's own private address and the route that sends everything into it. */
        private val TUN_ADDRESS = byteArrayOf(10, 8, 0, 2)
        private const val TUN_PREFIX = 32
        private val DEFAULT_ROUTE = byteArrayOf(0, 0, 0, 0)
    }
}
