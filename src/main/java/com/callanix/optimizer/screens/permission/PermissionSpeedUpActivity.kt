/*
 * Speed-up variant of the permission gate: it keeps the base flow, retitles the shared layout, and
 * opens SpeedUpScanActivity once usage access is granted.
 */
package com.callanix.optimizer.screens.permission

import android.content.Intent
import android.os.Bundle
import android.widget.TextView

import com.callanix.optimizer.R
import com.callanix.optimizer.screens.speed_up.scan.SpeedUpScanActivity

class PermissionSpeedUpActivity : PermissionBaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        // The base onCreate may already have called finish before this title is set.
        super.onCreate(savedInstanceState)
        findViewById<TextView>(R.id.tvTitle).setText(R.string.speed_up_title)
    }

    override fun launchNextActivity() {
        startActivity(Intent(this, SpeedUpScanActivity::class.java))
    }

    override fun getTitleForAnalytics() = "ОЗУ. Разрешение USAGE_STATE"

}
