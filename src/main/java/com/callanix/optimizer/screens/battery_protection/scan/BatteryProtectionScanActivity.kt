/*
 * Runs the battery scan screen and then routes to the next step of the flow. Dagger injects
 * keyStorage and the ViewModel factory first. If keyStorage says no battery extend is needed, the
 * screen jumps straight to the last screen with a count of 0. Otherwise it shows the scan layout
 * and keeps apps in step with LastAppsViewModel's LiveData. When the base class calls
 * launchNextActivity, an empty list leads to the last screen and a non-empty one to the selection
 * list.
 */
package com.callanix.optimizer.screens.battery_protection.scan

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import com.callanix.optimizer.MyApp
import com.callanix.optimizer.R
import com.callanix.optimizer.model.AppItem
import com.callanix.optimizer.repository.KeyStorage
import com.callanix.optimizer.screens.battery_protection.last.BatteryProtectionLastActivity
import com.callanix.optimizer.screens.battery_protection.list.BatteryProtectionListActivity
import com.callanix.optimizer.screens.common.BaseScanActivity
import com.callanix.optimizer.screens.speed_up.LastAppsViewModel
import javax.inject.Inject

class BatteryProtectionScanActivity : BaseScanActivity() {
    @Inject
    lateinit var viewModelFactory: ViewModelProvider.Factory
    @Inject
    lateinit var keyStorage: KeyStorage

    private lateinit var viewModel: LastAppsViewModel
    private var apps = ArrayList<AppItem>()

    override fun onCreate(savedInstanceState: Bundle?) {
        (applicationContext as MyApp).component.inject(this)
        // Injection runs before super.onCreate, so keyStorage and viewModelFactory are set before
        // they are used below.
        super.onCreate(savedInstanceState)

        if (keyStorage.isNeedBatteryExtend()) {
            setContentView(R.layout.activity_scan)
            viewModel = ViewModelProviders.of(this, viewModelFactory).get(
                LastAppsViewModel::class.java
            )
            initUI()
            initObservers()
        } else {
            startActivity(BatteryProtectionLastActivity.makeIntent(this, 0))
            // Finishing keeps this scan screen off the back stack once it has handed off.
            finish()
        }
    }

    private fun initObservers() {
        // Each emission replaces the whole contents of apps, so launchNextActivity sees only the
        // latest list.
        viewModel.getAppsLiveData().observe(this,
            Observer<List<AppItem>> { appItems ->
                apps.clear()
                apps.addAll(appItems)
            })
    }

    override fun initExtraUI() {
        findViewById<TextView>(R.id.tvTitle).setText(R.string.battery_title)
        findViewById<TextView>(R.id.tvStatus).setText(R.string.battery_scan)
        findViewById<ImageView>(R.id.ivImage).setImageResource(R.drawable.battery_big)
    }

    override fun launchNextActivity() {
        // An empty result skips the selection list; for example, no apps found gives the last
        // screen with count 0.
        if (apps.size == 0)
            startActivity(BatteryProtectionLastActivity.makeIntent(this, 0))
        else
            startActivity(BatteryProtectionListActivity.makeIntent(this, apps))
        finish()
    }

    override fun getTitleForAnalytics(): String {
        return "Батарея. Cкан"
    }
}
