/*
 * Kills the background processes of each app in a list passed by the launching intent, while
 * animating each app's icon flying upward, then opens a result screen. initAnimations starts the
 * idle UFO motion and three staggered launch chains on one Handler. Each launch call takes the
 * next item by incrementing the shared counter current, and reposts itself 500 ms after its icon
 * animation ends. Once current passes the list size, launchUfo runs once and flies the UFO away.
 * launchActivity then opens the speed-up or battery result screen based on type, waiting for
 * onResume if the activity is paused.
 */
package com.callanix.optimizer.screens.speed_up.close

import android.app.Activity
import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.AnimationSet
import android.view.animation.RotateAnimation
import android.view.animation.ScaleAnimation
import android.view.animation.TranslateAnimation
import android.widget.ImageView
import android.widget.RelativeLayout

import com.callanix.optimizer.MyApp
import com.callanix.optimizer.R
import com.callanix.optimizer.model.AppItem
import com.callanix.optimizer.model.SPEED_UP
import com.callanix.optimizer.repository.DataRepository
import com.callanix.optimizer.repository.KeyStorage
import com.callanix.optimizer.screens.battery_protection.last.BatteryProtectionLastActivity
import com.callanix.optimizer.screens.common.BaseActivity
import com.callanix.optimizer.screens.speed_up.last.SpeedUpLastActivity
import com.callanix.optimizer.utils.Images

import javax.inject.Inject

import kotlinx.android.synthetic.main.activity_speed_up_close.*

class SpeedUpCloseActivity : BaseActivity() {
    @Inject
    lateinit var keyStorage: KeyStorage
    @Inject
    lateinit var repository: DataRepository
    // Count of items taken so far, shared by all three launch chains; the item handled by a call
    // is appItems[current - 1], so the value can run past appItems.size once the list is used up.
    private var current = 0
    lateinit var activityManager: ActivityManager
    private var isResume = false
    // Set when the final screen is due while the activity is paused, so that onResume starts it
    // instead.
    private var isNeedLaunchActivity = false
    private lateinit var appItems: ArrayList<AppItem>
    private lateinit var imageViews: Array<ImageView>
    private lateinit var relativeLayouts: Array<RelativeLayout>
    private var type = 0

    companion object {
        private const val KEY_APPS = "apps"
        private const val KEY_TYPE = "type"
        /**
         * onCreate reads both extras back; a missing app list makes onCreate throw at the !! on
         * the list read.
         */
        fun makeIntent(activity: Activity, appItems: ArrayList<AppItem>, type: Int): Intent {
            return Intent(activity, SpeedUpCloseActivity::class.java).apply {
                putExtra(KEY_APPS, appItems)
                putExtra(KEY_TYPE, type)
            }
        }
    }

