/*
 * Gates a follow-up screen behind usage-access permission. onCreate forwards at once if
 * SystemUtils reports the permission as set; otherwise it shows the root layout and a button that
 * opens the system usage-access settings. onResume checks again, so coming back from settings with
 * the permission granted forwards automatically. Both paths go through launchNext, which runs the
 * subclass's launchNextActivity and then finishes this screen.
 */
package com.callanix.optimizer.screens.permission

import android.content.Intent
import android.os.Bundle
import android.provider.Settings
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.callanix.optimizer.ApplicationObserver
import com.callanix.optimizer.R
import com.callanix.optimizer.screens.common.BaseActivity
import com.callanix.optimizer.utils.SystemUtils

abstract class PermissionBaseActivity : BaseActivity() {

    private var isLaunched = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_usage_permission)

        isReopenEnabled = false

        if (SystemUtils.isStatAccessPermissionSet(this)) {
            launchNext()
        } else {
            findViewById<LinearLayout>(R.id.llRoot).visibility = View.VISIBLE

            findViewById<ImageView>(R.id.ivBack).setOnClickListener { onBackPressed() }
            findViewById<TextView>(R.id.tvGrantPermission).setOnClickListener {
                val intent = Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS)
                startActivity(intent)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        ApplicationObserver.IS_NEED_SHOW_INTERSTITIAL = false
        if (SystemUtils.isStatAccessPermissionSet(this)) {
            launchNext()
        }
    }

    private fun launchNext() {
        // Both onCreate and onResume can find the permission set, so this flag keeps the next
        // screen from being started twice.
        if (!isLaunched) {
            isLaunched = true
            launchNextActivity()
            finish()
        }
    }

    abstract fun launchNextActivity()
}
