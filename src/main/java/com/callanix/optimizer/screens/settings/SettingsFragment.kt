/*
 * Settings screen that wires four rows to rating, sharing, support mail and the privacy page, and
 * shows a cached native ad taken from the shared AdManager. Each time the view is created, the
 * previously held ad wrapper is handed back to AdManager before a fresh one is taken. The last
 * wrapper is handed back again in onDestroy. The host activity must implement OnFragmentListener,
 * which is stored in onAttach and cleared in onDetach.
 */
package com.callanix.optimizer.screens.settings

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.net.toUri

import com.callanix.optimizer.MyApp
import com.callanix.optimizer.R
import com.callanix.optimizer.model.NativeAdWrapper
import com.callanix.optimizer.repository.KeyStorage
import com.callanix.optimizer.screens.common.BaseFragment
import com.callanix.optimizer.utils.ad.AdHelper
import com.callanix.optimizer.utils.ad.AdManager

import javax.inject.Inject

class SettingsFragment : BaseFragment(), View.OnClickListener {

    @Inject lateinit var adManager: AdManager
    @Inject lateinit var keyStorage: KeyStorage
    private var nativeAdWrapper: NativeAdWrapper? = null
    var listener: OnFragmentListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        (requireContext().applicationContext as MyApp).component.inject(this)
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_settings, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Hands back the wrapper from an earlier view of this fragment before taking a new one, so
        // only the newest wrapper stays referenced here.
        adManager.destroyWrapper(nativeAdWrapper)
        nativeAdWrapper = adManager.getAd()
        nativeAdWrapper?.let {
            // countView records one more display of this wrapper, and when getAd returns null the
            // ad area is left unfilled.
            it.countView = it.countView + 1

            val nativeAd = it.nativeAd
            val adView = requireView().findViewById<RelativeLayout>(R.id.rlAd)
            AdHelper.populateNativeAdView(
                layoutInflater, nativeAd, adView, AdHelper.MAIN
            )
        }
        initUI()
    }

    private fun initUI() {
        requireView().findViewById<ConstraintLayout>(R.id.clInvite).setOnClickListener(this)
        requireView().findViewById<ConstraintLayout>(R.id.clEstimate).setOnClickListener(this)
        requireView().findViewById<ConstraintLayout>(R.id.clSupport).setOnClickListener(this)
        requireView().findViewById<ConstraintLayout>(R.id.clPrivacy).setOnClickListener(this)
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onClick(v: View) {
        when(v.id) {
            R.id.clEstimate -> {
                val appPackageName: String = requireActivity().packageName
                // The market URI opens the store app. Without one, ActivityNotFoundException is
                // thrown and the same listing is opened as a web page instead.
                try {
                    startActivity(
                        Intent(
                            Intent.ACTION_VIEW,
                            "market://details?id=$appPackageName".toUri()
                        )
                    )
                } catch (anfe: ActivityNotFoundException) {
                    startActivity(
                        Intent(
                            Intent.ACTION_VIEW,
                            "https://play.google.com/store/apps/details?id=$appPackageName".toUri()
                        )
                    )
                }
            }

            R.id.clInvite -> {
                val shareIntent = Intent()
                shareIntent.action = Intent.ACTION_SEND
                // The share template receives the app name and then the package name as its format
                // arguments.
                val message = String.format(
                    getString(R.string.settings_share_text),
                    getString(R.string.app_name),
                    requireActivity().packageName
                )
                shareIntent.putExtra(
                    Intent.EXTRA_TEXT,
                    message
                )
                shareIntent.type = "text/plain"
                startActivity(shareIntent)
            }

            R.id.clPrivacy -> {
                startActivity( Intent(requireActivity(), PrivacyActivity::class.java) )
            }

            R.id.clSupport -> {
                // ACTION_SENDTO with a mailto URI limits the match to mail apps. Address and
                // subject are URI-encoded, so an app name like My App becomes My%20App.
                val feedback =  Intent(Intent.ACTION_SENDTO)
                val emailTo = Uri.encode(getString(R.string.settings_email_send_to))
                val subject = Uri.encode(getString(R.string.app_name))
                feedback.data = "mailto:$emailTo?subject=$subject".toUri()
                // With no mail app installed, startActivity throws and a long toast explains it
                // instead.
                try {
                    startActivity(feedback)
                } catch (ex: ActivityNotFoundException) {
                    Toast.makeText(requireContext(), getString(R.string.settings_email_app_not_found),
                        Toast.LENGTH_LONG).show()
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        adManager.destroyWrapper(nativeAdWrapper)
    }

    override fun getTitleForMetric() = "Настройки"

    /**
     * Contract the host activity must implement for this fragment to attach.
     */
    interface OnFragmentListener {
        fun onPreviousFragment()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The cast throws ClassCastException when the host activity does not implement
        // OnFragmentListener.
        listener = context as OnFragmentListener
    }

    override fun onDetach() {
        super.onDetach()
        // Cleared so the fragment holds no reference to an activity it is no longer attached to.
        listener = null
    }
}
