/*
 * Hosts the main screen, with one tab per NavigationMenuItem, and swaps the fragment in
 * R.id.container to match the selected tab. onCreate injects dependencies and restores the
 * selected tab, with saved state taking precedence over the intent extra. It then builds the tabs,
 * reloads the app cache, starts GeneralService, initializes ads, schedules alarms, and forwards a
 * recent "type" request to BlankActivity. The activity also acts as the listener for its fragments
 * and dialogs. It steps between tabs, shows or hides ConnectingDialog, routes feature clicks (the
 * clean action first needs storage permission), and leaves through ByeDialog or ByeActivity. On
 * each resume it may show the rate dialog once.
 */
package com.callanix.optimizer.screens.main

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.widget.Toast
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import com.google.android.gms.ads.MobileAds
import com.google.android.material.tabs.TabLayout
import com.callanix.optimizer.MyApp
import com.callanix.optimizer.R
import com.callanix.optimizer.alarm_helper.AlarmHelper
import com.callanix.optimizer.model.BATTERY_PROTECTION
import com.callanix.optimizer.model.CLEAN
import com.callanix.optimizer.model.CLEAR_APP
import com.callanix.optimizer.model.CPU
import com.callanix.optimizer.model.NavigationMenuItem
import com.callanix.optimizer.model.SPEED_UP
import com.callanix.optimizer.repository.DataRepository
import com.callanix.optimizer.repository.KeyStorage
import com.callanix.optimizer.screens.blank.BlankActivity
import com.callanix.optimizer.screens.bye.ByeActivity
import com.callanix.optimizer.screens.bye.ByeDialog
import com.callanix.optimizer.screens.common.BaseActivity
import com.callanix.optimizer.screens.connecting.ConnectingDialog
import com.callanix.optimizer.screens.cpu.scan.CPUScanActivity
import com.callanix.optimizer.screens.empty.BlankFragment
import com.callanix.optimizer.screens.estimate.EstimateDialog
import com.callanix.optimizer.screens.memory.scan.MemoryScanActivity
import com.callanix.optimizer.screens.permission.PermissionBatteryProtectionActivity
import com.callanix.optimizer.screens.permission.PermissionSpeedUpActivity
import com.callanix.optimizer.screens.settings.SettingsFragment
import com.callanix.optimizer.service.GeneralService
import com.callanix.optimizer.utils.SystemUtils
import com.callanix.optimizer.utils.ad.AdHelper
import com.callanix.optimizer.utils.ad.InterCallback
import kotlinx.android.synthetic.main.activity_main.*
import javax.inject.Inject

