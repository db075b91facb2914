/*
 * Runs a long-lived service that keeps the app's general notification posted and acts on two
 * broadcasts. onCreate registers a receiver for fully removed packages, which posts the uninstall
 * notification, and one for ACTION_FLASHLIGHT, which toggles the torch. It then shows the
 * notification, takes a partial wake lock for up to an hour and builds the flashlight. The
 * companion `isRunning` flag holds the torch state shared across the process. onDestroy
 * unregisters both receivers, leaves the foreground and releases the wake lock.
 */
package com.callanix.optimizer.service

import android.app.NotificationManager
import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.IBinder
import android.os.PowerManager
import android.util.Log
import android.widget.Toast
import com.callanix.optimizer.R
import com.callanix.optimizer.model.CLEAR_APP
import com.callanix.optimizer.utils.flash.Factory
import com.callanix.optimizer.utils.flash.Flashlight
import java.io.IOException
import java.util.concurrent.TimeUnit

class GeneralService : Service() {

    companion object {
        val TAG: String = GeneralService::class.java.simpleName
        /**
         * One id serves both startForeground and the pre-O notify call, so each re-show replaces
         * the same notification.
         */
        val NOTIFICATION_ID = 1000
        /**
         * Must match the action of the broadcast PendingIntent that
         * NotificationHelper.getGeneralNotification attaches to the flashlight button.
         */
        val ACTION_FLASHLIGHT = "com.optimizer.pro.service.flashlight.ACTION"

        /**
         * Torch state, toggled by switchFlashLight; being in the companion, it is shared by every
         * instance in the process.
         */
        var isRunning = false

        /**
         * One hour, that is 3,600,000 ms, passed to acquire as the wake lock timeout.
         */
        private val TIMEOUT = TimeUnit.HOURS.toMillis(1)
        private const val LOCK_TAG = "com.callanix.optimizer:wakelog"
    }

    private var clearReceiver: ClearReceiver? = null
    private var flashReceiver: FlashReceiver? = null

    private var flashlight: Flashlight? = null
    private var wakeLock: PowerManager.WakeLock? = null

    override fun onCreate() {
        super.onCreate()

        clearReceiver = ClearReceiver()
        val filter = IntentFilter()
        filter.addAction(Intent.ACTION_PACKAGE_FULLY_REMOVED)
        // Package broadcasts carry a package: data URI, so the filter matches them only when this
        // scheme is added.
        filter.addDataScheme("package")
        registerReceiver(clearReceiver, filter)

        flashReceiver = FlashReceiver()
        val flashfilter = IntentFilter()
        flashfilter.addAction(ACTION_FLASHLIGHT)
        registerReceiver(flashReceiver, flashfilter)

        showNotification()

        val pm = getSystemService(Context.POWER_SERVICE) as PowerManager
        if (pm != null) {
            wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, LOCK_TAG)
            wakeLock?.run {
                // Without reference counting, the single release in onDestroy drops the lock
                // however often it was acquired; the timeout frees it after an hour anyway.
                setReferenceCounted(false)
                acquire(TIMEOUT)
            }
        }

        try {
            // On a RuntimeException flashlight stays null and a tap shows the unavailable toast.
            flashlight = Factory.getFlashlight(this)
        } catch (e: RuntimeException) {
        }

    }

    /**
     * Every start re-posts the notification; START_NOT_STICKY means the system does not recreate
     * the service after killing it.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        showNotification()
        return START_NOT_STICKY
    }

    private fun showNotification() {
        // From O on, startForeground ties the notification to the service; below O the
        // notification is only posted and the service is not made foreground.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForeground(NOTIFICATION_ID, NotificationHelper.getGeneralNotification(this))
        } else {
            val mNotificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            mNotificationManager.notify(NOTIFICATION_ID, NotificationHelper.getGeneralNotification(this))
        }
    }

    /**
     * Returning null means clients cannot bind to this service.
     */
    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    inner class ClearReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            when (intent.action) {
                // Each fully removed package posts one CLEAR_APP notification through
                // NotificationHelper.
                Intent.ACTION_PACKAGE_FULLY_REMOVED ->
                    NotificationHelper.sendNotification(context, CLEAR_APP)
            }
        }
    }

    //----------- FLASHLIGHT -----------

    inner class FlashReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            switchFlashLight()
        }
    }

    private fun switchFlashLight() {
        Log.d(TAG, "switchFlashLight")
        // Alternates on every broadcast; a failed start leaves the light off.
        isRunning = !isRunning

        if (isRunning) {
            // Off to on: if `flashlight` is null, startCamera throws IOException, the catch resets
            // the flag to false and the unavailable toast is shown.
            try {
                startCamera()
            } catch (e: Exception) {
                isRunning = false
                Toast.makeText(this, R.string.notification_flashlight_unavailable, Toast.LENGTH_SHORT).show()
            }
        } else {
            // Does nothing when `flashlight` is null.
            stopCamera()
        }
    }

    private fun stopCamera() {
        Log.d(TAG, "stopCamera")
        flashlight?.turnFlashOff()
    }

    /**
     * The IOException is thrown when Factory failed in onCreate; switchFlashLight catches it.
     */
    @Throws(IOException::class)
    private fun startCamera() {
        Log.d(TAG, "startCamera")
        (flashlight ?: throw IOException("No flashlight")).turnFlashOn()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Each receiver is unregistered in its own try, so a failure on one does not skip the
        // other; a field is nulled only after it unregisters cleanly.
        if (clearReceiver != null) {
            try {
                unregisterReceiver(clearReceiver)
                clearReceiver = null
            } catch (e: Exception) {
            }
        }
        if (flashReceiver != null) {
            try {
                unregisterReceiver(flashReceiver)
                flashReceiver = null
            } catch (e: Exception) {
            }
        }
        // Passing true also removes the notification shown by startForeground.
        stopForeground(true)
        wakeLock?.release()
    }

}
