/*
 * Base for scan screens that run a progress animation from 0 to 100 over a random five to ten
 * seconds. The percentage label moves along the bar, and at 100 the subclass's launchNextActivity
 * opens the next screen. If the activity is not resumed at that moment, the launch waits for the
 * next onResume. Subclasses must call initUI after their layout is set, since it looks up views by
 * id and then calls initExtraUI.
 */
package com.callanix.optimizer.screens.common

import android.animation.ValueAnimator
import android.os.Bundle
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.callanix.optimizer.R

abstract class BaseScanActivity : BaseActivity() {

    /**
     * Set when the animation ends while the activity is paused; onResume consumes it.
     */
    private var isNeedLaunchNext = false
    private var isResume = false
    private var animator: ValueAnimator? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    abstract fun initExtraUI()
    abstract fun launchNextActivity()

    protected fun initUI(){
        findViewById<ImageView>(R.id.ivBack).setOnClickListener{
            onBackPressed()
        }

        val animator = ValueAnimator.ofInt(0, 100)
        animator.addUpdateListener { valueAnimator: ValueAnimator ->
            val value = valueAnimator.animatedValue as Int
            findViewById<ProgressBar>(R.id.pb).progress = value
            val tvProgress= findViewById<TextView>(R.id.tvSize)
            tvProgress.text = "$value"+"%"

            val layoutParams: ConstraintLayout.LayoutParams = tvProgress.layoutParams as ConstraintLayout.LayoutParams
            // The label's horizontal bias follows the progress; for example, 40 gives a bias of
            // 0.4, so the label sits 40 percent along its constraints.
            layoutParams.horizontalBias = (value*0.01).toFloat()
            tvProgress.layoutParams = layoutParams

            if (value == 100) launchNext()
        }
        // A random duration between 5000 and 10000 milliseconds, both ends included.
        animator.duration = (5000L..10000L).random()
        animator.start()
        this.animator = animator

        initExtraUI()
    }

    override fun onResume() {
        super.onResume()
        isResume = true
        if (isNeedLaunchNext){
            isNeedLaunchNext = false
            launchNext()
        }
    }

    override fun onPause() {
        super.onPause()
        isResume = false
    }

    override fun onDestroy() {
        // Cancelling stops further updates, so launchNext is not reached once the activity is
        // destroyed.
        animator?.cancel()
        super.onDestroy()
    }

    // defers launching the next screen until the activity is resumed
    private fun launchNext(){
        if (isResume) launchNextActivity() else isNeedLaunchNext = true
    }

}
