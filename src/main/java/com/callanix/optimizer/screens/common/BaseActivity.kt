/*
 * Base for activities that, when the subclass gives a non-null title, report a screen open on
 * create and a screen close on finish. A null title skips both reports. On resume it consumes a
 * global flag and may open ReopenActivity. On back, if the activity was the task's root, it opens
 * MainActivity once.
 */
package com.callanix.optimizer.screens.common

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.callanix.optimizer.ApplicationObserver
import com.callanix.optimizer.R
import com.callanix.optimizer.screens.main.MainActivity
import com.callanix.optimizer.screens.reopen.ReopenActivity
import com.callanix.optimizer.utils.AmplitudeEvent
import com.callanix.optimizer.utils.YandexHelper

/**
 * must to call super() in on * () methods
 */
abstract class BaseActivity : AppCompatActivity() {

    abstract fun getTitleForAnalytics(): String?

    protected var isNeedLaunchMainIfRoot = false
    protected var isReopenEnabled = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        getTitleForAnalytics()?.let {
            YandexHelper.reportAboutScreen(it)
            AmplitudeEvent.reportEvent(getString(R.string.action_open_screen), it)
        }
    }

    override fun onResume() {
        super.onResume()

        // The flag is read and cleared before the check, so it is consumed even when
        // isReopenEnabled is false and will not trigger on a later screen.
        val isNeedShowInterstitial = ApplicationObserver.IS_NEED_SHOW_INTERSTITIAL
        ApplicationObserver.IS_NEED_SHOW_INTERSTITIAL = false
        if (isReopenEnabled && isNeedShowInterstitial){
            startActivity(Intent(this, ReopenActivity::class.java))
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()

        // Checked after the default back handling. Leaving the task's root activity then opens
        // MainActivity, and the flag is cleared so this happens only once.
        if (isNeedLaunchMainIfRoot && isTaskRoot){
            isNeedLaunchMainIfRoot = false
            startActivity(Intent(this, MainActivity::class.java))
        }
    }

    override fun finish() {
        // Reported only when finish is called, not when the system destroys the activity without
        // it.
        getTitleForAnalytics()?.let {
            AmplitudeEvent.reportEvent(getString(R.string.action_close_screen), it)
        }
        super.finish()
    }

    companion object {
    }
}
