/*
 * Drives the hourly push alarm through Robolectric. Launching and passing the splash must leave
 * exactly one repeating RTC_WAKEUP alarm, and a boot broadcast must schedule it again. Each firing
 * must start GeneralService and may post notification 4, whose icon tells which push was chosen.
 * The push depends on the local hour, which setLocalHour sets by changing the default time zone,
 * so restoreZone puts back the zone each test started with.
 */
package com.callanix.optimizer

import android.app.AlarmManager
import android.app.NotificationManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import com.callanix.optimizer.alarm_helper.AlarmReceiver
import com.callanix.optimizer.alarm_helper.BootReceiver
import com.callanix.optimizer.service.GeneralService
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.Calendar
import java.util.TimeZone

@RunWith(RobolectricTestRunner::class)
class AlarmTest {

    private val app = RuntimeEnvironment.getApplication()
    private val alarms get() = app.getSystemService(Context.ALARM_SERVICE) as AlarmManager
    private val notifications get() = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    private val zone = TimeZone.getDefault()

    @After
    fun restoreZone() = TimeZone.setDefault(zone)

    /** The device's clock setting: a time zone in which it is now [hour]:30. */
    private fun setLocalHour(hour: Int) {
        val utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"))
        // Minutes to add to the current UTC time to reach hour:30, wrapped into 0..1439 by
        // floorMod; at 22:10 UTC with hour 8 this gives 510 - 1330 = -820, which becomes 620, so
        // the zone is GMT+10:20.
        val offset = Math.floorMod(hour * 60 + 30 - utc.get(Calendar.HOUR_OF_DAY) * 60 - utc.get(Calendar.MINUTE), 1440)
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT+%d:%02d", offset / 60, offset % 60)))
    }

    /** The push the firing posted (its icon) or 0, and that it started GeneralService. */
    private fun fired(): Int {
        shadowOf(Looper.getMainLooper()).idle()
        // Reads started services until one is GeneralService or the queue runs out; any stops at
        // the first match.
        assertTrue(generateSequence { shadowOf(app).nextStartedService }.any { it.component?.className == GeneralService::class.java.name })
        val icon = shadowOf(notifications).getNotification(4)?.smallIcon?.resId ?: 0
        // Cancelling id 4 keeps a later call from reading this firing's notification.
        notifications.cancel(4)
        return icon
    }

    @Test
    fun mainSchedulesHourlyPushAndBootSchedulesAgain() {
        val splash = AppHost.launch()
        AppHost.pass(3)
        AppHost.next(splash)
        // single() fails unless exactly one alarm is scheduled.
        val alarm = shadowOf(alarms).scheduledAlarms.single()
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type)
        assertEquals(3600000L, alarm.interval)
        // The first trigger falls on a whole hour of epoch time and no more than one hour ahead.
        assertEquals(0L, alarm.triggerAtTime % 3600000)
        assertTrue(alarm.triggerAtTime - System.currentTimeMillis() in 1..3600000)

        setLocalHour(8)
        // Empties the started-service queue so fired() sees only what this firing starts.
        while (shadowOf(app).nextStartedService != null) Unit
        alarm.operation!!.send()
        assertEquals(R.drawable.ic_boost_notif, fired())

        val boot = ComponentName(app, BootReceiver::class.java)
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, app.packageManager.getComponentEnabledSetting(boot))
        // Cancelling the alarm first means the single alarm checked afterwards can only come from
        // the boot broadcast.
        alarms.cancel(alarm.operation)
        app.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(3600000L, shadowOf(alarms).scheduledAlarms.single().interval)
    }

    @Test
    fun pushTypeByHourAndQuietHours() {
        // Fires the receiver once for each local hour 0..23 and keeps only the hours whose firing
        // posted notification 4; the expected map shows pushes at 8, 11, 14, 17 and 20, with the
        // boost icon at both 8 and 20.
        val pushes = (0..23).associateWith { hour ->
            setLocalHour(hour)
            app.sendBroadcast(Intent(app, AlarmReceiver::class.java))
            fired()
        }.filterValues { it != 0 }
        assertEquals(mapOf(8 to R.drawable.ic_boost_notif, 11 to R.drawable.ic_clean_notif, 14 to R.drawable.ic_cpu_notif,
            17 to R.drawable.ic_battery_notif, 20 to R.drawable.ic_boost_notif), pushes)
    }
}
