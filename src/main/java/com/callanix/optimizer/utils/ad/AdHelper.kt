/*
 * Loads Google Mobile Ads interstitial, rewarded and native ads, each from a list of three ad unit
 * string resources: it starts at the last entry and falls back to earlier ones when a load fails.
 * AdHelper keeps a LOADING, LOADED or FAIL status per ad kind and reports results through
 * interCallback and nativeCallback. The interstitial path can show the ad as soon as it loads;
 * while the host is paused, setResume holds the result back and replays it later. The companion's
 * populateNativeAdView inflates a layout, binds a loaded NativeAd's assets into it and replaces
 * the parent's children with it.
 */
package com.callanix.optimizer.utils.ad

import android.app.Activity
import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.airbnb.paris.extensions.style
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.VideoOptions
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdOptions
import com.google.android.gms.ads.nativead.NativeAdView
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import com.callanix.optimizer.R

/**
 * When true, a loaded interstitial is shown at once, or on the next resume. It is reset to false
 * once an ad has shown, so later loads only report onInterLoaded.
 */
class AdHelper @JvmOverloads constructor(var canShowInterAfterLoading: Boolean = false) {

    private val adRequest: AdRequest = AdRequest.Builder().build()
    private var interstitial: InterstitialAd? = null
    private var rewardedAd: RewardedAd? = null
    /**
     * Set when a load result arrives while paused, so that setResume(true) can replay it.
     */
    private var isAdNeedShow = false
    var interCallback: InterCallback? = null
    var nativeCallback: NativeCallBack? = null
    /**
     * Empty until initRewardAds fills it. initRewardAd and the reload paths index into it.
     */
    private var rewardedIds: Array<Int> = arrayOf()

    var interStatus = FAIL
        private set

    var nativeStatus = FAIL
        private set
    private var rewardStatus = FAIL
    /**
     * One lazily built AdLoader per ad unit index 0..2. A later initNative reuses the loader
     * already built for an index, together with the context and ids it captured.
     */
    private val adLoaders: ArrayList<AdLoader?> = (arrayListOf(null, null, null))
    /**
     * Starts true, so results that arrive before any setResume call are delivered immediately.
     */
    private var isResume = true


    fun initInterAds(activity: Activity, callback: InterCallback? = null) {
        Log.d(TAG, "initInterAd")
        val ids = arrayOf(
            R.string.ad_inter_all,
            R.string.ad_inter_all2,
            R.string.ad_inter_all3,
        )
        interCallback = callback
        // Starts at index 2 (ad_inter_all3). Each failure steps down one index until index 0.
        initInterAd(activity, ids.size - 1, ids)
    }

