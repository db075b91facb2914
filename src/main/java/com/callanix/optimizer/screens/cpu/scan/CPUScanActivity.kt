/*
 * Runs the CPU cooler scan screen. Injection fills the factory and keyStorage before
 * super.onCreate and any use of those lateinit fields. The ViewModel is then built through the
 * factory, and the screen tracks the latest temperature from its LiveData. When the base scan flow
 * calls launchNextActivity, that reading goes to CPULastActivity.
 */
package com.callanix.optimizer.screens.cpu.scan

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders

import com.callanix.optimizer.MyApp
import com.callanix.optimizer.R
import com.callanix.optimizer.repository.KeyStorage
import com.callanix.optimizer.screens.common.BaseScanActivity
import com.callanix.optimizer.screens.cpu.last.CPULastActivity

import javax.inject.Inject

class CPUScanActivity : BaseScanActivity() {

    @Inject lateinit var viewModelFactory: ViewModelProvider.Factory
    @Inject lateinit var keyStorage: KeyStorage

    /**
     * Used as the reading if no temperature has arrived before launchNextActivity.
     */
    private var currentTemperature = 36f

    override fun onCreate(savedInstanceState: Bundle?) {
        (applicationContext as MyApp).component.inject(this)

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_scan)

        viewModel = ViewModelProviders.of(this, viewModelFactory).get(CPUScanViewModel::class.java)

        initUI()

        // Reading tempCpuLiveData here triggers the ViewModel's first subscription to the
        // repository.
        viewModel.tempCpuLiveData.observe(this, Observer { t: Float? ->
            run {
                // !! throws if the ViewModel ever posts a null value.
                currentTemperature = t!!
            }
        })
    }

    lateinit var viewModel : CPUScanViewModel

    override fun initExtraUI() {
        findViewById<TextView>(R.id.tvTitle).setText(R.string.cooler_title)
        findViewById<TextView>(R.id.tvStatus).setText(R.string.cooler_checking)

        findViewById<ImageView>(R.id.ivImage).setImageResource(R.drawable.cpu_big)
    }

    override fun launchNextActivity() {
        // toInt truncates, so 41.8 becomes "41". finish removes the scan screen from the back
        // stack.
        startActivity(CPULastActivity.makeIntent(this, currentTemperature.toInt().toString()))
        finish()
    }

    override fun getTitleForAnalytics(): String {
        return "ЦПУ. Скан"
    }
}
