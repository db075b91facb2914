/*
 * Shows a countdown of a freed size. It reads the size from the intent, animates a percentage from
 * 100 down to 0 over a random 5 to 7 seconds, and shows that share of the size split into a number
 * and a unit. When the count reaches 0, it opens MemoryLastActivity with the same size and
 * finishes. isResume and isNeedLaunchNext hold the launch back until the activity is in the
 * foreground, so a countdown that ends while paused starts the next screen on the next onResume.
 */
package com.callanix.optimizer.screens.memory.clean

import android.animation.ValueAnimator
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import com.callanix.optimizer.MyApp
import com.callanix.optimizer.R
import com.callanix.optimizer.screens.common.BaseActivity
import com.callanix.optimizer.screens.memory.last.MemoryLastActivity
import com.callanix.optimizer.utils.MemoryUtils

class MemoryCleanActivity : BaseActivity() {
    /**
     * True between onResume and onPause; launchNext only starts the next screen while this is set.
     */
    private var isResume = false
    /**
     * Set when the countdown ends while paused; onResume clears it and retries the launch once.
     */
    private var isNeedLaunchNext = false;
    private var size = 0L;
    private lateinit var animator: ValueAnimator

    companion object {
        const val KEY_SIZE = "size"

        fun makeIntent(activity: Activity, size: Long): Intent {
            val intent = Intent(
                activity,
                MemoryCleanActivity::class.java
            )

            intent.putExtra(KEY_SIZE, size)

            return intent
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        (applicationContext as MyApp).component.inject(this)
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_memory_clean)
        isNeedLaunchMainIfRoot = true

        // A missing extra gives 0, so every frame shows zero and the next screen still opens at
        // the end.
        size = intent.getLongExtra(KEY_SIZE, 0)

        initUI()
    }

    private fun initUI() {

        findViewById<TextView>(R.id.tvTitle).setText(R.string.clean_title)

        findViewById<ImageView>(R.id.ivBack).setOnClickListener {
            onBackPressed()
        }

        animator = ValueAnimator.ofInt(100, 0)
        animator.addUpdateListener { valueAnimator ->
            val intValue = valueAnimator.animatedValue as Int
            updateProgress(intValue)
        }

        // The range is inclusive, so the duration is any whole number of milliseconds from 5000 to
        // 7000.
        animator.setDuration((5000L..7000L).random())
        animator.start()
    }

    override fun onResume() {
        super.onResume()

        isResume = true

        if (isNeedLaunchNext) {
            isNeedLaunchNext = false
            launchNext()
        }
    }

    override fun onPause() {
        super.onPause()

        isResume = false
    }

    override fun onDestroy() {
        // Cancelling stops further update callbacks, so no frame touches views or launches a
        // screen after destruction.
        animator.cancel()
        super.onDestroy()
    }

    private fun launchNext() {
        if (isResume) {
            startActivity(
                MemoryLastActivity.makeIntent(
                    this, size
                )
            )

            finish()
        } else {
            isNeedLaunchNext = true
        }
    }

    private fun updateProgress(percent: Int) {
        // Divides before multiplying, so the remainder is dropped: a size of 1050 at 50 gives 10 *
        // 50 = 500. Splitting assumes the formatted text is a number, a space, then a unit.
        val list = MemoryUtils.humanReadableByteCount(size / 100 * percent, true).split(" ")
        findViewById<TextView>(R.id.tvSize).setText(list[0])
        findViewById<TextView>(R.id.tvMeasure).setText(list[1])

        // The final frame delivers 0, which hands off to launchNext.
        if (percent == 0) {
            launchNext()
        }
    }

    override fun getTitleForAnalytics(): String {
        return "Память. Очистка"
    }
}
