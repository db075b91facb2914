/*
 * Handles notification taps without a layout of its own: it reads the task type from EXTRA_TYPE,
 * dismisses notification 4, and then either broadcasts the flashlight action or opens MainActivity
 * with the type, the current time and true. It finishes immediately after dispatching.
 */
package com.callanix.optimizer.screens.common

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import com.callanix.optimizer.ApplicationObserver
import com.callanix.optimizer.model.BATTERY_PROTECTION
import com.callanix.optimizer.model.CLEAN
import com.callanix.optimizer.model.CLEAR_APP
import com.callanix.optimizer.model.CPU
import com.callanix.optimizer.model.FLASHLIGHT
import com.callanix.optimizer.model.SPEED_UP
import com.callanix.optimizer.screens.main.MainActivity
import com.callanix.optimizer.service.GeneralService

open class NotificationBlankActivity : AppCompatActivity() {
    companion object {
        const val EXTRA_TYPE = "type"







        /**
         * Puts only the type; a CLEAR_APP intent built here carries no "size" extra, so onCreate
         * reads 0.
         */
        fun makeIntent(context: Context, type: Int): Intent {
            val intent = Intent(context, NotificationBlankActivity::class.java)
            intent.putExtra(EXTRA_TYPE, type)
            return intent
        }
    }



    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)


        ApplicationObserver.IS_NEED_SHOW_INTERSTITIAL = false

        // Defaults to -1 when the extra is missing; that value matches no branch, so the activity
        // only cancels the notification and finishes.
        val type = intent.getIntExtra(EXTRA_TYPE, -1)



        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.cancel(4)

        when (type) {

            FLASHLIGHT -> {
                sendBroadcast(Intent(GeneralService.ACTION_FLASHLIGHT))
            }

            CLEAR_APP -> {

                // Read from the activity's own intent before the local val intent below shadows
                // that name.
                val size = intent.getLongExtra("size", 0L)

                val intent = MainActivity.makeIntent(this, type, System.currentTimeMillis(), true)
                intent.putExtra("size", size)
                // With CLEAR_TOP and SINGLE_TOP, an existing MainActivity in the task has the
                // activities above it removed and receives the intent instead of being recreated.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                startActivity(intent)
            }

            SPEED_UP, CLEAN, BATTERY_PROTECTION, CPU -> {

                val intent = MainActivity.makeIntent(this, type, System.currentTimeMillis(), true)
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                startActivity(intent)
            }
        }

        // Runs for every type, so this activity never stays on screen.
        finish()
    }
}
