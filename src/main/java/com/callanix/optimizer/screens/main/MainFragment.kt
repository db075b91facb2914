/*
 * Drives the main screen: device-health cards, a proxy connect button with a countdown of paid
 * seconds, live traffic speeds, and native and interstitial ads. Connection state goes through
 * viewModel.statusLiveData, whose observer copies each value into status and lets updateStatus
 * render it. The proxyConfigLiveData observer builds a Profile and moves to LOADED, which starts
 * the VPN. The fragment binds to SocksVpnService to ask whether it runs and to stop it, and a
 * local broadcast receiver hears the service's start and stop messages. Ad callbacks from
 * adHelper, adHelper2 and adManager feed back into status and into the loading overlay the host
 * shows through OnFragmentListener.
 */
package com.callanix.optimizer.screens.main

import android.app.Activity.RESULT_OK
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.ServiceConnection
import android.content.SharedPreferences
import android.net.Uri
import android.net.VpnService
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.airbnb.lottie.LottieAnimationView
import com.applovin.sdk.AppLovinSdkUtils
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.initialization.InitializationStatus
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener
import com.google.android.gms.ads.nativead.NativeAd
import com.callanix.optimizer.IVpnService
import com.callanix.optimizer.MyApp
import com.callanix.optimizer.R
import com.callanix.optimizer.model.BATTERY_PROTECTION
import com.callanix.optimizer.model.CLEAN
import com.callanix.optimizer.model.CPU
import com.callanix.optimizer.model.Health
import com.callanix.optimizer.model.LOADING
import com.callanix.optimizer.model.NativeAdWrapper
import com.callanix.optimizer.model.SPEED_UP
import com.callanix.optimizer.model.proxy.ProxyStatus
import com.callanix.optimizer.repository.DataRepository
import com.callanix.optimizer.repository.KeyStorage
import com.callanix.optimizer.screens.ad.AdDialog
import com.callanix.optimizer.screens.common.BaseFragment
import com.callanix.optimizer.screens.region.RegionActivity
import com.callanix.optimizer.service.SocksVpnService
import com.callanix.optimizer.utils.DateUtils
import com.callanix.optimizer.utils.MemoryUtils
import com.callanix.optimizer.utils.NetworkUtils
import com.callanix.optimizer.utils.SystemUtils
import com.callanix.optimizer.utils.Utility
import com.callanix.optimizer.utils.setAnimateProgress
import com.callanix.optimizer.utils.ad.AdHelper
import com.callanix.optimizer.utils.ad.AdManager
import com.callanix.optimizer.utils.ad.InterCallback
import com.callanix.optimizer.utils.ad.NativeCallBack
import com.callanix.optimizer.utils.proxy.Profile
import com.callanix.optimizer.utils.traffik.ITrafficSpeedListener
import com.callanix.optimizer.utils.traffik.TrafficSpeedMeasurer
import com.callanix.optimizer.view.TextureVideoView
import java.util.Date
import javax.inject.Inject

/**
 * The fragment is also the InterCallback for adHelper's interstitials. So onInterShowed,
 * onInterFailed and onInterClosed below decide what follows each ad: a reward, the ad dialog, or
 * marking the connection as SUCCESS.
 */
class MainFragment : BaseFragment(), View.OnClickListener, InterCallback {

    @Inject
    lateinit var viewModelFactory: ViewModelProvider.Factory

    /**
     * Created in onCreate from the injected factory, so it exists before any view observer is
     * attached in onViewCreated.
     */
    lateinit var viewModel: MainViewModel

    @Inject
    lateinit var keyStorage: KeyStorage

    @Inject
    lateinit var dataRepository: DataRepository

    @Inject
    lateinit var adManager: AdManager

    /**
     * Backing store handed to each Profile built from a proxy config, under the fixed name
     * "profile".
     */
    private lateinit var mPref: SharedPreferences

    /**
     * Remaining connection time in milliseconds. Each onResume loads it as keyStorage.countSeconds
     * * 1000, and Timer counts it down. At 0 showTimer will not start a countdown, and updateTime
     * switches to TIME_OVER.
     */
    private var millisUntilFinish = 0L
    private var listener: OnFragmentListener? = null
    /**
     * Together with timeLaunched this opens a one-shot window of 2000 ms after onCreate. Inside
     * it, updateLocalStatus may auto-connect or show the auto-connect overlay; the first time it
     * acts, the flag is cleared.
     */
    private var afterLaunching = false
    private var timeLaunched = 0L
    /**
     * Comes from the arguments on a fresh start, defaulting to true. Auto-connect in
     * updateLocalStatus happens only when this is false.
     */
    private var isServiceRunning = false
    /**
     * Set in onDestroyView so the 4000 ms retry loop in initNative stops rescheduling itself.
     */
    private var isDestroy = false
    /**
     * Records a dialog request made while paused; onResume shows it and clears the flag.
     */
    private var isNeedShowAdDialog = false
    /**
     * True while a connect started by the user or by a region change is in progress.
     * updateLocalStatus then returns early so the binder state does not overwrite LOADING. It is
     * cleared again on SUCCESS, NOT_INIT or TIME_OVER.
     */
    private var isUserLaunched = false
    private var isResume = false
    private var timer: Timer? = null
    private lateinit var trafficSpeedMeasurer: TrafficSpeedMeasurer

    /**
     * Both wrappers live as long as the fragment, not the view, so onViewCreated can refill a
     * recreated view. onDestroy hands them back to adManager.
     */
    private var nativeAdWrapper1: NativeAdWrapper? = null
    var nativeAdDialog: NativeAd? = null
    private var nativeAdWrapper2: NativeAdWrapper? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        (requireActivity().applicationContext as MyApp).component.inject(this)
        super.onCreate(savedInstanceState)
        viewModel = ViewModelProviders.of(this, viewModelFactory).get(MainViewModel::class.java)

