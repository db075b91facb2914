/*
 * Shows a native ad screen to non-premium users and closes itself once there turns out to be
 * nothing to show. onCreate starts a native load and an interstitial load through AdHelper. Each
 * load callback, on success or failure, sets its own flag and calls checkCanShowAd, which acts
 * only after both have reported. The scroll view becomes visible only when a native ad arrived;
 * otherwise the activity finishes. Back is ignored, so the close icon is the exit, and it offers
 * the interstitial on the way out.
 */
package com.callanix.optimizer.screens.reopen

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.ScrollView

import com.google.android.gms.ads.nativead.NativeAd
import com.callanix.optimizer.ApplicationObserver
import com.callanix.optimizer.MyApp
import com.callanix.optimizer.R
import com.callanix.optimizer.repository.KeyStorage
import com.callanix.optimizer.screens.common.BaseActivity
import com.callanix.optimizer.utils.ad.AdHelper
import com.callanix.optimizer.utils.ad.InterCallback
import com.callanix.optimizer.utils.ad.NativeCallBack

import javax.inject.Inject

class ReopenActivity : BaseActivity(), NativeCallBack, InterCallback {

    @Inject
    lateinit var keyStorage: KeyStorage
    private var adHelper: AdHelper = AdHelper()
    private var nativeLoaded: Boolean = false
    private var interLoaded: Boolean = false
    private var nativeAd: NativeAd? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        (applicationContext as MyApp).component.inject(this)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_reopen)

        isReopenEnabled = false

        findViewById<ImageView>(R.id.ivClose).setOnClickListener {
            adHelper.canShowInterAfterLoading = true
            // The flag is set even when the interstitial is not ready yet, and the activity
            // finishes either way.
            if (adHelper.isInterLoaded()) {
                adHelper.showLoadedAd(this)
            }
            finish()
        }

        if (!keyStorage.isPremium) {
            adHelper.initNative(this, this)
            adHelper.initInterAds(this, this)
        } else {
            // Premium users get no ad loads at all: the pending-interstitial flag is cleared and
            // the screen closes at once.
            ApplicationObserver.IS_NEED_SHOW_INTERSTITIAL = false
            finish()
        }
    }

    override fun onInterLoaded() {
        interLoaded = true

        checkCanShowAd()
    }

    override fun onInterFailed() {
        // A failed interstitial still counts as settled, so checkCanShowAd is never left waiting
        // on it.
        interLoaded = true

        checkCanShowAd()
    }

    private fun checkCanShowAd() {
        // Example: the native load fails first, leaving nativeLoaded true and nativeAd null. When
        // the interstitial then loads, both flags are true, and the null ad makes the activity
        // finish.
        if (interLoaded && nativeLoaded) {
            if(nativeAd != null){
                findViewById<ScrollView>(R.id.sv).visibility = View.VISIBLE
            } else {
                ApplicationObserver.IS_NEED_SHOW_INTERSTITIAL = false
                finish()
            }
        }
    }

    override fun onInterClicked() {
        super.onInterClicked()

    }

    override fun onInterShowed() {
        super.onInterShowed()

    }

    override fun onInterClosed() {
        super.onInterClosed()
    }

    override fun onNativeLoaded(nativeAd: NativeAd) {
        super.onNativeLoaded(nativeAd)
        val adView = findViewById<RelativeLayout>(R.id.rlAd)
        AdHelper.populateNativeAdView(
            layoutInflater,
            nativeAd,
            adView,
            AdHelper.MAIN
        )
        this.nativeAd = nativeAd
        nativeLoaded = true
        checkCanShowAd()
    }

    override fun onNativeFailed() {
        super.onNativeFailed()
        nativeLoaded = true
        checkCanShowAd()
    }

    override fun onResume() {
        super.onResume()
        adHelper.setResume(true, this)

        // Reset is inter should show
        ApplicationObserver.IS_NEED_SHOW_INTERSTITIAL = false
    }

    override fun onPause() {
        super.onPause()
        adHelper.setResume(false, this)
    }

    override fun onDestroy() {
        super.onDestroy()
        nativeAd?.destroy()
        adHelper.destroy()
    }

    override fun getTitleForAnalytics(): String {
        return "Реопен"
    }

    override fun onBackPressed() {
    }
}
