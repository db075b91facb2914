/*
 * Builds and posts the app's notifications on three channels. sendNotification posts a one-off
 * custom-layout alert for a feature type under fixed id 4, so each new alert replaces the last.
 * getGeneralNotification(context) builds the ongoing panel that GeneralService shows, with four
 * feature buttons opening NotificationBlankActivity and a flashlight button that sends
 * ACTION_FLASHLIGHT. The overload taking `up` and `down` builds the proxy status notification that
 * opens MainActivity. On O and later every builder comes from getNotificationBuilder, which
 * registers the channel first.
 */
package com.callanix.optimizer.service

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.widget.RemoteViews
import androidx.core.app.NotificationCompat
import com.callanix.optimizer.R
import com.callanix.optimizer.model.BATTERY_PROTECTION
import com.callanix.optimizer.model.CLEAN
import com.callanix.optimizer.model.CLEAR_APP
import com.callanix.optimizer.model.CPU
import com.callanix.optimizer.model.SPEED_UP
import com.callanix.optimizer.screens.common.NotificationBlankActivity
import com.callanix.optimizer.screens.main.MainActivity
import com.callanix.optimizer.utils.MemoryUtils

object NotificationHelper {

    /**
     * Channel ids, one per notification kind: proxy status, the ongoing general panel and one-off
     * pushes.
     */
    const val CHANNEL_PROXY = "vpn_channel"
    const val CHANNEL_GENERAL = "general_channel"
    const val CHANNEL_PUSH = "push_channel"

    fun sendNotification(context: Context, type: Int) {
        // Picks a size in the inclusive range 10,485,760 to 31,457,280 bytes, then formats it with
        // MemoryUtils for display.
        val garbage: Long = (10 * 1024 * 1024..30 * 1024 * 1024).random().toLong()
        val garbageStr: String = MemoryUtils.humanReadableByteCount(garbage, true)

        val notificationIntent = NotificationBlankActivity.makeIntent(context, type)
        if (type == CLEAR_APP) {
            // Only CLEAR_APP carries the size extra, the same byte value that appears in the text.
            notificationIntent.putExtra("size", garbage)
        }
        // SINGLE_TOP with CLEAR_TOP reuses an existing NotificationBlankActivity instead of
        // stacking a new one.
        notificationIntent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP.or(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        // Request code 0 with FLAG_UPDATE_CURRENT means a later alert with a matching intent
        // updates the existing PendingIntent's extras, so a second uninstall replaces the earlier
        // size.
        val contentIntent = PendingIntent.getActivities(context, 0, arrayOf(notificationIntent), PendingIntent.FLAG_UPDATE_CURRENT)
        val remoteViews = RemoteViews(context.packageName, R.layout.notif_clean)
        remoteViews.setOnClickPendingIntent(R.id.ivNotifBtn, contentIntent)

        val iconId: Int
        val titleId: Int
        val textId: Int
        // SPEED_UP and any unlisted type fall to `else` and get the boost icon and texts.
        when (type) {
            CLEAN -> {
                iconId = R.drawable.ic_clean_notif
                titleId = R.string.notification_storage_title
                textId = R.string.notification_storage_desc
            }
            BATTERY_PROTECTION -> {
                iconId = R.drawable.ic_battery_notif
                titleId = R.string.notification_battery_title
                textId = R.string.notification_battery_desc
            }
            CPU -> {
                iconId = R.drawable.ic_cpu_notif
                titleId = R.string.notification_cpu_title
                textId = R.string.notification_cpu_desc
            }
            CLEAR_APP -> {
                iconId = R.drawable.ic_app_uninstalled
                titleId = R.string.notification_app_uninstalled_title
                textId = R.string.notification_app_uninstalled_desc
            }
            else -> {
                iconId = R.drawable.ic_boost_notif
                titleId = R.string.notification_boost_title
                textId = R.string.notification_boost_desc
            }
        }

        val desc: String = if (type == CLEAR_APP) {
            // Only the CLEAR_APP text is formatted with the size, so a value of 15,728,640 bytes
            // appears in its description in MemoryUtils' readable form.
            String.format(context.getString(textId), garbageStr)
        } else {
            context.getString(textId)
        }
        remoteViews.setImageViewResource(R.id.ivClean, iconId)
        remoteViews.setTextViewText(R.id.tvNotifTitle, context.getString(titleId))
        remoteViews.setTextViewText(R.id.tvNotifText, desc)

        // Pushes use high importance on O and later; below O the builder is made directly with the
        // channel id, which those releases do not use.
        val notificationBuilder = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getNotificationBuilder(context, NotificationManager.IMPORTANCE_HIGH, CHANNEL_PUSH, context.getString(R.string.notification_ch_push_name))
        } else NotificationCompat.Builder(context, CHANNEL_PUSH)

        // Auto-cancel removes the alert once it is tapped, and public visibility shows its content
        // on the lock screen.
        notificationBuilder
                .setSmallIcon(iconId)
                .setContent(remoteViews)
                .setContentIntent(contentIntent)
                .setDefaults(Notification.DEFAULT_ALL)
                .setVisibility(Notification.VISIBILITY_PUBLIC)
                .setVibrate(longArrayOf(0))
                .setAutoCancel(true)

        val mNotifyMgr = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // The fixed id 4 makes each new push replace the previous one instead of adding another.
        mNotifyMgr.notify(4, notificationBuilder.build())
    }

