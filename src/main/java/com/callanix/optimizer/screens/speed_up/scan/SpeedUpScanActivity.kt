/*
 * Runs the RAM scan screen. It plays a 0 to 100 counter while the apps list from LastAppsViewModel
 * is copied into appItems, then opens the next screen. If keyStorage reports that no scan is
 * needed, it skips straight to the finish screen with a count of 0. When the counter hits 100,
 * launchNextActivity chooses between the apps screen and the finish screen by the list size at
 * that moment. Because the counter can finish while the activity is paused, isResume and
 * isNeedLaunchNext defer the launch until onResume.
 */
package com.callanix.optimizer.screens.speed_up.scan

import android.animation.ValueAnimator
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders

import com.callanix.optimizer.MyApp
import com.callanix.optimizer.R
import com.callanix.optimizer.model.AppItem
import com.callanix.optimizer.repository.KeyStorage
import com.callanix.optimizer.screens.common.BaseActivity
import com.callanix.optimizer.screens.speed_up.LastAppsViewModel
import com.callanix.optimizer.screens.speed_up.apps.SpeedUpAppsActivity
import com.callanix.optimizer.screens.speed_up.last.SpeedUpLastActivity

import javax.inject.Inject

class SpeedUpScanActivity : BaseActivity() {

    @Inject
    lateinit var keyStorage: KeyStorage

    @Inject
    lateinit var viewModelFactory: ViewModelProvider.Factory

    private var appItems : ArrayList<AppItem> = arrayListOf()
    private var isResume = false
    private var isNeedLaunchNext = false
    private lateinit var viewModel: LastAppsViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        (applicationContext as MyApp).component.inject(this)
        super.onCreate(savedInstanceState)

        if (keyStorage.isNeedScanRam()){
            setContentView(R.layout.activity_speed_up_scan)
            // viewModel is only created on this branch, so initObservers and any other use of it
            // must stay inside this branch.
            viewModel = ViewModelProviders.of(this, viewModelFactory).get(LastAppsViewModel::class.java)
            initUI()
            initObservers()
        } else {
            startActivity(SpeedUpLastActivity.makeIntent(this, 0))
            finish()
        }
    }

    override fun getTitleForAnalytics() : String = "ОЗУ. Cкан"

    private fun initUI() {
        findViewById<TextView>(R.id.tvTitle).setText(R.string.speed_up_title)

        findViewById<ImageView>(R.id.ivBack).setOnClickListener{
            onBackPressed()
        }

        val animator = ValueAnimator.ofInt(0, 100)
        animator.addUpdateListener { valueAnimator ->
            val progressValue = valueAnimator.animatedValue as Int
            updateProgress(progressValue)
        }
        // Picks a random duration from 5000 to 7000 ms, so the counter takes a different time on
        // each run.
        animator.duration = (5000L..7000L).random()
        animator.start()
    }

    private fun initObservers() {
        // Each emission replaces the whole list, so only the latest value counts when the counter
        // reaches 100. If nothing has arrived by then, the list is still empty and the finish
        // screen opens with 0.
        viewModel.getAppsLiveData().observe(this, Observer { apps ->
            appItems.apply {
                clear()
                addAll(apps)
            }
        })
    }

    override fun onResume() {
        super.onResume()
        isResume = true

        // The flag is cleared before launching, so the deferred launch runs once.
        if (isNeedLaunchNext) {
            isNeedLaunchNext = false
            launchNextActivity()
        }
    }

    override fun onPause() {
        super.onPause()
        isResume = false
    }

    private fun launchNextActivity() {
        if (isResume) {
            // The choice uses whatever the observer has delivered so far.
            if (appItems.size == 0) {
                startActivity(SpeedUpLastActivity.makeIntent(this, 0))
            } else {
                startActivity(SpeedUpAppsActivity.makeIntent(this, appItems))
            }
            finish()
        } else {
            // Postpone until the activity is resumed again
            isNeedLaunchNext = true
        }
    }

    private fun updateProgress(progress: Int) {
        findViewById<AppCompatTextView>(R.id.tvSize).text = progress.toString()

        // Only the value 100 triggers the next screen, so any values below 100 just update the
        // text.
        if (progress == 100){
            launchNextActivity()
        }
    }
}
