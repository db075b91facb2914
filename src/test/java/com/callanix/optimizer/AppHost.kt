package com.callanix.optimizer

import android.app.Activity
import android.content.ComponentName
import com.callanix.optimizer.service.SocksVpnService
import android.os.Looper
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * The host's part of a start, as Android does it: the package's launch intent, its activity
 * created and resumed, time passing on the main looper, and each activity that an activity starts
 * created in turn. Nothing of the app's own part is done here.
 */
object AppHost {

    fun launch(): Activity {
        val app = RuntimeEnvironment.getApplication()
        // A bind without BIND_AUTO_CREATE connects only to a running service; none runs yet.
        shadowOf(app).declareComponentUnbindable(ComponentName(app, SocksVpnService::class.java))
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        return open(intent)
    }

    @Suppress("UNCHECKED_CAST")
    fun open(intent: android.content.Intent): Activity {
        val type = Class.forName(intent.component!!.className) as Class<Activity>
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    /** Launches the app and lets the splash's 3 s pass; returns the activity shown a second later. */
    fun home(): Activity = next(launch().also { pass(3) })!!.also { pass(1) }

    fun pass(seconds: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    /** Opens the activity that [from] started last, or returns null when it started none. */
    fun next(from: Activity): Activity? = shadowOf(from).nextStartedActivity?.let { open(it) }

    /** The user leaves [a] (another screen, system settings) and comes back to it. */
    fun comeBack(a: Activity) {
        org.robolectric.util.ReflectionHelpers.getField<org.robolectric.android.controller.ActivityController<*>>(
            shadowOf(a), "controller").pause().stop().restart().resume()
    }
}