    /**
     * NotificationChannel needs API 26, and every caller shown reaches this only on O and later.
     */
    fun getNotificationBuilder(context: Context, importance: Int, channelId: String, name: String): NotificationCompat.Builder {
        val mNotificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Creating a channel whose id already exists does not add another, so this can run on
        // every build.
        val channel = NotificationChannel(channelId, name, importance)
        mNotificationManager.createNotificationChannel(channel)
        return NotificationCompat.Builder(context, channelId)
    }

    fun getGeneralNotification(context: Context): Notification {
        val notificationIntentClean = NotificationBlankActivity.makeIntent(context, CLEAN)
        val notificationIntentRAM = NotificationBlankActivity.makeIntent(context, SPEED_UP)
        val notificationIntentCpu = NotificationBlankActivity.makeIntent(context, CPU)
        val notificationIntentBattery = NotificationBlankActivity.makeIntent(context, BATTERY_PROTECTION)

        // A bare action intent matched by the FlashReceiver that GeneralService registers.
        val notificationIntentFlashlight = Intent()
        notificationIntentFlashlight.action = GeneralService.ACTION_FLASHLIGHT

        notificationIntentClean.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP.or(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        notificationIntentRAM.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP.or(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        notificationIntentCpu.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP.or(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        notificationIntentBattery.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP.or(Intent.FLAG_ACTIVITY_CLEAR_TOP)

        // Distinct request codes 5 to 9 keep the five PendingIntents apart; if the intents
        // differed only in extras, a shared code with FLAG_UPDATE_CURRENT would merge them into
        // one.
        val contentIntentClean = PendingIntent.getActivities(context, 5, arrayOf(notificationIntentClean), PendingIntent.FLAG_UPDATE_CURRENT)
        val contentIntentRam = PendingIntent.getActivities(context, 6, arrayOf(notificationIntentRAM), PendingIntent.FLAG_UPDATE_CURRENT)
        val contentIntentCpu = PendingIntent.getActivities(context, 7, arrayOf(notificationIntentCpu), PendingIntent.FLAG_UPDATE_CURRENT)
        val contentIntentBattery = PendingIntent.getActivities(context, 8, arrayOf(notificationIntentBattery), PendingIntent.FLAG_UPDATE_CURRENT)

        val contentIntentFlashlight = PendingIntent.getBroadcast(context, 9, notificationIntentFlashlight, PendingIntent.FLAG_UPDATE_CURRENT)

        val remoteViews = RemoteViews(context.packageName, R.layout.notif_main)
        remoteViews.setOnClickPendingIntent(R.id.llStorage, contentIntentClean)
        remoteViews.setOnClickPendingIntent(R.id.llRam, contentIntentRam)
        remoteViews.setOnClickPendingIntent(R.id.llCpu, contentIntentCpu)
        remoteViews.setOnClickPendingIntent(R.id.llBattery, contentIntentBattery)
        remoteViews.setOnClickPendingIntent(R.id.llFlash, contentIntentFlashlight)

        val notificationBuilder = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getNotificationBuilder(context, NotificationManager.IMPORTANCE_DEFAULT, CHANNEL_GENERAL, context.getString(R.string.notification_ch_general_name))
        } else NotificationCompat.Builder(context, CHANNEL_GENERAL)

        // Ongoing with no auto-cancel keeps the panel pinned while the service shows it.
        notificationBuilder
                .setSmallIcon(R.drawable.ic_optimizer)
                .setContent(remoteViews)
                .setAutoCancel(false)
                .setOngoing(true)
        return notificationBuilder.build()
    }

    fun getGeneralNotification(context: Context, up: String, down: String): Notification {
        val notificationIntent = Intent(context, MainActivity::class.java)
        notificationIntent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP.or(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        // Request code 100 keeps this PendingIntent apart from the panel's codes 5 to 9 and the
        // push's 0.
        val contentIntent = PendingIntent.getActivities(context, 100, arrayOf(notificationIntent), PendingIntent.FLAG_UPDATE_CURRENT)

        val notificationBuilder = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getNotificationBuilder(context, NotificationManager.IMPORTANCE_LOW, CHANNEL_PROXY, context.getString(R.string.notification_ch_proxy_name))
        } else NotificationCompat.Builder(context, CHANNEL_PROXY)

        // The strings are inserted as given, so up "1 KB" and down "2 KB" give "1 KB↑2 KB↓".
        val text: String = "$up\u2191$down\u2193"
        notificationBuilder.setContentTitle(context.getString(R.string.notification_proxy_title))
        notificationBuilder
                .setContentText(text)
                .setSmallIcon(R.drawable.ic_proxy)
                .setContentIntent(contentIntent)
                .setAutoCancel(false)
                .setOngoing(true)
        return notificationBuilder.build()
    }

}