        // Paired with the unregister in onDestroy, so the receiver hears SocksVpnService messages
        // for the whole fragment lifetime, including while the view is gone.
        LocalBroadcastManager.getInstance(requireContext())
            .registerReceiver(messageReceiver, IntentFilter(SocksVpnService.TAG))

        timeLaunched = System.currentTimeMillis()
        afterLaunching = true
        // A recreated fragment always counts the service as running. This keeps updateLocalStatus
        // from auto-connecting a second time after a configuration change.
        isServiceRunning = if (savedInstanceState == null) {
            requireArguments().getBoolean(KEY_SERVICE_RUNNING_AFTER_LAUNCH, true)
        } else {
            true
        }
        trafficSpeedMeasurer = TrafficSpeedMeasurer(TrafficSpeedMeasurer.TrafficType.ALL)
        // Measuring runs from onCreate to onDestroy. Results reach the screen only while
        // mStreamSpeedListener is registered, from onResume to onPause.
        trafficSpeedMeasurer.startMeasuring()
        mPref = requireActivity().getSharedPreferences("profile", Context.MODE_PRIVATE)
        createBinder()
    }

    private fun createBinder() {
        // Binding uses flags 0, without BIND_AUTO_CREATE, so it never starts the service.
        // onServiceConnected fires only once the service exists, for example after
        // Utility.startVpn.
        if (binder == null) {
            requireContext().bindService(
                Intent(
                    requireContext(),
                    SocksVpnService::class.java
                ), connection, 0
            )
            // Marks that unbindService is owed, which stopVpn and onDestroy check before
            // unbinding.
            isBound = true
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_main, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        isDestroy = false
        // All four arrows start sliding here. updateHealth later clears the animation and hides
        // the arrow for every card that needs no action.
        startTranslateAnimation(requireView().findViewById(R.id.ivBatteryArrow))
        startTranslateAnimation(requireView().findViewById(R.id.ivBoostArrow))
        startTranslateAnimation(requireView().findViewById(R.id.ivCpuArrow))
        startTranslateAnimation(requireView().findViewById(R.id.ivMemoryArrow))
        requireView().findViewById<ImageView>(R.id.ivBg).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.llProxy).setOnClickListener(this)
        requireView().findViewById<RelativeLayout>(R.id.rlTop).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.llFix).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.llPlusMinutes).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.btnBoost).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.llBoost).setOnClickListener(this)

        requireView().findViewById<TextView>(R.id.btnMemory).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.llClean).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.btnBattery).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.llBattery).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.btnCpu).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.llCPU).setOnClickListener(this)

        // The footer loops the raw "earth" clip, addressed by an android.resource URI built from
        // the package name. onResume plays it, onPause pauses it and onDestroyView stops it.
        requireView().findViewById<TextureVideoView>(R.id.tvvFooter).setLooping(true)
        requireView().findViewById<TextureVideoView>(R.id.tvvFooter).scaleType =
            TextureVideoView.ScaleType.DEFAULT
        requireView().findViewById<TextureVideoView>(R.id.tvvFooter)
            .setDataSource(Uri.parse("android.resource://" + requireContext().packageName + "/raw/earth"))


        // The install time is moved back by 86,400,000 ms, one day, before the difference is
        // taken. An install made today is therefore measured from yesterday's date.
        requireView().findViewById<TextView>(R.id.tvProtected).text =
            String.format(
                getString(R.string.main_protected_you),
                DateUtils.getDaysDifference(Date().apply { time = keyStorage.timeInstall - 86400000L }, Date())
            )
        // The ads were already loaded, for example before the view was destroyed, so they are put
        // into the new view without asking adManager again.
        nativeAdWrapper1?.let {
            AdHelper.populateNativeAdView(
                layoutInflater,
                it.nativeAd,
                requireView().findViewById<RelativeLayout>(R.id.rlAd),
                AdHelper.LIST
            )
        }
        nativeAdWrapper2?.let {
            AdHelper.populateNativeAdView(
                layoutInflater,
                it.nativeAd,
                requireView().findViewById<RelativeLayout>(R.id.rlAd2),
                AdHelper.LIST
            )
        }
        updateTitle()
        // LOADED values in the LiveData are ignored. LOADED is applied only by the proxyConfig
        // observer, right after it builds profile, so startVpn never runs with a stale or null
        // profile. The !! means a null status would throw.
        viewModel.statusLiveData.observe(viewLifecycleOwner, Observer {
            if (it != null && it == ProxyStatus.LOADED) return@Observer
            status = it!!
            updateStatus()
        })
        // A non-null config turns into a user-and-password, per-app Profile and triggers LOADED →
        // startVpn. Resetting the value to null afterwards stops a recreated view from replaying
        // the same config and starting the VPN again.
        viewModel.proxyConfigLiveData.observe(viewLifecycleOwner, Observer {
            if (it != null) {
                keyStorage.proxyId = it.id
                profile = Profile(mPref, getString(R.string.prof_default)).apply {
                    setIsUserpw(true)
                    setServer(it.address)
                    setPort(it.port)
                    setUsername(it.username)
                    setPassword(it.password)
                    setIsPerApp(true)
                }
                status = ProxyStatus.LOADED
                updateStatus()
                viewModel.proxyConfigLiveData.value = null
            }
        })

        // Each Health update rewrites all four cards and the overall percentage.
        viewModel.healthLiveData.observe(viewLifecycleOwner, Observer {
            updateHealth(it)

        })
        // Switches between the spinner and the loaded health view.
        viewModel.statusHealthLiveData.observe(viewLifecycleOwner, Observer {
            updateHealthStatus(it!!)
        })
        // Runs on every view creation. onResume reloads only when
        // dataRepository.isNeedUpdateHealth is set.
        viewModel.loadHealth()
    }

    /**
     * Each card has two states. In the "needs action" state the arrow stays visible and the button
     * reads fix; otherwise the arrow's animation is cleared, it becomes INVISIBLE and the button
     * reads ok. The percentage animates over 300 ms.
     */
    private fun updateHealth(health: Health) {
        requireView().findViewById<TextView>(R.id.tvDeviceHealth).text =
            "${health.health}%"
        requireView().findViewById<ProgressBar>(R.id.pbHealth).setAnimateProgress(
            health.health,
            300,
            true
        )

        if (health.isNeedBoost) {
            requireView().findViewById<TextView>(R.id.tvBoostStatus)
                .setText(R.string.main_boost_can)
            requireView().findViewById<ImageView>(R.id.ivBoostArrow).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.btnBoost).setText(R.string.fix)
        } else {
            requireView().findViewById<TextView>(R.id.tvBoostStatus)
                .setText(R.string.main_boosted)
            requireView().findViewById<ImageView>(R.id.ivBoostArrow).clearAnimation()
            requireView().findViewById<ImageView>(R.id.ivBoostArrow).visibility = View.INVISIBLE
            requireView().findViewById<TextView>(R.id.btnBoost).setText(R.string.ok)
        }
        val hasPermissionStorage = SystemUtils.hasPermission(
            requireContext(),
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE
        )
        // Missing storage permission also puts the memory card into the "fix" state. The
        // permission text then replaces the trash size, so a device with nothing to clean but no
        // permission still shows an arrow.
        if (health.isNeedClean || !hasPermissionStorage) {

            if (hasPermissionStorage) {
                requireView().findViewById<TextView>(R.id.tvMemoryStatus).text = String.format(
                    getString(R.string.main_clean_can),
                    MemoryUtils.humanReadableByteCount(health.trashSize, true)
                )
            } else {
                requireView().findViewById<TextView>(R.id.tvMemoryStatus)
                    .setText(R.string.main_give_permission)
            }

            requireView().findViewById<ImageView>(R.id.ivMemoryArrow).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.btnMemory).setText(R.string.fix)
        } else {
            requireView().findViewById<TextView>(R.id.tvMemoryStatus)
                .setText(R.string.main_cleaned)
            requireView().findViewById<ImageView>(R.id.ivMemoryArrow).clearAnimation()
            requireView().findViewById<ImageView>(R.id.ivMemoryArrow).visibility = View.INVISIBLE
            requireView().findViewById<TextView>(R.id.btnMemory).setText(R.string.ok)
        }

        if (health.isNeedCool) {
            requireView().findViewById<TextView>(R.id.tvCpuStatus)
                .setText(R.string.main_can_cooled)
            requireView().findViewById<ImageView>(R.id.ivCpuArrow).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.btnCpu).setText(R.string.fix)
        } else {
            requireView().findViewById<TextView>(R.id.tvCpuStatus)
                .setText(R.string.main_cooled)
            requireView().findViewById<ImageView>(R.id.ivCpuArrow).clearAnimation()
            requireView().findViewById<ImageView>(R.id.ivCpuArrow).visibility = View.INVISIBLE
            requireView().findViewById<TextView>(R.id.btnCpu).setText(R.string.ok)
        }
        if (health.isNeedBattery) {
            requireView().findViewById<TextView>(R.id.tvBatteryStatus)
                .setText(R.string.main_can_optimized)
            requireView().findViewById<ImageView>(R.id.ivBatteryArrow).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.btnBattery).setText(R.string.fix)
        } else {
            requireView().findViewById<TextView>(R.id.tvBatteryStatus)
                .setText(R.string.main_optimized)
            requireView().findViewById<ImageView>(R.id.ivBatteryArrow).clearAnimation()
            requireView().findViewById<ImageView>(R.id.ivBatteryArrow).visibility = View.INVISIBLE
            requireView().findViewById<TextView>(R.id.btnBattery).setText(R.string.ok)
        }
    }

    /**
     * Only LOADING hides the percentage and health cards behind the progress bar. Every other
     * value shows them.
     */
    private fun updateHealthStatus(status: Int) {
        if (status == LOADING) {
            requireView().findViewById<TextView>(R.id.tvDeviceHealth).visibility = View.GONE
            requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.llHealth).visibility = View.GONE

        } else {
            requireView().findViewById<TextView>(R.id.tvDeviceHealth).visibility = View.VISIBLE
            requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.llHealth).visibility = View.VISIBLE
        }
    }

    /**
     * Moves the view horizontally from half its own width left to half its width right, with no
     * vertical movement, and takes 1500 ms per pass.
     */
    private fun startTranslateAnimation(v: View) {
        val animation = TranslateAnimation(
            Animation.RELATIVE_TO_SELF,
            -0.5f,
            Animation.RELATIVE_TO_SELF,
            0.5f,
            Animation.RELATIVE_TO_SELF,
            0f,
            Animation.RELATIVE_TO_SELF,
            0f
        )

// repeat forever, reversing direction each time
        animation.repeatCount = -1
        animation.repeatMode = Animation.REVERSE
        animation.duration = 1500


        v.startAnimation(animation)
    }

    /**
     * Polls adManager every 4000 ms until it has an ad and puts it in rlAd, raising its countView.
     * After another 4000 ms one more ad is taken for rlAd2. That second slot is tried only once,
     * and is skipped if the view is gone or adManager has nothing.
     */
    fun initNative() {
        val ad1 = adManager.ad
        if (isDestroy) return
        if (ad1 == null) {
            Handler().postDelayed(Runnable {
                initNative()
            }, 4000)
        } else {
            ad1.countView = ad1.countView + 1
            nativeAdWrapper1 = ad1
            AdHelper.populateNativeAdView(
                layoutInflater,
                nativeAdWrapper1!!.nativeAd,
                requireView().findViewById<RelativeLayout>(R.id.rlAd),
                AdHelper.LIST
            )


            Handler().postDelayed(Runnable {
                if (view?.findViewById<RelativeLayout>(R.id.rlAd2) != null) {
                    val ad2 = adManager.ad
                    if (ad2 == null) {
                        return@Runnable
                    }
                    ad2.countView = ad2.countView + 1
                    nativeAdWrapper2 = ad2
                    AdHelper.populateNativeAdView(
                        layoutInflater,
                        nativeAdWrapper2!!.nativeAd,
                        requireView().findViewById<RelativeLayout>(R.id.rlAd2),
                        AdHelper.LIST
                    )
                }
            }, 4000)
        }
    }

    /**
     * Initialises MobileAds first, then, when asked, shows an interstitial. If adHelper2 already
     * holds one, it is shown with interCallback2 and onInterShowed is called at once. Otherwise
     * adHelper loads one and shows it when ready only if the auto-connect overlay is not up.
     * Natives for both slots and the dialog are requested in every case.
     */
    private fun loadAd(isNeedLoadInter: Boolean) {
        MobileAds.initialize(requireContext(), object : OnInitializationCompleteListener {
            override fun onInitializationComplete(initializationStatus: InitializationStatus) {
                if (isNeedLoadInter) {
                    if (adHelper2.interStatus == AdHelper.LOADED) {
                        adHelper2.canShowInterAfterLoading = true
                        adHelper2.interCallback = interCallback2
                        adHelper2.showLoadedAd(requireActivity())
                        this@MainFragment.onInterShowed()
                    } else {
                        adHelper.canShowInterAfterLoading = !isLoadingShow
                        adHelper.initInterAds(requireActivity(), this@MainFragment)
                    }
                }
                initNative()
                // The previous dialog ad is destroyed before it is replaced, so only the newest
                // one is held and forwarded to an open AdDialog.
                adHelper2.initNative(requireActivity(), object : NativeCallBack {
                    override fun onNativeFailed() {
                        super.onNativeFailed()
                    }

                    override fun onNativeLoaded(ad: NativeAd) {
                        super.onNativeLoaded(ad)
                        nativeAdDialog?.destroy()
                        nativeAdDialog = ad
                        onNativeDialogLoaded()
                    }
                })
            }

        })
    }


    /**
     * On the reward path the user gets 3600 more seconds. For example 120 becomes 3720, which the
     * next onResume turns into 3,720,000 ms. On any other showing, the ad dialog follows. Both
     * paths remove the spinner.
     */
    override fun onInterShowed() {
        super.onInterShowed()
        if (isNeedReward) {
            isNeedReward = false
            keyStorage.countSeconds = keyStorage.countSeconds + 3600
        } else {
            showAdDialog()
        }
        hideLoading()
    }

    /**
     * Forwards a freshly loaded ad only to a dialog already shown under AdDialog.TAG. showAdDialog
     * covers a dialog opened after the ad arrived.
     */
    fun onNativeDialogLoaded() {

        (childFragmentManager.findFragmentByTag(AdDialog.TAG) as AdDialog?)?.onNativeAdLoaded(
            nativeAdDialog!!
        )
    }

    /**
     * A failed reward ad tells the user and restores the plus-minutes button. The auto-connect
     * overlay is always closed, so a failed interstitial never leaves it stuck.
     */
    override fun onInterFailed() {
        super.onInterFailed()
        if (isNeedReward) {
            isNeedReward = false
            Toast.makeText(requireContext(), R.string.error, Toast.LENGTH_LONG).show()
            hideLoading()
        }
        showAutoConnect(false)
    }

    /**
     * Closing a non-reward interstitial marks the connection as SUCCESS. That is the auto-connect
     * path opened by loadAd(true).
     */
    override fun onInterClosed() {
        super.onInterClosed()
        if (!isNeedReward) viewModel.statusLiveData.value = ProxyStatus.SUCCESS
        showAutoConnect(false)
    }

    /**
     * Set in loadRewardInter once MobileAds is ready, and cleared by the first of onInterShowed or
     * onInterFailed. It decides between adding time and showing the dialog or status.
     */
    private var isNeedReward = false
    /**
     * Routes adHelper2's close event to the same handler as adHelper, then detaches itself so
     * later adHelper2 ads do not repeat it.
     */
    val interCallback2 = object : InterCallback {
        override fun onInterClosed() {
            this@MainFragment.onInterClosed()
            adHelper2.interCallback = null
        }
    }

    /**
     * A dialog cannot be shown safely while paused, so the request is kept in isNeedShowAdDialog
     * until onResume.
     */
    private fun showAdDialog() {
        if (isResume) {
            val adDialog = AdDialog()
            adDialog.show(childFragmentManager, AdDialog.TAG)
            if (nativeAdDialog != null) {
                adDialog.onNativeAdLoaded(nativeAdDialog!!)
            }
        } else {
            isNeedShowAdDialog = true
        }
    }

    /**
     * The spinner replaces the plus-minutes button until hideLoading runs from onInterShowed or
     * onInterFailed. A preloaded adHelper2 ad is preferred over loading one through adHelper.
     */
    private fun loadRewardInter() {
        showLoading()
        MobileAds.initialize(requireContext(), object : OnInitializationCompleteListener {
            override fun onInitializationComplete(initializationStatus: InitializationStatus) {
                isNeedReward = true
                if (adHelper2.interStatus == AdHelper.LOADED) {
                    adHelper2.canShowInterAfterLoading = true
                    adHelper2.interCallback = interCallback2
                    adHelper2.showLoadedAd(requireActivity())
                    this@MainFragment.onInterShowed()
                } else {
                    adHelper.canShowInterAfterLoading = true
                    adHelper.initInterAds(requireActivity(), this@MainFragment)
                }
            }

        })
    }

    /**
     * updateLocalStatus runs before millisUntilFinish is refreshed. If it turns status into
     * SUCCESS, the showTimer reached through setLaunched sees the old value, and the later
     * showTimer call restarts the countdown with the stored seconds.
     */
    override fun onResume() {
        super.onResume()
        requireView().findViewById<TextureVideoView>(R.id.tvvFooter).play()
        isResume = true
        adHelper.setResume(true, requireActivity())
        adHelper2.setResume(true, requireActivity())
        updateLocalStatus()
        millisUntilFinish = keyStorage.countSeconds * 1000L
        trafficSpeedMeasurer.registerListener(mStreamSpeedListener)
        showTimer()
        if (isNeedShowAdDialog) {
            isNeedShowAdDialog = false
            showAdDialog()
        }
        if (dataRepository.isNeedUpdateHealth) {
            dataRepository.isNeedUpdateHealth = false
            viewModel.loadHealth()

        }

    }

    /**
     * The countdown stops here and its progress is not written back. The next onResume restarts
     * from keyStorage.countSeconds.
     */
    override fun onPause() {
        super.onPause()
        requireView().findViewById<TextureVideoView>(R.id.tvvFooter).pause()
        adHelper.setResume(false, requireActivity())
        adHelper2.setResume(false, requireActivity())
        isResume = false
        trafficSpeedMeasurer.removeListener()
        timer?.cancel()
    }


    /**
     * Maps the binder's view of the service to SUCCESS or NOT_INIT, and inside the 2000 ms launch
     * window starts auto-connect. For example, resuming 800 ms after onCreate with the service
     * running shows the overlay and loads an interstitial. With the service not running and
     * isServiceRunning false, a proxy load is queued instead.
     */
    fun updateLocalStatus() {
        if (isUserLaunched) return
        val newStatus: Int

        if (isRunning) {
            newStatus = ProxyStatus.SUCCESS
            if (System.currentTimeMillis() - timeLaunched < 2000 && afterLaunching) {
                afterLaunching = false
                showAutoConnect(true, true)
                loadAd(true)
            }
        } else {
            newStatus = ProxyStatus.NOT_INIT
            if (!isServiceRunning && System.currentTimeMillis() - timeLaunched < 2000 && afterLaunching) {
                afterLaunching = false
                // A first launch with no paid time gets 10 seconds, so the auto-connect can reach
                // SUCCESS before time runs out. viewModel.load follows 2000 ms after the overlay
                // appears.
                if (keyStorage.countSeconds == 0) {
                    keyStorage.countSeconds = keyStorage.countSeconds + 10
                }
                showAutoConnect(true)
                Handler(Looper.myLooper()!!).postDelayed(Runnable {
                    viewModel.load()
                }, 2000)
            }
        }
        // The value is written only when it changes. Each write reaches the observer
        // synchronously, and an unchanged status would otherwise replay updateStatus.
        if (viewModel.statusLiveData.value == null || viewModel.statusLiveData.value != (newStatus)) {
            viewModel.statusLiveData.value = newStatus
        }
    }

    /**
     * Releases what onCreate set up: the speed measurer, the receiver, both native wrappers, both
     * ad helpers and a bind that is still held.
     */
    override fun onDestroy() {
        super.onDestroy()
        trafficSpeedMeasurer.stopMeasuring()
        LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(messageReceiver)
        adManager.destroyWrapper(nativeAdWrapper1)
        adManager.destroyWrapper(nativeAdWrapper2)
        adHelper.destroy()
        adHelper2.destroy()
        // A bind that stopVpn did not release ends with the fragment.
        if (isBound) requireContext().unbindService(connection)
    }

    /**
     * The host activity must implement this, otherwise onAttach throws. It owns the loading
     * overlay and the screens opened from the health cards.
     */
    interface OnFragmentListener {
        fun showLoading(isNeedLaunchImmediately: Boolean)
        fun hideLoading()
        fun onItemClick(type: Int)
        fun launchLoadingDialog()
        fun onNextFragment()
    }

    /**
     * The centre image toggles the connection. Health cards and buttons open their tool through
     * the listener; proxy and top bar open region choice; plus-minutes asks for a reward ad.
     */
    override fun onClick(v: View) {

        when (v.id) {
            R.id.ivBg -> {
                // TIME_OVER blocks connecting. Any idle or error state starts a load and disables
                // the image until updateStatus re-enables it. SUCCESS disconnects, and LOADING
                // ignores the tap.
                if (status == ProxyStatus.TIME_OVER) {
                    Toast.makeText(requireContext(), R.string.main_time, Toast.LENGTH_SHORT).show()
                } else if (status != ProxyStatus.SUCCESS && status != ProxyStatus.LOADING) {
                    requireView().findViewById<ImageView>(R.id.ivBg).isClickable = false
                    viewModel.load()
                    isUserLaunched = true
                } else if (status == ProxyStatus.SUCCESS) {
                    stopVpn()
                }
            }
            R.id.llBoost, R.id.btnBoost -> listener?.onItemClick(SPEED_UP)
            R.id.llBattery, R.id.btnBattery -> listener?.onItemClick(BATTERY_PROTECTION)
            R.id.llCPU, R.id.btnCpu -> listener?.onItemClick(CPU)
            R.id.llClean, R.id.btnMemory -> listener?.onItemClick(CLEAN)
            R.id.llProxy, R.id.rlTop -> openRegion()
            R.id.llPlusMinutes -> loadRewardInter()
            // A reconnect only applies while connected or in an end state. isFixLaunch stops the
            // service's stop broadcast from showing the idle state while the new config loads.
            R.id.llFix -> {
                if (status != ProxyStatus.LOADING && status != ProxyStatus.NOT_INIT) {
                    isUserLaunched = true
                    viewModel.load()
                    isFixLaunch = true
                    stopVpn()
                }
            }
            else -> {

                Toast.makeText(requireContext(), R.string.coming_soon, Toast.LENGTH_LONG).show()
            }
        }
    }

    /**
     * A failed adHelper2 interstitial is reloaded quietly, without showing, so one is ready when
     * region choice returns. The result goes to the host activity, and REQUEST_PROXY is handled in
     * onActivityResult below only when the host passes it on.
     */
    private fun openRegion() {
        if (adHelper2.interStatus == AdHelper.FAIL) {
            adHelper2.canShowInterAfterLoading = false
            adHelper2.initInterAds(requireActivity(), null)
        }
        this.requireActivity().startActivityForResult(
            Intent(
                requireContext(),
                RegionActivity::class.java
            ), REQUEST_PROXY
        )
    }

    /**
     * adHelper reports to this fragment as its InterCallback. adHelper2 preloads interstitials and
     * the dialog native, and its show is routed through interCallback2.
     */
    var adHelper = AdHelper(true)
    var adHelper2 = AdHelper(false)
    private var adHelper3 = AdHelper(false)

    /**
     * A mirror of the last applied statusLiveData value, written by the observers and read by
     * onClick, the timer and the speed listener.
     */
    var status = ProxyStatus.NOT_INIT

    /**
     * Null when not connected or after stopVpn. isBound separately tracks whether unbindService is
     * still owed.
     */
    private var binder: IVpnService? = null
    private var isBound = false
    /**
     * Built by the proxyConfig observer. onActivityResult starts the service only when it is
     * non-null.
     */
    private var profile: Profile? = null

    /**
     * Renders status. SUCCESS and LOADING swap the Lottie animations and the countdown row. LOADED
     * starts the VPN, and the error states fall back to NOT_INIT through the LiveData, which calls
     * this method again.
     */
    private fun updateStatus() {
        when (status) {
            ProxyStatus.SUCCESS -> {
                if (!isLoadingShow) showAutoConnect(false)
                requireView().findViewById<ImageView>(R.id.ivBg).isClickable = true
                requireView().findViewById<LottieAnimationView>(R.id.lottieStatus).setAnimation(R.raw.shield_proxy)
                requireView().findViewById<LottieAnimationView>(R.id.lottieLoading).setAnimation(R.raw.circle_on)
                requireView().findViewById<LottieAnimationView>(R.id.lottieStatus).playAnimation()
                requireView().findViewById<LottieAnimationView>(R.id.lottieLoading).playAnimation()
                requireView().findViewById<LottieAnimationView>(R.id.lottieLoading).visibility = View.VISIBLE
                setLaunched(true)
                isUserLaunched = false
            }
            ProxyStatus.LOADING -> {
                requireView().findViewById<LottieAnimationView>(R.id.lottieStatus).setAnimation(R.raw.lock)
                requireView().findViewById<LottieAnimationView>(R.id.lottieStatus).playAnimation()
                requireView().findViewById<LottieAnimationView>(R.id.lottieLoading).setAnimation(R.raw.circle)
                requireView().findViewById<LottieAnimationView>(R.id.lottieLoading).playAnimation()
                requireView().findViewById<LottieAnimationView>(R.id.lottieLoading).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.tvStatus).setText(R.string.main_connecting)

                setLaunched(false)

            }
            ProxyStatus.LOADED -> {
                isFixLaunch = false
                startVpn()
            }
            ProxyStatus.NOT_INIT, ProxyStatus.TIME_OVER -> {
                isUserLaunched = false
                requireView().findViewById<ImageView>(R.id.ivBg).isClickable = true
                requireView().findViewById<LottieAnimationView>(R.id.lottieStatus).setAnimation(R.raw.lock)
                requireView().findViewById<LottieAnimationView>(R.id.lottieStatus).playAnimation()
                requireView().findViewById<LottieAnimationView>(R.id.lottieLoading).visibility = View.GONE
                setLaunched(false)
                if (status == ProxyStatus.NOT_INIT) {
                    requireView().findViewById<TextView>(R.id.tvStatus).setText(R.string.main_tap)

                } else {
                    requireView().findViewById<TextView>(R.id.tvStatus).setText(R.string.main_time)
                    requireView().findViewById<RelativeLayout>(R.id.rlAddTime).visibility = View.VISIBLE
                }
            }
            // While the auto-connect overlay is up, the host shows its loading dialog. Outside
            // that overlay this state changes nothing on screen.
            ProxyStatus.SERVICE_LAUNCHED -> if (isLoadingShow) {
                listener?.launchLoadingDialog()
            }
            // A Toast explains the failure, and the overlay and reconnect flag are cleared before
            // the idle state is rendered.
            ProxyStatus.ERROR_NO_INTERNET -> {
                isFixLaunch = false
                showAutoConnect(false)
                Toast.makeText(requireContext(), R.string.error_internet, Toast.LENGTH_LONG).show()
                viewModel.statusLiveData.value = ProxyStatus.NOT_INIT
            }
            ProxyStatus.ERROR_OTHER -> {
                isFixLaunch = false
                showAutoConnect(false)
                Toast.makeText(requireContext(), R.string.error, Toast.LENGTH_LONG).show()
                viewModel.statusLiveData.value = ProxyStatus.NOT_INIT
            }

        }
    }

    /**
     * isLoadingShow mirrors whether the host overlay is up. SUCCESS and loadAd check it before
     * closing the overlay or auto-showing an interstitial.
     */
    private fun showAutoConnect(isShow: Boolean, isNeedLaunchImmediately: Boolean = false) {
        if (isShow) {
            isLoadingShow = true
            listener?.showLoading(isNeedLaunchImmediately)
        } else {
            isLoadingShow = false
            listener?.hideLoading()
        }
    }

    /**
     * The add-time row is shown and the countdown started only when connected. Otherwise the row
     * is hidden without losing its layout space, and the countdown stops.
     */
    private fun setLaunched(isLaunched: Boolean) {
        if (isLaunched) {
            requireView().findViewById<RelativeLayout>(R.id.rlAddTime).visibility = View.VISIBLE
            showTimer()
        } else {
            requireView().findViewById<RelativeLayout>(R.id.rlAddTime).visibility = View.INVISIBLE
            timer?.cancel()
        }
    }

    /**
     * Any running timer is cancelled first, so at most one CountDownTimer writes to
     * millisUntilFinish.
     */
    private fun showTimer() {
        if (millisUntilFinish != 0L && status == ProxyStatus.SUCCESS && isResume) {
            timer?.cancel()
            timer = Timer(millisUntilFinish, 1000)
            timer!!.start()
        }
    }

    /**
     * Formats the remaining time as hours, minutes and seconds. For example 3,725,000 ms gives
     * 3725 s, shown as 01:02:05. At 0 the status switches to TIME_OVER, which shows the time-over
     * text.
     */
    private fun updateTime() {
        if (millisUntilFinish == 0L) {
            viewModel.statusLiveData.value = ProxyStatus.TIME_OVER
        } else {
            val seconds = millisUntilFinish / 1000
            requireView().findViewById<TextView>(R.id.tvStatus).text = String.format(
                "%02d:%02d:%02d", seconds / 3600,
                seconds % 3600 / 60, seconds % 60
            )
        }
    }

    /**
     * When time runs out, a loaded adHelper interstitial is shown. A failed one only closes the
     * overlay. Any other state sets canShowInterAfterLoading, so an interstitial still loading is
     * shown when ready.
     */
    fun onTimeEnded() {

        adHelper.canShowInterAfterLoading = true
        if (adHelper.interStatus == AdHelper.LOADED) {
            adHelper.showLoadedAd(requireActivity())
        } else if (adHelper.interStatus == AdHelper.FAIL) {
            showAutoConnect(false)
        }
    }

    /**
     * Set by reconnects from the fix button and region change. Cleared when the new profile is
     * applied (LOADED) or an error ends the attempt.
     */
    private var isFixLaunch = false

    /**
     * Swaps the plus-minutes button for a spinner. requireView means this must run while the view
     * exists.
     */
    private fun showLoading() {
        requireView().findViewById<LinearLayout>(R.id.llPlusMinutes).visibility = View.GONE
        requireView().findViewById<ProgressBar>(R.id.pb).visibility = View.VISIBLE
    }

    private fun hideLoading() {
        // Also reached from service and ad callbacks while the fragment has no view.
        view?.findViewById<LinearLayout>(R.id.llPlusMinutes)?.visibility = View.VISIBLE
        view?.findViewById<ProgressBar>(R.id.pb)?.visibility = View.GONE
    }

    /**
     * Passed to every NetworkUtils.parseSpeed call, so the upload and download labels format
     * speeds the same way.
     */
    val inBits = true
    var isLoadingShow = false
    /**
     * Prefers a chosen server, then a chosen country, then smart connect. A country with locale
     * "all" reads as smart connect. Flags come from drawables named "ic_" plus the locale.
     */
    private fun updateTitle() {
        if (keyStorage.server != null) {
            val server = keyStorage.server!!
            requireView().findViewById<TextView>(R.id.tvServer).text =
                server.country + " - " + server.city + " - " + server.id
            requireView().findViewById<ImageView>(R.id.ivCountry)
                .setImageDrawable(Utility.getDrawable(requireContext(), "ic_" + server.locale))
        } else if (keyStorage.country != null) {
            val country = keyStorage.country!!
            if (country.locale == "all") {
                requireView().findViewById<TextView>(R.id.tvServer).text =
                    getString(R.string.main_smart_connect)
            } else {
                requireView().findViewById<TextView>(R.id.tvServer).text =
                    country.name + " - " + getString(R.string.region_smart)
            }

            requireView().findViewById<ImageView>(R.id.ivCountry)
                .setImageDrawable(Utility.getDrawable(requireContext(), "ic_" + country.locale))
        } else {
            requireView().findViewById<TextView>(R.id.tvServer)
                .setText(getString(R.string.main_smart_connect))
            requireView().findViewById<ImageView>(R.id.ivCountry)
                .setImageResource(R.drawable.ic_all)
        }
    }

    /**
     * False whenever no binder is held, so before binding completes the service counts as stopped.
     */
    private val isRunning: Boolean
        get() = binder?.isRunning == true

    /**
     * Returns quietly when not bound. A failing stop is logged and the unbind still happens, so
     * later binds start clean.
     */
    private fun stopVpn() {
        binder ?: return
        try {
            binder!!.stop()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        binder = null
        requireContext().unbindService(connection)
        isBound = false

        // A user-started reconnect keeps its LOADING state and waits for the new config instead of
        // flashing the idle screen.
        if (!isUserLaunched) {
            viewModel.statusLiveData.value = ProxyStatus.NOT_INIT
        }
    }

    /**
     * On connect, the fresh binder state goes straight into the UI. On disconnect only the binder
     * is dropped, so isBound stays true and onDestroy still unbinds.
     */
    private val connection: ServiceConnection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName?, service: IBinder) {
            binder = IVpnService.Stub.asInterface(service)
            updateLocalStatus()
        }

        override fun onServiceDisconnected(name: ComponentName?) {
            binder = null
        }
    }

    /**
     * VpnService.prepare returns null when consent was already granted. In that case the result
     * handler is called directly, as if the consent screen had returned RESULT_OK.
     */
    private fun startVpn() {
        val intent = VpnService.prepare(requireContext())
        if (intent != null) {
            requireActivity().startActivityForResult(intent, REQUEST_VPN)
        } else {
            this.onActivityResult(REQUEST_VPN, RESULT_OK, null)
        }
    }

    /**
     * REQUEST_VPN starts the service with the current profile and binds to it, or resets to
     * NOT_INIT on refusal. REQUEST_PROXY handles the return from region choice.
     */
    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_VPN) {
            if (resultCode == RESULT_OK) {
                if (profile != null) {
                    viewModel.statusLiveData.value = ProxyStatus.SERVICE_LAUNCHED
                    Utility.startVpn(requireContext(), profile!!)
                    createBinder()
                }
            } else {
                viewModel.statusLiveData.value = ProxyStatus.NOT_INIT
                showAutoConnect(false)
            }
        } else if (requestCode == REQUEST_PROXY) {
            // A new region reconnects just like the fix button: load the config, keep isFixLaunch
            // so the stop is not shown, stop the old service and refresh the title.
            if (resultCode == RESULT_OK) {
                isUserLaunched = true
                viewModel.load()
                isFixLaunch = true
                stopVpn()
                updateTitle()
            } else {
                // Backing out of region choice shows the interstitial that openRegion preloaded,
                // if it is ready.
                if (adHelper2.interStatus == AdHelper.LOADED) {
                    adHelper2.canShowInterAfterLoading = true
                    adHelper2.showLoadedAd(requireActivity())
                }
            }
        }
    }


    /**
     * isDestroy is set after the view is released, so pending initNative retries stop.
     */
    override fun onDestroyView() {
        val tvv = requireView().findViewById<TextureVideoView>(R.id.tvvFooter)
        tvv?.stop()
        super.onDestroyView()
        isDestroy = true
    }

    /**
     * Fails fast when the host does not implement OnFragmentListener. All listener calls elsewhere
     * use ?. because onDetach clears it.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is OnFragmentListener) {
            listener = context
        } else {
            throw RuntimeException("$context must implement OnFragmentListener")
        }
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }


    /**
     * Measurements arrive off the main thread and are posted to it. Connected states show real
     * speeds; any other state shows zero. The null check skips updates once the view is gone.
     */
    private val mStreamSpeedListener: ITrafficSpeedListener = object : ITrafficSpeedListener {
        override fun onTrafficSpeedMeasured(upStream: Double, downStream: Double) {
            AppLovinSdkUtils.runOnUiThread {
                if (view?.findViewById<TextView>(R.id.tvUpload) != null) {
                    if (status == ProxyStatus.SUCCESS) {
                        requireView().findViewById<TextView>(R.id.tvUpload)?.text =
                            NetworkUtils.parseSpeed(upStream, inBits)
                        requireView().findViewById<TextView>(R.id.tvDown).text =
                            NetworkUtils.parseSpeed(downStream, inBits)
                    } else {

                        requireView().findViewById<TextView>(R.id.tvUpload)?.text =
                            NetworkUtils.parseSpeed(0.0, inBits)
                        requireView().findViewById<TextView>(R.id.tvDown).text =
                            NetworkUtils.parseSpeed(0.0, inBits)
                    }
                }
            }
        }
    }

    /**
     * The service reports through the "update" extra. "start" begins the interstitial flow of an
     * auto-connect, and "stop" resets the screen to idle or time-over.
     */
    private val messageReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(
            context: Context,
            intent: Intent
        ) {

            when {
                intent.getStringExtra("update") == "start" -> {

                    loadAd(true)
                }
                intent.getStringExtra("update") == "stop" -> {
                    // During a reconnect (isFixLaunch) the service's stop must not show the idle
                    // state. Status 3 clears the flag once the new profile arrives. A stop at 0 s
                    // left shows the time-over state.
                    if (!isFixLaunch) viewModel.statusLiveData.value = if (keyStorage.countSeconds == 0) ProxyStatus.TIME_OVER else ProxyStatus.NOT_INIT
                }
            }
        }
    }

    /**
     * An inner class, so each tick writes the fragment's millisUntilFinish and redraws the label
     * once per interval, 1000 ms as created in showTimer.
     */
    inner class Timer(totalTime: Long, interval: Long) :
        CountDownTimer(totalTime, interval) {
        override fun onTick(l: Long) {
            millisUntilFinish = l
            updateTime()
        }

        /**
         * Forces exactly 0 so updateTime takes the TIME_OVER branch instead of showing a last
         * partial second.
         */
        override fun onFinish() {
            millisUntilFinish = 0L
            updateTime()
        }
    }

    override fun getTitleForMetric(): String {
        return "Главный"
    }

    /**
     * The request codes tell the VPN consent result apart from the region choice result in
     * onActivityResult.
     */
    companion object {
        const val REQUEST_VPN = 1111
        const val REQUEST_PROXY = 2222

        const val KEY_SERVICE_RUNNING_AFTER_LAUNCH = "running_after_launch"
        /**
         * Stores whether the service already ran at launch. onCreate reads it and defaults to true
         * when missing.
         */
        fun newInstance(isServiceRunningAfterLaunch: Boolean): Fragment {
            val fragment = MainFragment()
            val bundle = Bundle()
            bundle.putBoolean(KEY_SERVICE_RUNNING_AFTER_LAUNCH, isServiceRunningAfterLaunch)
            fragment.arguments = bundle
            return fragment
        }
    }

}
