/*
 * Battery variant of the permission gate: it keeps the base flow, retitles the shared layout, and
 * opens BatteryProtectionScanActivity once usage access is granted.
 */
package com.callanix.optimizer.screens.permission

import android.content.Intent
import android.os.Bundle
import android.widget.TextView

import com.callanix.optimizer.R
import com.callanix.optimizer.screens.battery_protection.scan.BatteryProtectionScanActivity

class PermissionBatteryProtectionActivity : PermissionBaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        // The base onCreate may already have started the next screen and called finish by the time
        // the title is set.
        super.onCreate(savedInstanceState)
        findViewById<TextView>(R.id.tvTitle).setText(R.string.battery_title)
    }

    override fun launchNextActivity() {
        startActivity(Intent(this, BatteryProtectionScanActivity::class.java))
    }

    override fun getTitleForAnalytics() = "Батарея. Разрешение USAGE_STATE"

}
