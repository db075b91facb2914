/*
 * Shows the result of a CPU cooling run for the temperature string passed in the intent. It
 * records the current time as the last cooling time and shows the temperature in enlarged text.
 * keyStorage.isNeedCool then picks the outcome. If cooling is needed, the screen reports cooling
 * and asks ActivityManager to kill the background processes of every installed package. Otherwise
 * it adds a "below" line with the temperature enlarged and coloured blue2.
 */
package com.callanix.optimizer.screens.cpu.last

import android.app.Activity
import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.callanix.optimizer.R
import com.callanix.optimizer.screens.common.LastBaseActivity
import com.callanix.optimizer.utils.Images
import com.callanix.optimizer.utils.ad.InterCallback

class CPULastActivity : LastBaseActivity(), InterCallback {

    companion object {
        private const val KEY_TEMPERATURE = "temperature"

        fun makeIntent(activity: Activity, temperature: String): Intent {
            val intent = Intent(activity, CPULastActivity::class.java)
            intent.putExtra(KEY_TEMPERATURE, temperature)
            return intent
        }
    }

    private var temperature = "0"

    override fun onCreate(savedInstanceState: Bundle?) {
        // !! throws if the extra is missing; makeIntent always supplies it. The value is assigned
        // before super.onCreate so it is already set if the base class calls initExtra during that
        // call.
        temperature = intent.getStringExtra(KEY_TEMPERATURE)!!
        super.onCreate(savedInstanceState)
    }

    override fun initExtra() {
        keyStorage.timeLastCooling = System.currentTimeMillis()

        //title
        findViewById<TextView>(R.id.tvTitle).setText(R.string.cooler_title)

        val below = getString(R.string.cooler_temperature_below)
        val temp = getString(R.string.cooler_temperature)

        Images.loadImageFromRes(findViewById(R.id.iv), R.drawable.thermometer)

        val statePresentation = SpannableStringBuilder()
        statePresentation.append(temp).append(" ")
        // length marks where the temperature starts. Example: if the label is "Temperature", the
        // builder holds "Temperature " (12 chars), then "45°c" is added, and the span covers
        // 12..16.
        var length = statePresentation.length
        statePresentation.append(temperature).append("°c")
        // AbsoluteSizeSpan with dip=true makes the number 25dp, independent of the TextView's own
        // size.
        statePresentation.setSpan(AbsoluteSizeSpan(25, true), length,
            statePresentation.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

        findViewById<TextView>(R.id.tvStatusTitle).text = statePresentation

        // toFloat throws on a non-numeric string; CPUScanActivity passes an integer string such as
        // "41".
        if (keyStorage.isNeedCool(temperature.toFloat())) {
            //охладили
            findViewById<TextView>(R.id.tvStatusDesc).setText(R.string.cooler_now)
            findViewById<TextView>(R.id.tvStatusTitle2).setText(R.string.cooler_cooling)

            stopBgApps()
        } else {
            //не нуждалось в охлаждении
            findViewById<TextView>(R.id.tvStatusDesc).setText(R.string.cooler_refrigeration_not)

            val statePresentation2 = SpannableStringBuilder()
            statePresentation2.append(below).append(" ")
            // The variable is reused to mark the temperature start in the second builder, after
            // "below" plus a space.
            length = statePresentation2.length
            statePresentation2.append(temperature).append("°c")
            statePresentation2.setSpan(AbsoluteSizeSpan(25, true), length,
                statePresentation2.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            statePresentation2.setSpan(ForegroundColorSpan(ContextCompat.getColor(this, R.color.blue2)), length,
                statePresentation2.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

            findViewById<TextView>(R.id.tvStatusTitle2).setText(statePresentation2)
        }

        //статистика охлаждения
        findViewById<TextView>(R.id.tvFinish).setText(R.string.cooler_finish)
    }

    private fun stopBgApps() {
        try {
            val activityManager = getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            // killBackgroundProcesses needs the KILL_BACKGROUND_PROCESSES permission, or it throws
            // SecurityException. The catch below ignores any failure, so the result screen still
            // appears.
            for (appInfo in packageManager.getInstalledApplications(PackageManager.GET_META_DATA)) {
                activityManager.killBackgroundProcesses(appInfo.packageName)
            }
        } catch (t: Throwable) {
        }
    }

    /**
     * Fixed label that identifies this screen to analytics.
     */
    override fun getTitleForAnalytics(): String {
        return "ЦПУ. Финиш"
    }

}
