/*
 * Shows a full-screen dialog offering to watch an ad for extra time. Tapping the watch button or
 * the plus-minutes row hides the buttons, shows spinners and asks AdHelper to load an
 * interstitial, with this dialog as the callback. A shown ad adds an hour to the stored seconds
 * counter and closes the dialog. A failure shows an error and restores the buttons. A native ad
 * handed to onNativeAdLoaded is drawn into rlAd, either at once or after the view is created.
 */
package com.callanix.optimizer.screens.ad

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.DialogFragment
import com.google.android.gms.ads.nativead.NativeAd
import com.callanix.optimizer.MyApp
import com.callanix.optimizer.R
import com.callanix.optimizer.repository.KeyStorage
import com.callanix.optimizer.utils.ad.AdHelper
import com.callanix.optimizer.utils.ad.InterCallback
import javax.inject.Inject

class AdDialog:DialogFragment(), View.OnClickListener, InterCallback {
    /**
     * Filled by the app component in onCreate and read only after an interstitial has been shown.
     */
    @Inject
    lateinit var keyStorage: KeyStorage

    companion object{
        val TAG = AdDialog::class.java.simpleName
    }

    private var nativeAd: NativeAd?=null

    /**
     * Its resume state is kept in step with this fragment's onResume and onPause.
     */
    private val adHelper = AdHelper(true)

    override fun onCreate(savedInstanceState: Bundle?) {
        (requireContext().applicationContext as MyApp).component.inject(this)
        super.onCreate(savedInstanceState)
        // setStyle only takes effect before the dialog is created, which calling it from onCreate
        // ensures.
        setStyle(STYLE_NO_TITLE,R.style.FullDialog)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.dialog_connect_time,null)
        // A transparent window background leaves only the layout's own drawing visible.
        dialog?.window?.setBackgroundDrawableResource(android.R.color.transparent);
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<TextView>(R.id.tvGetLater).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.btnWatchAd).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.llPlusMinutes).setOnClickListener(this)
        // Draws an ad that arrived before the view existed, when onNativeAdLoaded could only store
        // it.
        if (nativeAd!=null) {
            onNativeAdLoaded(nativeAd!!)
        }
    }

    override fun onResume() {
        super.onResume()
        // Reports foreground state to AdHelper along with the current activity.
        adHelper.setResume(true, requireActivity())
    }

    override fun onPause() {
        super.onPause()
        adHelper.setResume(false, requireActivity())
    }

    private fun loadRewardInter(){
        showLoading()
        adHelper.initInterAds(requireActivity(),this)
    }

    private fun showLoading(){
        requireView().findViewById<LinearLayout>(R.id.llPlusMinutes).visibility = View.INVISIBLE
        requireView().findViewById<TextView>(R.id.btnWatchAd).visibility = View.INVISIBLE
        requireView().findViewById<TextView>(R.id.tvGetLater).visibility = View.INVISIBLE
        requireView().findViewById<ProgressBar>(R.id.pb).visibility = View.VISIBLE
        requireView().findViewById<ProgressBar>(R.id.pb2).visibility = View.VISIBLE
    }

    private fun hideLoading(){
        if (requireView().findViewById<LinearLayout>(R.id.llPlusMinutes)!=null){
            requireView().findViewById<LinearLayout>(R.id.llPlusMinutes).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.btnWatchAd).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tvGetLater).visibility = View.VISIBLE
            requireView().findViewById<ProgressBar>(R.id.pb).visibility = View.INVISIBLE
            requireView().findViewById<ProgressBar>(R.id.pb2).visibility = View.INVISIBLE
        }
    }

    override fun onInterShowed() {
        super.onInterShowed()
        // 60*60 = 3600 seconds, so each shown ad adds one hour to the stored counter before the
        // dialog closes.
        keyStorage.countSeconds+= 60*60
        dismiss()
    }

    override fun onInterFailed() {
        super.onInterFailed()
        // Shows the generic error string, then brings the buttons back so the user can retry or
        // leave.
        Toast.makeText(requireContext(), R.string.error, Toast.LENGTH_LONG).show()
        hideLoading()
    }

    override fun onClick(view: View) {
        when(view.id){
            // The button and the plus-minutes row both start the same ad load.
            R.id.btnWatchAd, R.id.llPlusMinutes -> loadRewardInter()
            R.id.tvGetLater -> dismiss()
        }
    }

    fun onNativeAdLoaded(nativeAd: NativeAd) {
        this.nativeAd = nativeAd
        // Before the view exists the ad is only kept and shown later from onViewCreated
        if (view?.findViewById<RelativeLayout>(R.id.rlAd)!=null){
            // Fills rlAd with the SMALL layout, passing true as the last flag to AdHelper.
            AdHelper.populateNativeAdView(
                LayoutInflater.from(requireContext()),
                nativeAd,
                requireView().findViewById(R.id.rlAd),
                AdHelper.SMALL,
                true
            )
        }
    }
}
