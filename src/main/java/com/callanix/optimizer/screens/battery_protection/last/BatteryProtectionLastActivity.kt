/*
 * Shows the closing screen of the battery-protection flow and stamps the time the protection last
 * ran. The companion's makeIntent puts the count of apps into the intent, and onCreate reads it
 * back before the base class runs. initExtra then sets the screen type, saves the current time in
 * keyStorage and fills in the title, icon and status texts.
 */
package com.callanix.optimizer.screens.battery_protection.last

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import com.callanix.optimizer.R
import com.callanix.optimizer.model.BATTERY_PROTECTION
import com.callanix.optimizer.screens.common.LastBaseActivity
import com.callanix.optimizer.utils.Images
import com.callanix.optimizer.utils.ad.InterCallback

class BatteryProtectionLastActivity : LastBaseActivity(), InterCallback {

    companion object {
        private const val KEY_COUNT = "count"

        /**
         * The count passed here is the number of apps put to sleep; the scan screen passes 0 when
         * it skips straight to this screen.
         */
        fun makeIntent(activity: Activity, count: Int): Intent {
            return Intent(activity, BatteryProtectionLastActivity::class.java).apply {
                putExtra(KEY_COUNT, count)
            }
        }
    }

    private var count: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        // Read before super.onCreate, so count already holds the intent value when any base-class
        // creation work runs; a missing extra gives 0.
        count = intent.getIntExtra(KEY_COUNT, 0);

        super.onCreate(savedInstanceState)
    }

    override fun initExtra() {
        type = BATTERY_PROTECTION
        // This timestamp is saved each time the screen opens.
        keyStorage.timeLastBatteryExtend = System.currentTimeMillis();

        findViewById<TextView>(R.id.tvTitle).setText(R.string.battery_title)
        val ivIcon = findViewById<ImageView>(R.id.iv)
        Images.loadImageFromRes(ivIcon, R.drawable.battery_big)
        // With count 0 the description text is left as the layout has it; with count 5 the format
        // string gets 5 filled in.
        if (count != 0)
            findViewById<TextView>(R.id.tvStatusDesc).text = String.format(getString(R.string.battery_put_to_sleep), count)
        findViewById<TextView>(R.id.tvStatusTitle).setText(R.string.battery_extended)
        findViewById<TextView>(R.id.tvStatusTitle2).setText(R.string.battery_extended)
        findViewById<TextView>(R.id.tvFinish).setText(R.string.battery_finish)
    }

    override fun getTitleForAnalytics(): String {
        return "Батарея. Финиш"
    }
}