    // Any type other than SPEED_UP gets the battery title.
    override fun getTitleForAnalytics(): String {
        return if (type == SPEED_UP)
            "ОЗУ. Закрытие"
        else
            "Батарея. Закрытие"

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        (applicationContext as MyApp).component.inject(this)
        // type is read before super.onCreate, so getTitleForAnalytics already gives the right title
        // if it is called during base setup.
        type = intent.getIntExtra(KEY_TYPE, SPEED_UP)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_speed_up_close)
        activityManager = getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        appItems = intent.getParcelableArrayListExtra(KEY_APPS)!!
        initUI()
    }

    private fun initUI() {
        if (type == SPEED_UP) {
            tvTitle.setText(R.string.speed_up_title)
            tvDesc.setText(R.string.speed_up_closes)
        } else {
            tvTitle.setText(R.string.battery_title)
            tvDesc.setText(R.string.battery_close_apps)
        }
        ivBack.setOnClickListener {
            onBackPressed()
        }
        imageViews = arrayOf(ivApp1, ivApp2, ivApp3)
        relativeLayouts = arrayOf(rlApp1, rlApp2, rlApp3)
        // Shows the total as "/N" next to tvCurrent, which launch updates with the running count.
        tvAll.text = "/${appItems.size}"

        initAnimations()
    }

    override fun onResume() {
        super.onResume()
        isResume = true
        if (isNeedLaunchActivity) {
            isNeedLaunchActivity = false
            launchActivity()
        }
    }

    override fun onPause() {
        super.onPause()
        isResume = false
    }

    override fun onDestroy() {
        // Nothing more is closed once the screen is gone.
        handler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    // Carries every step of the sequence (the launch chains, the UFO departure), so clearing it in
    // onDestroy stops all of them.
    private var handler = Handler()
    private var runnable = object : Runnable {
        override fun run() {
            launch()
        }
    }

    // Makes sure that only the first chain to find the list used up schedules launchUfo; the other
    // chains just stop.
    private var isNeedLaunchNext = true
    private fun launch() {
        // Pre-increment claims the next item before any chain can take it. For example, with 5
        // apps, calls 1 to 5 each kill one app and call 6 ends the run.
        if (++current <= appItems.size) {
            val app = appItems[current - 1]
            activityManager.killBackgroundProcesses(app.packageName)
            // If the layout view is gone, the process is still killed but no animation starts, so
            // no listener reposts this chain.
            if (clUfo != null) {
                tvCurrent.text = current.toString()

                // Random start and end angles in -180..180 inclusive, so each icon spins
                // differently.
                val rotateFrom = (-180..180).random().toFloat()
                val rotateTo = (-180..180).random().toFloat()
                // Cycle through the three slots: slot number and its horizontal target offset
                val index = when (current % 3) {
                    1 -> 1 to 0f
                    2 -> 2 to 0.4f
                    else -> 3 to -0.4f
                }

                // The slot number is 1-based, so it is shifted to index the three-element arrays.
                // For current = 4, 4 % 3 = 1 gives slot 1 at x offset 0. For current = 5 it is
                // slot 2 at +0.4 of parent width.
                val imageView = imageViews[index.first - 1]
                val relativeLayout = relativeLayouts[index.first - 1]
                Images.loadImageFromAppInfo(imageView, app.applicationInfo)
                imageView.clearAnimation()
                relativeLayout.clearAnimation()


                // Moves the slot's container from its place to the slot's x offset and up 0.55 of
                // the parent height, both as fractions of the parent.
                val translate = TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0f,
                    Animation.RELATIVE_TO_PARENT, index.second,
                    Animation.RELATIVE_TO_SELF, 0f,
                    Animation.RELATIVE_TO_PARENT, -0.55f
                )

                val rotate = RotateAnimation(
                    rotateFrom, rotateTo,
                    Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f
                )
                // Shrinks to 60% around the view's top-left corner, since no pivot is given.
                val scale = ScaleAnimation(
                    1f, 0.6f,
                    1f, 0.6f
                )
                val animationSet = AnimationSet(false)
                animationSet.addAnimation(rotate)
                animationSet.addAnimation(scale)
                animationSet.duration = 1000
                animationSet.startOffset = 50
                translate.duration = 1000
                translate.startOffset = 50L
                relativeLayout.startAnimation(translate)
                imageView.startAnimation(animationSet)
                // Only this set's end continues the chain, so each chain starts its next item 500
                // ms after the icon lands.
                animationSet.setAnimationListener(object : Animation.AnimationListener {
                    override fun onAnimationRepeat(animation: Animation?) {

                    }

                    override fun onAnimationEnd(animation: Animation?) {
                        handler.postDelayed(runnable, 500)
                    }

                    override fun onAnimationStart(animation: Animation?) {

                    }
                })
            }
        } else {
            if (isNeedLaunchNext) {
                isNeedLaunchNext = false
                handler.postDelayed({ launchUfo() }, 500)
            }
        }

    }

    private fun initAnimations() {
        // Idle hover: the UFO bobs up and down by 2% of its own height, reversing every 3 s, until
        // launchUfo clears it.
        val translate = TranslateAnimation(
            Animation.RELATIVE_TO_SELF, 0f,
            Animation.RELATIVE_TO_SELF, 0f,
            Animation.RELATIVE_TO_SELF, -0.02f,
            Animation.RELATIVE_TO_SELF, 0.02f
        )
        translate.repeatCount = Animation.INFINITE
        translate.repeatMode = Animation.REVERSE
        translate.duration = 3000
        clUfo.startAnimation(translate)
        // The light fades out and back in, each half taking 500 ms, without end.
        val alpha = AlphaAnimation(1f, 0f)
        alpha.duration = 500
        alpha.repeatCount = Animation.INFINITE
        alpha.repeatMode = Animation.REVERSE
        ivUfoLight.startAnimation(alpha)

        // Starts three chains spaced 500 ms apart, so up to three icons are in flight at once, one
        // per slot.
        launch()
        handler.postDelayed(runnable, 500)
        handler.postDelayed(runnable, 1000)
    }

    // Stops the idle and slot animations and hides the light before the departure.
    private fun launchUfo() {
        if (clUfo == null) return
        ivUfoLight.clearAnimation()
        clUfo.clearAnimation()
        relativeLayouts.forEach { it.clearAnimation() }
        ivUfoLight.visibility = View.INVISIBLE
        // Flies the UFO up by three times its own height over 1 s.
        val translate = TranslateAnimation(
            Animation.RELATIVE_TO_SELF, 0f,
            Animation.RELATIVE_TO_SELF, 0f,
            Animation.RELATIVE_TO_SELF, 0f,
            Animation.RELATIVE_TO_SELF, -3f
        )
        translate.repeatCount = 0
        translate.duration = 1000
        translate.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationRepeat(animation: Animation?) {

            }

            // The UFO is hidden so it does not snap back into view once the animation ends.
            override fun onAnimationEnd(animation: Animation?) {
                clUfo.visibility = View.INVISIBLE
                launchActivity()
            }

            override fun onAnimationStart(animation: Animation?) {
                //Пусто
            }
        })
        clUfo.startAnimation(translate)
    }

    // Passes the number of items to the result screen and finishes this one, so Back does not
    // return here. While paused, it only sets the flag that onResume checks.
    private fun launchActivity() {
        if (isResume) {
            if (type == SPEED_UP) {
                startActivity(SpeedUpLastActivity.makeIntent(this, appItems.size))
            } else {
                startActivity(BatteryProtectionLastActivity.makeIntent(this, appItems.size))
            }
            finish()
        } else {
            isNeedLaunchActivity = true
        }
    }
}
