/*
 * Drives GeneralService's notification and the activity chain behind it. Each test starts the
 * service the way the app asks for it, then inflates the notification's views and clicks a row, or
 * fires a pushed notification's content intent. Every tap is followed through
 * NotificationBlankActivity, MainActivity and BlankActivity to the flow the row stands for. The
 * started-activity queue is shared state: `started` drains all of it, so each step sees only the
 * intents started since the step before. Other tests cover BlankActivity's refusals and
 * NotificationBlankActivity's empty and late cases.
 */
package com.callanix.optimizer

import android.Manifest
import android.app.Notification
import android.app.NotificationManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import com.callanix.optimizer.screens.blank.BlankActivity
import com.callanix.optimizer.screens.common.NotificationBlankActivity
import com.callanix.optimizer.screens.cpu.scan.CPUScanActivity
import com.callanix.optimizer.screens.main.MainActivity
import com.callanix.optimizer.screens.memory.clean.MemoryCleanActivity
import com.callanix.optimizer.screens.memory.scan.MemoryScanActivity
import com.callanix.optimizer.screens.permission.PermissionBatteryProtectionActivity
import com.callanix.optimizer.screens.permission.PermissionSpeedUpActivity
import com.callanix.optimizer.service.GeneralService
import com.callanix.optimizer.service.SocksVpnService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowCameraCharacteristics
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class NotificationsTest {

    /**
     * The shadowed notification manager is read fresh on every access, so it always reflects what
     * the running service has posted.
     */
    private val app = RuntimeEnvironment.getApplication()
    private val nm get() = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)

    @Before
    fun freshProcess() {
        // The static running flag could still be set by an earlier test, so each test starts with
        // the service marked not running.
        GeneralService.isRunning = false
        // A bind without BIND_AUTO_CREATE connects only to a running service; none runs here.
        shadowOf(app).declareComponentUnbindable(ComponentName(app, SocksVpnService::class.java))
    }

    /** The host's part: creates the service the app asked for. */
    private fun startService(intent: Intent = Intent(app, GeneralService::class.java)) =
        Robolectric.buildService(GeneralService::class.java, intent).create().startCommand(0, 1)

    /**
     * The user opens the app (MainActivity starts GeneralService). MainActivity's 3 s window runs on
     * the real clock, so the screens are opened once before a tap is timed.
     */
    private fun launchApp(): Notification {
        val splash = AppHost.launch()
        AppHost.pass(3)
        AppHost.next(splash)
        // Drains the started-service queue up to GeneralService's intent. If the app never started
        // the service, the exhausted sequence makes `first` throw and the test fails here.
        startService(generateSequence { shadowOf(app).nextStartedService }.first { it.component?.className == GeneralService::class.java.name })
        return nm.getNotification(GeneralService.NOTIFICATION_ID)
    }

    private fun tap(n: Notification, id: Int) {
        // The RemoteViews are inflated into a throwaway FrameLayout, so the click fires the
        // pending intent bound to that row id.
        n.contentView.apply(app, FrameLayout(app)).findViewById<View>(id).performClick()
        // Idling the main looper runs the work the click posted, including any activity it starts.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Takes the activities started so far and returns the one of [type] (MainFragment may start others). */
    private fun started(type: Class<*>) =
        generateSequence { shadowOf(app).nextStartedActivity }.toList().single { it.component?.className == type.name }

    /** Follows a tap: NotificationBlankActivity -> MainActivity -> BlankActivity -> the flow of [type]. */
    private fun follow(type: Class<*>, tapped: Intent = started(NotificationBlankActivity::class.java)): Intent {
        // The order matters: each activity is started only once the one before it has been opened.
        AppHost.open(tapped)
        AppHost.open(started(MainActivity::class.java))
        AppHost.open(started(BlankActivity::class.java))
        return started(type)
    }

    @Test
    fun shortcutNotificationOpensEachFlow() {
        // With storage already granted, the storage row goes straight to MemoryScanActivity
        // instead of stopping at the permission request.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val n = launchApp()
        // The same notification is tapped four times. Each row id maps to the first screen of its
        // flow.
        mapOf(R.id.llStorage to MemoryScanActivity::class.java, R.id.llRam to PermissionSpeedUpActivity::class.java,
            R.id.llCpu to CPUScanActivity::class.java, R.id.llBattery to PermissionBatteryProtectionActivity::class.java
        ).forEach { (id, flow) ->
            tap(n, id)
            // `follow` fails unless exactly one activity of the expected type was started.
            follow(flow)
        }
    }

    @Test
    fun removedPackagePushOpensCleanWithItsSize() {
        launchApp()
        // The app registered its receiver when it was launched, and idling the looper delivers the
        // broadcast to it.
        app.sendBroadcast(Intent(Intent.ACTION_PACKAGE_FULLY_REMOVED, Uri.parse("package:com.example.gone")))
        shadowOf(Looper.getMainLooper()).idle()
        // The removal push is posted under id 4, a different id from the shortcut notification.
        val push = nm.getNotification(4)
        assertEquals(R.drawable.ic_app_uninstalled, push.smallIcon.resId)
        push.contentIntent.send()
        val tapped = started(NotificationBlankActivity::class.java)
        // A missing extra would read as 0 and fail the range check below.
        val size = tapped.getLongExtra("size", 0)
        // The range is 10 MiB to 30 MiB, that is 10485760 to 31457280 bytes.
        assertTrue(size in 10L * 1024 * 1024..30L * 1024 * 1024)
        // The same size has to reach MemoryCleanActivity unchanged through the whole chain.
        assertEquals(size, follow(MemoryCleanActivity::class.java, tapped).getLongExtra(MemoryCleanActivity.KEY_SIZE, 0))
        // Opening the push also removes it.
        assertNull(nm.getNotification(4))
    }

    @Test
    fun flashlightTogglesTheTorchOrSaysUnavailable() {
        // The service is started without launching the app and before any camera exists. Its
        // controller is kept so it can be destroyed later.
        val noCamera = startService()
        val n = nm.getNotification(GeneralService.NOTIFICATION_ID)
        tap(n, R.id.llFlash)
        assertEquals(app.getString(R.string.notification_flashlight_unavailable), ShadowToast.getTextOfLatestToast())
        // A second tap with no camera must also run through without throwing.
        tap(n, R.id.llFlash)
        // The first service is destroyed so that only one instance is running when the next one is
        // created.
        noCamera.destroy()

        val camera = app.getSystemService(Context.CAMERA_SERVICE) as CameraManager
        val flash = ShadowCameraCharacteristics.newCameraCharacteristics()
        shadowOf(flash).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true)
        // Registers camera "0" and reports a flash unit on it.
        shadowOf(camera).addCamera("0", flash)
        startService()
        // The first notification's views are tapped again, and the new service is the one that now
        // holds the camera.
        tap(n, R.id.llFlash)
        assertTrue(shadowOf(camera).getTorchMode("0"))
        tap(n, R.id.llFlash)
        assertFalse(shadowOf(camera).getTorchMode("0"))
    }

    @Test
    fun notificationBlankWithoutTypeOrLateOpensNoFlow() {
        // Types 0..3 and -200 go through the tests above.
        val none = AppHost.open(Intent(app, NotificationBlankActivity::class.java))
        // Without a type extra nothing is started, and the activity only finishes.
        assertNull(shadowOf(none).nextStartedActivity)
        assertTrue(none.isFinishing)

        // Type 3 makes NotificationBlankActivity start MainActivity. That intent is kept and
        // opened only later.
        val late = shadowOf(AppHost.open(NotificationBlankActivity.makeIntent(app, 3))).nextStartedActivity
        // This is real time, longer than the 3 s window that MainActivity measures on the wall
        // clock.
        Thread.sleep(3100)
        AppHost.open(late)
        // None of the intents started by the late MainActivity may target BlankActivity.
        assertTrue(generateSequence { shadowOf(app).nextStartedActivity }.none { it.component!!.className == BlankActivity::class.java.name })
    }

    @Test
    fun blankUnknownTypeAndStorageRefused() {
        fun route(type: Int) = AppHost.open(Intent(app, BlankActivity::class.java).putExtra("type", type))
        // 7 is a type that BlankActivity has no route for.
        val unknown = route(7)
        assertNull(shadowOf(unknown).nextStartedActivity)
        assertEquals(app.getString(R.string.coming_soon), ShadowToast.getTextOfLatestToast())
        assertTrue(unknown.isFinishing)

        // Storage is not granted in this test, so type 1 asks for it and stays open while it
        // waits.
        val ask = route(1)
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(ask).nextStartedActivity.action)
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(ask).lastRequestedPermission.requestedPermissions.single())
        assertFalse(ask.isFinishing)
        // -1 is PackageManager.PERMISSION_DENIED.
        ask.onRequestPermissionsResult(BlankActivity.RC_WRITE_STORAGE, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), intArrayOf(-1))
        // A refusal starts no flow and closes the routing activity.
        assertNull(shadowOf(ask).nextStartedActivity)
        assertTrue(ask.isFinishing)
    }
}
