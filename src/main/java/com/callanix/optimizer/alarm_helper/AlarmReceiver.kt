/*
 * On each alarm broadcast it starts GeneralService, as a foreground service from Android O on, and
 * for a few local hours posts a notification whose type depends on the hour.
 */
package com.callanix.optimizer.alarm_helper

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build
import com.callanix.optimizer.service.GeneralService
import com.callanix.optimizer.service.NotificationHelper
import java.util.Calendar

class AlarmReceiver : BroadcastReceiver(){
    override fun onReceive(context: Context, intent: Intent) {
        val c = Calendar.getInstance()
        c.timeInMillis = System.currentTimeMillis()
        val hour = c.get(Calendar.HOUR_OF_DAY)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(Intent(context, GeneralService::class.java))
        } else {
            context.startService(Intent(context, GeneralService::class.java))
        }

        val pushType: Int
        // Only hours 8, 11, 14, 17 and 20 post a notification: 8 and 20 both give type 0, 11 gives
        // 1, 17 gives 2 and 14 gives 3. Any other hour returns after starting the service.
        when(hour) {
            8 -> {
                pushType = 0
            }
            11 -> {
                pushType = 1
            }
            17 -> {
                pushType = 2
            }
            20 -> {
                pushType = 0
            }
            14 -> {
                pushType = 3
            }
            else -> return
        }
        NotificationHelper.sendNotification(context, pushType)
    }

}
