/*
 * Scan screen that waits for a storage search run by MemoryScanViewModel and then moves on to the
 * next screen. Stage updates start three progress-bar animations, and size updates refresh the
 * size and unit labels. Navigation goes through launch, which can be triggered in two ways: five
 * seconds after the search result arrives, or when the last bar reaches 100 while all bars are at
 * least 95. The flags make that navigation happen once. If the screen is paused, navigation waits
 * until onResume.
 */
package com.callanix.optimizer.screens.memory.scan

import android.animation.ValueAnimator
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.widget.ProgressBar
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import com.callanix.optimizer.MyApp
import com.callanix.optimizer.R
import com.callanix.optimizer.model.SearchResult
import com.callanix.optimizer.screens.common.BaseActivity
import com.callanix.optimizer.screens.memory.files.MemoryFilesActivity
import com.callanix.optimizer.screens.memory.last.MemoryLastActivity
import com.callanix.optimizer.utils.MemoryUtils
import kotlinx.android.synthetic.main.activity_memory_scan.*
import javax.inject.Inject

class MemoryScanActivity : BaseActivity() {

    private lateinit var progressBars: Array<ProgressBar>

    /**
     * Runs parallel to progressBars and marks which bars have already started animating, so each
     * bar animates only once.
     */
    private lateinit var launched: Array<Boolean>

    private var isResume = false

    private var isLaunched = false
    /**
     * Set when launch runs while the screen is paused, so that onResume can repeat the launch.
     */
    private var isNeedLaunchNext = false

    @Inject
    lateinit var viewModelFactory: ViewModelProvider.Factory


    private var searchResult: SearchResult? = null

    private lateinit var viewModel: MemoryScanViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        (applicationContext as MyApp).component.inject(this)

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_memory_scan)
        isNeedLaunchMainIfRoot = true

        viewModel =
            ViewModelProviders.of(this, viewModelFactory).get(MemoryScanViewModel::class.java)

        initUI()
        initObservers()
    }

    override fun onResume() {
        super.onResume()
        isResume = true
        if (isNeedLaunchNext) {
            isNeedLaunchNext = false
            launch()
        }
    }

    override fun onPause() {
        super.onPause()
        isResume = false
    }


    private fun initUI() {
        ivBack.setOnClickListener { onBackPressed() }
        tvTitle.setText(R.string.clean_title)

        progressBars = arrayOf(
            pb,
            pb2,
            pb3
        )
        launched = arrayOf(
            false,
            false,
            false
        )
    }

    private fun initObservers() {
        viewModel.stageLiveData.observe(this, Observer { updateStage(it) })
        viewModel.sizeLiveData.observe(this, Observer {
            // Splits the formatted size at its space: the first part goes into tvSize and the
            // second, the unit, into tvMeasure.
            val arr = MemoryUtils.humanReadableByteCount(it, true).split(" ")
            tvSize.text = arr[0]
            tvMeasure.text = arr[1]
        })
        viewModel.searchResultLiveData.observe(this, Observer {
            searchResult = it
            // Moves on five seconds after the result arrives, even if the bars are not yet full.
            Handler().postDelayed({
                launch()
            }, 5000)
        })
    }

    private fun updateStage(number: Int) {
        // Clamps the stage to the last bar index. For example, stage 5 with three bars gives n =
        // 2, which starts bars 0, 1 and 2.
        val n = Math.min(number, progressBars.size - 1)
        for (i in 0..n) {
            if (!launched[i]) {
                launched[i] = true

                val pb = progressBars[i]

                ValueAnimator.ofInt(0, 100).run {
                    addUpdateListener { animator ->
                        val v = animator.animatedValue as Int
                        pb.progress = v
                        // move on once every bar is (nearly) full
                        if (v == 100 && progressBars.all { it.progress >= 95 }) {
                            launch()
                        }
                    }
                    // Each bar fills over a random time of 3 to 5 seconds.
                    duration = (3000L..5000L).random()
                    start()
                }
            }
        }
    }

    private fun launch() {
        // A bar animation that finishes before the search result arrives therefore closes the
        // screen without moving on.
        if (searchResult == null || llSearch == null) {
            finish()
            return
        }
        if (!isLaunched) {
            if (!isResume) {
                isNeedLaunchNext = true
                return
            }
            isLaunched = true
            // An empty result goes straight to the finish screen with size 0, which shows the
            // "very clean" text. Otherwise the file list opens.
            if (searchResult!!.totalSize == 0L) {
                startActivity(MemoryLastActivity.makeIntent(this, 0))
            } else {
                startActivity(Intent(this, MemoryFilesActivity::class.java))
            }
            finish()
        }
    }

    override fun getTitleForAnalytics(): String {
        return "Память. Скан"
    }
}
