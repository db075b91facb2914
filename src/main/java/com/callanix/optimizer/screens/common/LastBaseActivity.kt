/*
 * Drives a result screen that lists rows built from Type.getItems, plays a rise-and-shrink
 * animation of rlAnimation and then reveals rlOther. Subclasses supply initExtra, which runs after
 * animationHeightEnd is set and before the rows and ads are set up. For premium users the
 * animation starts after 3 seconds. Otherwise an interstitial is requested after 1 second, native
 * ads fill rlAd and rlAd2, and the animation starts when the interstitial closes. launchUfo acts
 * only while resumed, and a call made while paused is replayed from onResume.
 */
package com.callanix.optimizer.screens.common

import android.animation.ValueAnimator
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.airbnb.lottie.LottieAnimationView
import com.google.android.gms.ads.nativead.NativeAd
import com.callanix.optimizer.ApplicationObserver
import com.callanix.optimizer.MyApp
import com.callanix.optimizer.R
import com.callanix.optimizer.model.CPU
import com.callanix.optimizer.model.Type
import com.callanix.optimizer.repository.DataRepository
import com.callanix.optimizer.repository.KeyStorage
import com.callanix.optimizer.screens.blank.BlankActivity
import com.callanix.optimizer.utils.Images
import com.callanix.optimizer.utils.px
import com.callanix.optimizer.utils.ad.AdHelper
import com.callanix.optimizer.utils.ad.InterCallback
import com.callanix.optimizer.utils.ad.NativeCallBack

import javax.inject.Inject

/**
 * @property type [Int] indicates type of this activity
 */
abstract class LastBaseActivity : BaseActivity(), InterCallback {
    /**
     * Values of stage: initUI builds the screen for START and reveals the finish views for FINISH.
     */
    companion object {
        private const val START = 1
        private const val FINISH = 2
    }

    @Inject
    lateinit var dataRepository: DataRepository

    @Inject
    lateinit var keyStorage: KeyStorage

    /**
     * Set only when an ad is actually placed in its container, so onDestroy can release it.
     */
    private var native1: NativeAd? = null
    private var native2: NativeAd? = null

    /**
     * adHelper1 serves the interstitial and the small native ad and is told about resume state;
     * adHelper2 serves only the rlAd2 native ad.
     */
    private var adHelper1 = AdHelper(true)
    private var adHelper2 = AdHelper()
    /**
     * Runs the delayed ad request or animation start; onDestroy clears its queue so neither fires
     * after the activity is gone.
     */
    private val handler = Handler()

    var type = CPU
    private var stage = START

    /**
     * isResume is true between onResume and onPause; isUfoNeedLaunch records a launchUfo call that
     * arrived while paused.
     */
    private var isResume = false
    private var isUfoNeedLaunch = false
    /**
     * Target height for rlAnimation at the end of launchUfo; initUI sets it just before initExtra
     * so a subclass can replace it.
     */
    protected var animationHeightEnd: Int = 0



    override fun onCreate(savedInstanceState: Bundle?) {
        (applicationContext as MyApp).component.inject(this)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_last)
        isNeedLaunchMainIfRoot = true

