/*
 * Shows the finish screen of the RAM speed-up flow, filled in from the app count passed in the
 * launching Intent. makeIntent puts the count into the Intent, and onCreate reads it back before
 * the base setup runs. initExtra then marks the flow type, records the clean time and shrinks the
 * animation area. It also writes the result text, which is a plain message for zero apps or a
 * partly coloured count message otherwise.
 */
package com.callanix.optimizer.screens.speed_up.last

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.airbnb.lottie.LottieAnimationView
import com.callanix.optimizer.R
import com.callanix.optimizer.model.SPEED_UP
import com.callanix.optimizer.screens.common.LastBaseActivity
import com.callanix.optimizer.utils.Images
import com.callanix.optimizer.utils.px
import com.callanix.optimizer.utils.ad.InterCallback

class SpeedUpLastActivity : LastBaseActivity(), InterCallback {
    /**
     * Number of apps reported by the previous screen. It stays 0 when the extra is missing, which
     * selects the plain message branch.
     */
    private var countApps : Int = 0

    companion object {
        private const val KEY_COUNT_APPS = "count_apps"

        /**
         * The only way the count reaches this screen: the extra written here under KEY_COUNT_APPS
         * is read back in onCreate with the same key.
         */
        fun makeIntent(activity: Activity, countApps : Int): Intent {
            val intent = Intent(activity, SpeedUpLastActivity::class.java)
            intent.putExtra(KEY_COUNT_APPS, countApps)
            return intent
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Read before super.onCreate, so the count is already set if the base class setup uses it
        // during creation.
        countApps = intent.getIntExtra(KEY_COUNT_APPS, 0)
        super.onCreate(savedInstanceState)
    }

    override fun getTitleForAnalytics(): String = "ОЗУ. Финиш"

    override fun initExtra() {
        type = SPEED_UP
        // Stamps the current time in milliseconds as the last RAM clean each time this screen is
        // set up, including when zero apps were handled.
        keyStorage.timeLastRamClean = System.currentTimeMillis()

        findViewById<TextView>(R.id.tvTitle).setText(R.string.speed_up_title)

        Images.loadImageFromRes(findViewById<ImageView>(R.id.iv), R.drawable.ufo)

        // The Lottie view is hidden and the animation container is given a fixed 150.px height,
        // with 100.px as the end height for the base class animation.
        findViewById<LottieAnimationView>(R.id.lav).visibility = View.GONE
        val rlAnimation = findViewById<RelativeLayout>(R.id.rlAnimation)
        val layoutParams = rlAnimation.layoutParams
        layoutParams.height = 150.px
        rlAnimation.layoutParams = layoutParams
        animationHeightEnd = 100.px

        val tvStatusTitle = findViewById<TextView>(R.id.tvStatusTitle)
        val tvStatusTitle2 = findViewById<TextView>(R.id.tvStatusTitle2)

        if (countApps == 0) {
            tvStatusTitle.text = getString(R.string.speed_up_optimized)
            tvStatusTitle2.text = getString(R.string.speed_up_optimized)
        } else {

            // For countApps = 3 the formatted text is followed by a space, so secondPartStart is
            // that text's length plus one. The colour span below then covers the count text
            // together with the trailing space.
            val textFinish = String.format(getString(R.string.speed_up_apps), countApps)
            val spannableString = SpannableStringBuilder()
            spannableString.append(textFinish).append(" ")
            val secondPartStart = spannableString.length
            spannableString.append(getString(R.string.speed_up_released))

            // Highlight only the app count part
            spannableString.setSpan(
                ForegroundColorSpan(
                    ContextCompat.getColor(
                        this,
                        R.color.blue2
                    )
                ), 0, secondPartStart, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )

            // Both status views get the same builder instance, in both branches.
            tvStatusTitle.text = spannableString
            tvStatusTitle2.text = spannableString
        }

        findViewById<TextView>(R.id.tvFinish).setText(R.string.speed_up_finish)
    }
}
