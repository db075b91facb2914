/*
 * Schedules an hourly repeating wakeup alarm that broadcasts to AlarmReceiver, and switches the
 * BootReceiver component on or off. The alarm manager and pending intent are held in object
 * fields, so cancelAlarmElapsed has an effect only after scheduleRepeatingElapsedNotification has
 * run in the same process.
 */
package com.callanix.optimizer.alarm_helper

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import java.util.Calendar

object AlarmHelper {

    private var alarmManagerElapsed: AlarmManager? = null
    private var alarmIntentElapsed: PendingIntent? = null
    /**
     * Used as the pending intent request code, which identifies this alarm's broadcast.
     */
    var ALARM_TYPE_ELAPSED: Int = 101

    fun scheduleRepeatingElapsedNotification(context: Context) {

        val firingCal: Calendar = Calendar.getInstance()

        firingCal.timeInMillis = System.currentTimeMillis()

        // First firing at the start of the next full hour
        firingCal.timeInMillis = (System.currentTimeMillis()/3600000 + 1).toInt() * 3600000L

        val elapsedIntent = Intent(context, AlarmReceiver::class.java)
        // FLAG_UPDATE_CURRENT reuses a matching pending intent, so scheduling again replaces the
        // earlier alarm instead of adding a second one.
        alarmIntentElapsed = PendingIntent.getBroadcast(
            context, ALARM_TYPE_ELAPSED, elapsedIntent,
            PendingIntent.FLAG_UPDATE_CURRENT
        )
        alarmManagerElapsed = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        // Starts on the hour boundary computed above, e.g. at 10:25 UTC the value is (hours since
        // epoch + 1) * 3600000, which is 11:00 UTC, and then repeats every hour.
        alarmManagerElapsed!!.setRepeating(AlarmManager.RTC_WAKEUP,
            firingCal.timeInMillis,
            AlarmManager.INTERVAL_HOUR, alarmIntentElapsed)
    }

    fun cancelAlarmElapsed() {
        // Does nothing if no alarm was scheduled since this object was loaded.
        if (alarmManagerElapsed != null) {
            alarmManagerElapsed!!.cancel(alarmIntentElapsed)
        }
    }

    fun enableBootReceiver(context: Context) {
        val receiver = ComponentName(context, BootReceiver::class.java)
        // DONT_KILL_APP keeps the running app alive while the receiver's enabled state changes.
        context.packageManager.setComponentEnabledSetting(
            receiver,
            PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
            PackageManager.DONT_KILL_APP
        )
    }

    fun disableBootReceiver(context: Context) {
        val receiver = ComponentName(context, BootReceiver::class.java)
        context.packageManager.setComponentEnabledSetting(
            receiver,
            PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
            PackageManager.DONT_KILL_APP
        )
    }
}