        isUfoNeedLaunch = false
        ApplicationObserver.IS_NEED_SHOW_INTERSTITIAL = false
        // Counts every creation of this screen in persistent storage.
        keyStorage.countFinish++
        stage = START
        initUI()
    }




    abstract fun initExtra()

    /**
     * Two-stage setup: START wires listeners and starts content, and FINISH only swaps visibility
     * of the close, back and finish views.
     */
    private fun initUI() {
        if (stage == START) {
            // Back arrow and close button both move to FINISH instead of leaving the screen.
            findViewById<ImageView>(R.id.ivBack).setOnClickListener {
                stage = FINISH
                initUI()
            }

            findViewById<TextView>(R.id.btnClose).setOnClickListener {
                stage = FINISH
                initUI()
            }

            findViewById<ImageView>(R.id.ivClose).setOnClickListener {
                // Calls the superclass directly because this class's onBackPressed is empty; this
                // is how the close icon leaves the screen.
                super.onBackPressed()
            }



            animationHeightEnd = 100.px




            dataRepository.isNeedUpdateHealth = true

            // initExtra runs before fillTypes so a subclass can set type, which fillTypes reads,
            // and animationHeightEnd, which launchUfo later uses.
            initExtra()
            fillTypes()
            initAnimations()
        } else {
            findViewById<ImageView>(R.id.ivClose).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.ivBack).visibility = View.INVISIBLE
            findViewById<ScrollView>(R.id.slFinish).visibility = View.VISIBLE


        }
    }

    protected fun fillTypes() {
        // Builds rows from the items returned for the current type and the count 3.
        val types = Type.getItems(type, 3)
        val inflater = layoutInflater
        for (i in 0 until types.size) {
            val type = types[i]
            val itemView = inflater.inflate(R.layout.item_type, null, false)

            val ivIcon = itemView.findViewById<ImageView>(R.id.ivIcon)
            val tvTitle = itemView.findViewById<TextView>(R.id.tvTitle)
            val tvDesc = itemView.findViewById<TextView>(R.id.tvDesc)

            // Gives each inflated row distinct ids, since every row comes from the same layout;
            // for row i = 2 the ids are 1002, 2002, 3002 and 4002.
            itemView.id = i + 1000
            ivIcon.id = 2000 + i
            tvTitle.id = 3000 + i
            tvDesc.id = 4000 + i

            Images.loadImageFromRes(ivIcon, type.iconRes)
            tvTitle.setText(type.titleRes)
            tvDesc.setText(type.descRes)
            // The Int stored here is what onClickListener reads back to choose the BlankActivity
            // type.
            itemView.tag = type.type
            itemView.setOnClickListener(onClickListener)

            itemView.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 90.px)
            findViewById<LinearLayout>(R.id.llTypes).addView(itemView)
        }
    }

    override fun onResume() {
        super.onResume()
        isResume = true
        adHelper1.setResume(true, this)
        // Replays a launchUfo call that was deferred while the activity was paused.
        if (isUfoNeedLaunch) {

            launchUfo()
        }
    }

    override fun onPause() {
        super.onPause()
        adHelper1.setResume(false, this)
        isResume = false
    }

    /**
     * Left empty, so the system back key does nothing on this screen.
     */
    override fun onBackPressed() {

    }

    override fun onInterLoaded() {
        super.onInterLoaded()

    }

    /**
     * Closing the interstitial is the event that starts the animation in the non-premium path.
     */
    override fun onInterClosed() {
        super.onInterClosed()

        launchUfo()
    }

    override fun onInterClicked() {
        super.onInterClicked()

    }

    override fun onInterShowed() {
        super.onInterShowed()

    }


    override fun onInterFailed() {
        super.onInterFailed()

    }

    private val onClickListener = View.OnClickListener {
        // Reads the row's tag set in fillTypes; the cast assumes every listener target is a row
        // from fillTypes.
        val type = it.tag as Int
        startActivity(BlankActivity.makeIntent(this@LastBaseActivity, type))
    }

    protected fun initAnimations() {


        // Premium users get no ads; the animation simply starts after 3000 ms.
        if (keyStorage.isPremium) {
            handler.postDelayed(object : Runnable {
                override fun run() {
                    launchUfo()
                }
            }, 3000)
        } else {
            handler.postDelayed(object : Runnable {
                override fun run() {
                    // This activity is passed as the InterCallback, so onInterClosed here receives
                    // the close event.
                    adHelper1.initInterAds(this@LastBaseActivity, this@LastBaseActivity)
                }
            }, 1000)
            adHelper1.initNative(this, object : NativeCallBack {
                override fun onNativeFailed() {
                    super.onNativeFailed()






                }

                override fun onNativeLoaded(nativeAd: NativeAd) {
                    super.onNativeLoaded(nativeAd)


                    // Skips the ad when the layout has no rlAd container, leaving native1 null.
                    if (findViewById<RelativeLayout>(R.id.rlAd) == null) {
                        return
                    }
                    native1 = nativeAd

                    AdHelper.populateNativeAdView(layoutInflater, nativeAd, findViewById<RelativeLayout>(R.id.rlAd), AdHelper.SMALL)


                }
            })

            adHelper2.initNative(this, object : NativeCallBack {
                override fun onNativeFailed() {
                    super.onNativeFailed()




                }

                override fun onNativeLoaded(nativeAd: NativeAd) {
                    super.onNativeLoaded(nativeAd)


                    if (findViewById<RelativeLayout>(R.id.rlAd2) == null) {
                        return
                    }
                    native2 = nativeAd

                    AdHelper.populateNativeAdView(layoutInflater, nativeAd, findViewById<RelativeLayout>(R.id.rlAd2), AdHelper.MAIN)


                }
            })


        }
    }

    private fun launchUfo() {

        // While paused, only the request is remembered; onResume calls launchUfo again.
        if (isResume == false) {
            isUfoNeedLaunch = true
            return
        }

        isUfoNeedLaunch = false
        if (findViewById<RelativeLayout>(R.id.rlAnimation) == null) {
            return
        }
        findViewById<LottieAnimationView>(R.id.lav).visibility = View.INVISIBLE
        findViewById<TextView>(R.id.tvStatusTitle).visibility = View.INVISIBLE
        findViewById<TextView>(R.id.tvStatusDesc).visibility = View.INVISIBLE

        // Moves rlAnimation upward by 30% of its parent's height while keeping x fixed, over 1000
        // ms.
        val animationUfo = TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_PARENT, -0.3f)
        animationUfo.duration = 1000
        animationUfo.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationEnd(p0: Animation?) {
                // After the move, a vertical bias of 0 pins viewAlign to the top of its
                // constraints.
                val params = findViewById<View>(R.id.viewAlign).layoutParams as ConstraintLayout.LayoutParams
                params.verticalBias = 0f
                findViewById<View>(R.id.viewAlign).layoutParams = params



                showAd()



            }

            override fun onAnimationRepeat(p0: Animation?) {

            }

            override fun onAnimationStart(p0: Animation?) {

            }
        })

        // Shrinks the height from its measured size to animationHeightEnd; with 600 and 300, the
        // default accelerate-decelerate curve gives 450 at 500 ms.
        val va = ValueAnimator.ofInt(findViewById<RelativeLayout>(R.id.rlAnimation).measuredHeight, animationHeightEnd)
        va.addUpdateListener { valueAnimator ->
            val height = valueAnimator.animatedValue as Int
            val layoutParams = findViewById<RelativeLayout>(R.id.rlAnimation).layoutParams
            layoutParams.height = height
            findViewById<RelativeLayout>(R.id.rlAnimation).layoutParams = layoutParams
        }
        va.duration = 1000
        va.start()

        // Starts the translation together with the height animator; both last 1000 ms.
        findViewById<RelativeLayout>(R.id.rlAnimation).startAnimation(animationUfo)






    }

    private fun showAd() {

        // Final step of the animation sequence, reached only from the translation's end callback.
        findViewById<RelativeLayout>(R.id.rlOther).visibility = View.VISIBLE
    }

    /**
     * Drops the delayed steps, releases both helpers and any native ads kept from onNativeLoaded.
     */
    override fun onDestroy() {
        super.onDestroy()
        handler.removeCallbacksAndMessages(null)

        adHelper1.destroy()
        adHelper2.destroy()

        native1?.destroy()

        native2?.destroy()
    }


}