    private fun initInterAd(activity: Activity, index: Int, ids: Array<Int>) {
        Log.d(TAG, "initInterAd $index")
        val adUnitId = activity.getString(ids[index])
        interStatus = LOADING
        InterstitialAd.load(activity, adUnitId, adRequest, object : InterstitialAdLoadCallback() {
            override fun onAdLoaded(interstitialAdLoaded: InterstitialAd) {
                super.onAdLoaded(interstitialAdLoaded)
                Log.d("adhelper", "onInterLoaded")
                this@AdHelper.interstitial = interstitialAdLoaded
                // The content callback is attached before the status becomes LOADED, so dismissal
                // and show failure are handled however the ad is later shown.
                this@AdHelper.interstitial?.fullScreenContentCallback =
                    object : FullScreenContentCallback() {
                        override fun onAdDismissedFullScreenContent() {
                            this@AdHelper.interstitial = null
                            interStatus = FAIL
                            interCallback?.onInterClosed()
                        }

                        override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                            this@AdHelper.interstitial = null
                            interStatus = FAIL
                            interCallback?.onInterClosed()
                        }

                        // Clearing the reference makes isInterLoaded false as soon as the ad is on
                        // screen. interStatus stays LOADED until dismissal or a show failure sets
                        // FAIL.
                        override fun onAdShowedFullScreenContent() {
                            this@AdHelper.interstitial = null
                            this@AdHelper.canShowInterAfterLoading = false
                            interCallback?.onInterShowed()
                        }
                    }
                interStatus = LOADED
                interLoaded(activity)
            }

            override fun onAdFailedToLoad(adError: LoadAdError) {
                super.onAdFailedToLoad(adError)
                Log.d("adhelper", "onInterFailed")
                // Fall back to the previous ad unit id before giving up
                if (index > 0) {
                    initInterAd(activity, index - 1, ids)
                } else {
                    this@AdHelper.interstitial = null
                    interStatus = FAIL
                    interFailed()
                }
            }
        })
    }

    /**
     * True from a successful load until the ad shows, is dismissed, fails to show or destroy is
     * called.
     */
    fun isInterLoaded(): Boolean {
        return this.interstitial != null
    }

    /**
     * With canShowInterAfterLoading false this only fires onInterLoaded and does not show the ad.
     * With it true, the ad shows if the host is resumed and is deferred otherwise.
     */
    fun showLoadedAd(activity: Activity) {
        interLoaded(activity)
    }


    fun initRewardAds(context: Context) {
        Log.d(TAG, "initRewardAds")
        rewardedIds = arrayOf(
            R.string.ad_reward,
            R.string.ad_reward2,
            R.string.ad_reward3,
        )
        initRewardAd(context, rewardedIds.size - 1)
    }

    private fun initRewardAd(context: Context, index: Int) {
        Log.d(TAG, "initRewardAd $index")
        val adUnitId = context.getString(rewardedIds[index])
        rewardStatus = LOADING
        RewardedAd.load(
            context, adUnitId, adRequest,
            object : RewardedAdLoadCallback() {
                override fun onAdFailedToLoad(adError: LoadAdError) {
                    Log.d(TAG, adError.message)
                    rewardedAd = null
                    rewardStatus = FAIL
                    // Unlike the interstitial path, a failure at index 0 only leaves rewardStatus
                    // at FAIL with no callback. The next showReward call starts a new attempt.
                    if (index > 0) initRewardAd(context, index - 1)
                }

                override fun onAdLoaded(rewardedAd: RewardedAd) {
                    Log.d(TAG, "Ad was loaded.")
                    this@AdHelper.rewardedAd = rewardedAd
                    rewardStatus = LOADED
                    this@AdHelper.rewardedAd?.fullScreenContentCallback = object :
                        FullScreenContentCallback() {
                        // Dismissal does not reload, because the reload already started when the
                        // ad showed.
                        override fun onAdDismissedFullScreenContent() {
                            Log.d(TAG, "Ad was dismissed.")
                        }

                        override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                            Log.d(TAG, "Ad failed to show.")
                            this@AdHelper.rewardedAd = null
                            // A fresh load from the last id starts, so the next showReward has an
                            // ad to use.
                            initRewardAd(context, rewardedIds.size - 1)
                        }

                        override fun onAdShowedFullScreenContent() {
                            Log.d(TAG, "Ad showed fullscreen content.")
                            this@AdHelper.rewardedAd = null
                            initRewardAd(context, rewardedIds.size - 1)
                        }
                    }
                }
            }
        )
    }


    /**
     * Returns whether an ad was shown. On false it starts a load with the application context
     * unless one is already in flight, so the caller can try again later.
     */
    fun showReward(activity: Activity, rewardCallback: RewardCallback): Boolean {
        return if (rewardedAd != null) {
            rewardedAd?.show(activity) { rewardCallback.onReward() }
            true
        } else {
            if (rewardStatus != LOADING) initRewardAd(
                activity.applicationContext, rewardedIds.size - 1
            )
            false
        }
    }


    /**
     * Replays a result that was deferred while paused. Example: an interstitial loads while
     * paused, so isAdNeedShow is true; setResume(true) with interStatus LOADED then shows it. With
     * FAIL, interFailed fires onInterClosed and then onInterFailed. While still LOADING nothing
     * happens here, and the pending load callback handles the result.
     */
    fun setResume(isResume: Boolean, activity: Activity) {
        this.isResume = isResume
        if (isResume && canShowInterAfterLoading) {
            if (isAdNeedShow) {
                if (interStatus == LOADED) {
                    interLoaded(activity)
                } else if (interStatus == FAIL) {
                    interFailed()
                }
            }
        }
    }

    /**
     * Resets only interstitial state. Rewarded and native ads and both callbacks are left as they
     * are.
     */
    fun destroy() {
        interstitial = null
        interStatus = FAIL
    }

    /**
     * Three outcomes: show now and notify (auto-show, resumed), defer (auto-show, paused) or only
     * notify (no auto-show).
     */
    private fun interLoaded(activity: Activity) {
        if (canShowInterAfterLoading) {
            if (isResume) {
                isAdNeedShow = false
                interCallback?.onInterLoaded()
                interstitial?.show(activity)
            } else isAdNeedShow = true
        } else {
            interCallback?.onInterLoaded()
        }
    }

    /**
     * With auto-show, onInterFailed fires whether or not the host is resumed, and onInterClosed
     * fires only when resumed. Without auto-show, a failure is reported as onInterLoaded, and
     * callers can tell the difference through isInterLoaded().
     */
    private fun interFailed() {
        if (canShowInterAfterLoading) {
            if (isResume) {
                isAdNeedShow = false
                interCallback?.onInterClosed()
            } else {
                isAdNeedShow = true
            }
            interCallback?.onInterFailed()
        } else {
            interCallback?.onInterLoaded()
        }
    }

    fun initNative(context: Context, nativeCallBack: NativeCallBack?) {
        this.nativeCallback = nativeCallBack
        // 2 is the last index of the three native ids, so loading starts from ad_native_all3.
        initLoader(
            context,
            2, arrayOf(
                R.string.ad_native_all,
                R.string.ad_native_all2,
                R.string.ad_native_all3,
            )
        )
    }

    private fun initLoader(context: Context, index: Int, ids: Array<Int>) {
        Log.d(TAG, "initLoader $index")
        val adUnitId: String = context.getString(ids[index])
        nativeStatus = LOADING
        // A cached loader keeps the listener built on its first use, with the context and ids
        // captured then.
        if (adLoaders[index] == null) {
            val adLoader = AdLoader.Builder(context, adUnitId).forNativeAd { nativeAd: NativeAd ->
                Log.d("adhelper", "onNativeLoaded")
                // nativeCallback is read when the ad arrives, so a later initNative with a new
                // callback redirects the results of cached loaders too.
                this.nativeStatus = LOADED
                nativeCallback?.onNativeLoaded(nativeAd)
            }.withAdListener(object : AdListener() {
                override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                    Log.d("adhelper", "onNativeFailed")
                    // Same fallback as the interstitial path. Only a failure at index 0 sets FAIL
                    // and calls onNativeFailed.
                    if (index > 0) {
                        initLoader(context, index - 1, ids)
                    } else {
                        this@AdHelper.nativeStatus = FAIL
                        nativeCallback?.onNativeFailed()
                    }
                }
            }).withNativeAdOptions(
                NativeAdOptions.Builder()
                    .setVideoOptions(VideoOptions.Builder().setStartMuted(true).build())
                    .setAdChoicesPlacement(1)
                    .setMediaAspectRatio(2)
                    .build()
            ).build()

            adLoaders[index] = adLoader
        }
        // loadAd runs on every call, whether the loader was just built or taken from the cache.
        adLoaders[index]!!.loadAd(adRequest)
    }


    companion object {

        val TAG: String = AdHelper::class.java.simpleName

        /**
         * Shared status values for interStatus, nativeStatus and rewardStatus.
         */
        const val LOADING: Int = 0
        const val LOADED: Int = 1
        const val FAIL: Int = 2
        /**
         * Values for the type argument of populateNativeAdView. LIST, like any value other than
         * MAIN or SMALL, keeps the layout's default styling.
         */
        const val LIST: Int = 1
        const val MAIN: Int = 2
        const val SMALL: Int = 3

        /**
         * The inflated layout must contain media, title, text, cta and icon views. The !! accesses
         * and casts throw if text, cta or icon is missing.
         */
        fun populateNativeAdView(
            layoutInflater: LayoutInflater,
            nativeAd: NativeAd,
            parent: ViewGroup,
            type: Int,
            isLight: Boolean = false
        ) {
            // Inflated without a parent, and attached to parent only after all assets are bound.
            val adView = layoutInflater.inflate(
                if (isLight) R.layout.layout_ad_admob_light else R.layout.layout_ad_admob,
                null
            ) as NativeAdView



            // These registrations tell the SDK which view shows each asset. The casts below depend
            // on title and text being TextViews and icon being an ImageView.
            adView.mediaView = adView.findViewById(R.id.media)
            adView.headlineView = adView.findViewById(R.id.title)

            adView.bodyView = adView.findViewById(R.id.text)
            adView.callToActionView = adView.findViewById(R.id.cta)
            adView.iconView = adView.findViewById(R.id.icon)
            (adView.headlineView as TextView).text = nativeAd.headline
            adView.mediaView.setMediaContent(nativeAd.mediaContent)
            // Set other ad assets.
            if (nativeAd.body == null) {
                // A missing body or call to action uses INVISIBLE, which keeps its space. A
                // missing media or icon uses GONE, which collapses it.
                adView.bodyView!!.visibility = View.INVISIBLE
            } else {
                adView.bodyView!!.visibility = View.VISIBLE
                (adView.bodyView as TextView).text = nativeAd.body
            }
            if (nativeAd.mediaContent == null) {
                adView.mediaView.visibility = View.GONE
            } else {
                adView.mediaView.visibility = View.VISIBLE
            }
            if (nativeAd.callToAction == null) {
                adView.callToActionView!!.visibility = View.INVISIBLE
            } else {
                adView.callToActionView!!.visibility = View.VISIBLE
                (adView.callToActionView as TextView).text = nativeAd.callToAction
            }
            if (nativeAd.icon == null) {
                adView.iconView!!.visibility = View.GONE
            } else {
                (adView.iconView as ImageView).setImageDrawable(nativeAd.icon!!.drawable)
                adView.iconView!!.visibility = View.VISIBLE
            }
            // Styling is applied last, so it overrides the visibility set above.
            when (type) {
                MAIN -> {
                    adView.findViewById<TextView?>(R.id.cta)?.style(R.style.MyButton_Main)
                }
                // SMALL hides media even when media content exists, and shows the icon only if the
                // ad has one. The transparent CTA style applies only to the dark layout.
                SMALL -> {
                    if (!isLight) adView.findViewById<TextView?>(R.id.cta)
                        ?.style(R.style.MyButton_Transparent)
                    adView.findViewById<View>(R.id.media)?.visibility = View.GONE
                    if (nativeAd.icon != null) adView.findViewById<View?>(R.id.icon)
                        ?.visibility = View.VISIBLE
                }
            }
            // The ad is attached only after every asset view has been registered and filled.
            adView.setNativeAd(nativeAd)
            // Clearing the parent first means each call replaces any earlier ad instead of
            // stacking views.
            parent.removeAllViews()
            parent.addView(adView)
        }
    }
}