class MainActivity : BaseActivity(), MainFragment.OnFragmentListener, ByeDialog.OnDialogListener,
        SettingsFragment.OnFragmentListener, ConnectingDialog.OnDialogListener,InterCallback{

    /**
     * When this is true during onResume, the activity leaves through ByeActivity. It is reset in
     * onCreate and again just before that launch.
     */
    private var isInterExitLaunched = false

    @Inject
    lateinit var keyStorage: KeyStorage
    @Inject
    lateinit var repository: DataRepository
    /**
     * Index into both navigationMenuItems and the tabs. MAIN and SETTINGS pick specific fragments,
     * and every other index gets a BlankFragment.
     */
    private var currentPosition: Int = 0
    private var adHelper = AdHelper()

    /**
     * The enum order sets the tab order, so an item's position in this array is also its tab
     * index.
     */
    private val navigationMenuItems = NavigationMenuItem.values()

    override fun getTitleForAnalytics(): String? {
        return null
    }

    /**
     * Passed to MainFragment.newInstance. It takes its value from the intent only on a fresh
     * start.
     */
    private var isServiceLaunchAfterSplash = true

    override fun onInterClosed() {
        super<InterCallback>.onInterClosed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        (applicationContext as MyApp).component.inject(this)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        isInterExitLaunched = false

        // Saved state wins, so after recreation the last selected tab comes back instead of the
        // intent's original position.
        if (savedInstanceState != null) {
            // Restore value of members from saved state
            currentPosition = savedInstanceState.getInt(KEY_POSITION, currentPosition)
        } else if (intent.hasExtra(KEY_POSITION)) {
            currentPosition = intent.getIntExtra(KEY_POSITION, currentPosition)
        }

        if (savedInstanceState != null) {
            // On recreation the flag is forced to true, whatever the launching intent said.
            isServiceLaunchAfterSplash = true
        } else {
            isServiceLaunchAfterSplash = intent.getBooleanExtra(KEY_LAUNCH_AFTER_SPLASH, true)
        }

        // Must run after currentPosition is restored, because initUI selects the tab at that
        // position.
        initUI()
        repository.reloadCacheApps()
        // From Android 8.0, startForegroundService is used. The service must then call
        // startForeground itself, within the platform's time limit.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(Intent(this, GeneralService::class.java))
        } else {
            startService(Intent(this, GeneralService::class.java))
        }
       // Further ad setup happens in initAds, which only runs in the callback once the SDK has
       // finished initializing.
       initMobileAds()
        startAlarm()

        // -1 marks "no type". Both the presence of the extra and its value are checked.
        if (intent.hasExtra(KEY_TYPE) && intent.getIntExtra(KEY_TYPE, -1) != -1) {
            val type = intent.getIntExtra(KEY_TYPE, 0)
            // A missing timestamp defaults to 0, which makes elapsed huge, so the request is
            // ignored. Example: a timestamp from 10 s ago gives elapsed 10000 ≥ 3000, so nothing
            // is launched. This keeps a recreated activity, which sees the same intent again, from
            // relaunching BlankActivity.
            val elapsed = System.currentTimeMillis() - intent.getLongExtra(KEY_TIMESTAMP, 0)
            if (elapsed < 3000) {
                // This local shadows Activity.intent, which is why the size below is read through
                // getIntent().
                val intent = BlankActivity.makeIntent(this, type)
                // This type also carries a size extra
                if (type == CLEAR_APP) {
                    intent.putExtra("size", getIntent().getLongExtra("size", 0))
                }
                startActivity(intent)
            }
        }


    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Read back with getInt in onCreate. The boxed Int is stored as an Integer, so that lookup
        // succeeds.
        outState.putSerializable(KEY_POSITION, currentPosition)
    }

    private fun initMobileAds() {
        MobileAds.initialize(this) {
            initAds()
        }
    }

    private fun startAlarm() {
        AlarmHelper.scheduleRepeatingElapsedNotification(applicationContext)
        AlarmHelper.enableBootReceiver(applicationContext)
    }

    private fun initUI() {
        // Tabs are appended in array order, so each tab index equals the matching
        // navigationMenuItems index.
        for (i in navigationMenuItems.indices) {
            addTab(i, navigationMenuItems[i])
        }
        // The listener is attached only after all tabs are added, so selections made while adding
        // tabs do not reach updateFragment.
        tabs.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                currentPosition = tab.position
                updateFragment()
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {

            }

            override fun onTabReselected(tab: TabLayout.Tab) {

            }
        })
        // For a non-zero position, select() fires onTabSelected and so calls updateFragment, and
        // the explicit call below runs it again. For position 0 the tab is already selected, so
        // the explicit call is the only one.
        val tab = tabs.getTabAt(currentPosition)
        tab?.select()
        updateFragment()
    }

    private fun addTab(position: Int, navigationMenuItem: NavigationMenuItem) {
        val inflater = getLayoutInflater()
        tabs.addTab(tabs.newTab())
        // The new tab was just appended at the end. Because tabs are added from an empty layout in
        // index order, it sits at position, which is what the non-null assertion relies on.
        val tab = tabs.getTabAt(position)!!

        val view = inflater.inflate(R.layout.item_navigation, null, false)
        tab.customView = view
        tab.icon = ContextCompat.getDrawable(this, navigationMenuItem.imageResId)
    }

    private fun updateFragment() {
        // Reuses a fragment already held by the manager under this item's tag, for example one
        // restored after recreation. Otherwise a new one is created below.
        var fragment = supportFragmentManager.findFragmentByTag(navigationMenuItems[currentPosition].tag)
        val tag = navigationMenuItems[currentPosition].tag
        if (fragment == null) {
            Log.d(TAG, "$tag not found, creating a new one.")
            when (currentPosition) {
                MAIN -> fragment = MainFragment.newInstance(isServiceLaunchAfterSplash)
                SETTINGS -> fragment = SettingsFragment()
                else -> fragment = BlankFragment()
            }
        } else {
            Log.d(TAG, "$tag found.")
        }
        // Every switch replaces the container and pushes a back stack entry under the item's tag.
        supportFragmentManager.beginTransaction().replace(R.id.container, fragment, tag)
                .addToBackStack(tag)
                .commit()
    }

    override fun onDestroy() {
        // Ad resources are released before the activity is torn down.
        adHelper.destroy()
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, but the dialog appears only once, because isNeedShowRate is
        // cleared before it is shown.
        showRateDialog()
        if (isInterExitLaunched) {
            // The flag is cleared first, so a later resume does not launch ByeActivity again.
            isInterExitLaunched = false
            launchByeActivity()
        }
    }

    private fun showRateDialog() {
        // Both conditions must hold. Example: with countFinish 1 nothing happens; with countFinish
        // 2 and the flag set, the dialog appears and the flag is cleared.
        if (keyStorage.countFinish > 1) {
            if (keyStorage.isNeedShowRate) {
                keyStorage.isNeedShowRate = false
                EstimateDialog().show(supportFragmentManager, EstimateDialog.TAG)
            }
        }
    }

    override fun onItemClick(type: Int) {
        when (type) {
            SPEED_UP -> startActivity(Intent(this, PermissionSpeedUpActivity::class.java))
            CLEAN -> launchCheckPermission()
            BATTERY_PROTECTION -> startActivity(Intent(this, PermissionBatteryProtectionActivity::class.java))
            CPU -> startActivity(Intent(this, CPUScanActivity::class.java))
            else -> Toast.makeText(this, R.string.coming_soon, Toast.LENGTH_LONG).show()
        }
    }

    private fun initAds() {
    }

    override fun onInterClicked() {
        super<InterCallback>.onInterClicked()
    }

    override fun onInterShowed() {
        super<InterCallback>.onInterShowed()
    }

    override fun onInterFailed() {
        super<InterCallback>.onInterFailed()
    }

    override fun onInterLoaded() {
        super<InterCallback>.onInterLoaded()
    }

    override fun onNextFragment() {
        // Selecting the next tab fires the listener's updateFragment, and the explicit call below
        // runs it again.
        currentPosition++
        val tab = tabs.getTabAt(currentPosition)
        tab?.select()
        updateFragment()
    }

    override fun showLoading(isNeedLaunchImmediately: Boolean) {
        // The tag lookup keeps a second loading dialog from being stacked on top of one that is
        // already shown.
        if (supportFragmentManager.findFragmentByTag(ConnectingDialog.TAG) == null) {
            ConnectingDialog.newInstance(isNeedLaunchImmediately).show(supportFragmentManager, ConnectingDialog.TAG)
        }
    }

    override fun hideLoading() {
        val dialog = supportFragmentManager.findFragmentByTag(ConnectingDialog.TAG) as DialogFragment?
        dialog?.dismiss()
    }

    override fun launchLoadingDialog() {
        // Does nothing if the loading dialog is not currently attached.
        val dialog = supportFragmentManager.findFragmentByTag(ConnectingDialog.TAG) as ConnectingDialog?
        dialog?.launch()
    }


    override fun onTimeEnded() {
        // Forwards to the MainFragment registered under the MAIN item's tag, if one exists.
        val mainFragment = supportFragmentManager.findFragmentByTag(navigationMenuItems[MAIN].tag) as MainFragment?
        mainFragment?.onTimeEnded()
    }

    override fun onPreviousFragment() {
        currentPosition--
        val tab = tabs.getTabAt(currentPosition)
        tab?.select()
        updateFragment()
    }

    private fun launchCheckPermission() {
        // Runtime permission checks apply only from API 23. Below that, the manifest grant is
        // enough and the scan starts at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!SystemUtils.hasPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                checkPermissions(RC_WRITE_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
            } else {
                launchCleanActivity()
            }
        } else {
            launchCleanActivity()
        }
    }

    /**
     * Takes permissions as varargs and spreads them into both the check and the request. The
     * outcome arrives in onRequestPermissionsResult with callbackId as the request code.
     */
    private fun checkPermissions(callbackId: Int, vararg permissionsId: String) {
        val hasPermission = SystemUtils.hasPermission(this, *permissionsId)
        if (!hasPermission) {
            try {
                ActivityCompat.requestPermissions(this, permissionsId, callbackId)
            } catch (ignored: Exception) {
            }

        } else {
            launchCleanActivity()
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        if (requestCode == RC_WRITE_STORAGE) {
            // Only the first result is checked, which matches the single permission requested. If
            // it is denied, nothing happens.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                launchCleanActivity()
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    private fun launchCleanActivity() {
        startActivity(Intent(this, MemoryScanActivity::class.java))
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Passes results on to the fragment of the currently selected tab, if it is attached.
        val fragment = supportFragmentManager.findFragmentByTag(navigationMenuItems[currentPosition].tag)
        fragment?.onActivityResult(requestCode, resultCode, data)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)

        // Same handling as in onCreate, but for an intent delivered to the running activity.
        // getIntent() is not replaced here, so a later recreation still reads the original intent.
        if (intent != null && intent.hasExtra(KEY_TYPE) && intent.getIntExtra(KEY_TYPE, -1) != -1) {
            val type = intent.getIntExtra(KEY_TYPE, 0)
            val elapsed = System.currentTimeMillis() - intent.getLongExtra(KEY_TIMESTAMP, 0)
            if (elapsed < 3000) {
                val blankIntent = BlankActivity.makeIntent(this, type)
                // This type also carries a size extra
                if (type == CLEAR_APP) {
                    // The size comes from the newly delivered intent.
                    blankIntent.putExtra("size", intent.getLongExtra("size", 0))
                }
                startActivity(blankIntent)
            }
        }
    }

    override fun onExitClick() {
        launchByeActivity()
    }


    private fun launchByeActivity() {
        startActivity(Intent(this, ByeActivity::class.java))
        // finish() takes the main screen off the stack once ByeActivity is started.
        finish()
    }


    override fun onBackPressed() {
        // Back never pops the fragment back stack or closes the activity directly. It always shows
        // ByeDialog instead.
        ByeDialog().show(supportFragmentManager, ByeDialog.TAG)
    }


    companion object {

        val TAG: String = MainActivity::class.java.simpleName

        /**
         * Keys shared by makeIntent, onCreate and onSaveInstanceState.
         */
        const val KEY_POSITION = "position"
        const val KEY_LAUNCH_AFTER_SPLASH = "launch_after_splash"

        /**
         * Tab indices into navigationMenuItems, so they must match the enum order.
         */
        const val MAIN = 0
        const val SETTINGS = 1

        /**
         * The request code that onRequestPermissionsResult matches to start the clean scan.
         */
        const val RC_WRITE_STORAGE = 1

        const val KEY_TYPE = "type"
        const val KEY_TIMESTAMP = "timestamp"

        /**
         * The caller supplies the timestamp, which must be a current System.currentTimeMillis()
         * value. Example: a timestamp 5 s old means onCreate and onNewIntent ignore type.
         */
        fun makeIntent(activity: Activity, type: Int, timestamp: Long, isServiceLaunchAfterSplash: Boolean): Intent {
            return Intent(activity, MainActivity::class.java)
                    .putExtra(KEY_TYPE, type)
                    .putExtra(KEY_TIMESTAMP, timestamp)
                    .putExtra(KEY_LAUNCH_AFTER_SPLASH, isServiceLaunchAfterSplash)
        }
    }
}
