/*
 * Robolectric tests of the speed-up, battery-protection and CPU-cooler flows, each driven from the
 * home screen to its finish screen and back. KillLog shadows ActivityManager for this class and
 * logs each package given to killBackgroundProcesses in one shared list, which setUp() empties so
 * a test can assert exactly which apps were closed and in what order. Phone sets up the device:
 * installed apps labelled by a short name, usage events dated minutes back, and the usage-stats
 * app-op, which setUp() resets to MODE_DEFAULT so a flow needing usage access must pass through
 * prompt() and allow(). RxJava io work runs on the calling thread until reset().
 */
package com.callanix.optimizer

import android.app.Activity
import android.app.ActivityManager
import android.app.AppOpsManager
import android.app.usage.UsageEvents
import android.app.usage.UsageStatsManager
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.os.Environment
import android.os.Process
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.callanix.optimizer.model.BATTERY_PROTECTION
import com.callanix.optimizer.screens.battery_protection.last.BatteryProtectionLastActivity
import com.callanix.optimizer.screens.battery_protection.list.BatteryProtectionListActivity
import com.callanix.optimizer.screens.common.AppAdapter
import com.callanix.optimizer.screens.cpu.last.CPULastActivity
import com.callanix.optimizer.screens.estimate.EstimateDialog
import com.callanix.optimizer.screens.main.MainActivity
import com.callanix.optimizer.screens.permission.PermissionBatteryProtectionActivity
import com.callanix.optimizer.screens.speed_up.apps.SpeedUpAppsActivity
import com.callanix.optimizer.screens.speed_up.close.SpeedUpCloseActivity
import com.callanix.optimizer.screens.speed_up.last.SpeedUpLastActivity
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import org.junit.After
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowActivityManager
import org.robolectric.shadows.ShadowStatFs

/** The system's ActivityManager, remembering every package whose background processes were killed. */
@Implements(ActivityManager::class)
class KillLog : ShadowActivityManager() {
    /**
     * Replaces the real method for this class's tests and records the package instead of stopping
     * anything, so kills are read back from the list.
     */
    @Implementation
    override fun killBackgroundProcesses(packageName: String) { killed += packageName }

    /**
     * Kept in the companion and so shared across instances and tests, hence the clear() in
     * setUp().
     */
    companion object { val killed = mutableListOf<String>() }
}

/** The phone's side of these flows: other apps installed, their usage events, usage access. */
object Phone {
    val app get() = RuntimeEnvironment.getApplication()

    fun install(vararg names: String) = names.forEach { name ->
        shadowOf(app.packageManager).installPackage(PackageInfo().apply {
            // The package is com.example.<name> but the label is the bare name, so lists show
            // "Mail" while KillLog holds "com.example.Mail".
            packageName = "com.example.$name"
            applicationInfo = ApplicationInfo().also { it.packageName = packageName; it.nonLocalizedLabel = name }
        })
    }

    /**
     * Dates a resume event minutesAgo back: 3 gives a timestamp 180000 ms before now.
     */
    fun used(pkg: String, minutesAgo: Long) = shadowOf(app.getSystemService(UsageStatsManager::class.java))
        .addEvent(pkg, System.currentTimeMillis() - minutesAgo * 60_000, UsageEvents.Event.ACTIVITY_RESUMED)

    /** A new user's phone has usage access at MODE_DEFAULT until the user allows it. */
    fun usageAccess(mode: Int) = shadowOf(app.getSystemService(AppOpsManager::class.java))
        .setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.packageName, mode)

    /** Taps [row] on home and sees the usage-access prompt. */
    fun prompt(main: Activity, row: Int): Activity {
        main.findViewById<View>(row).performClick()
        // The started activity must show its llRoot for the tap to count as reaching the prompt.
        return AppHost.next(main)!!.also { assertEquals(View.VISIBLE, it.findViewById<View>(R.id.llRoot).visibility) }
    }

    /** Allows usage access in the system settings and comes back to the [prompt]. */
    fun allow(prompt: Activity): Activity {
        // Access is set before coming back, so the prompt sees it on its return.
        usageAccess(AppOpsManager.MODE_ALLOWED)
        AppHost.comeBack(prompt)
        // With access granted the prompt finishes itself, and the activity it started is returned.
        assertTrue(prompt.isFinishing)
        return AppHost.next(prompt)!!
    }

    fun text(a: Activity, id: Int) = a.findViewById<TextView>(id).text.toString()
    fun str(id: Int) = app.getString(id)
    /**
     * Tags of every child under llTypes, gathered into a set so their order is ignored.
     */
    fun tasks(a: Activity) = a.findViewById<ViewGroup>(R.id.llTypes).let { r -> List(r.childCount) { r.getChildAt(it).tag }.toSet() }
}

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [KillLog::class])
class TaskFlowsTest {

    @Before fun setUp() {
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
        KillLog.killed.clear()
        // Each test starts without usage access.
        Phone.usageAccess(AppOpsManager.MODE_DEFAULT)
    }

    @After fun reset() = RxJavaPlugins.reset()

    @Test
    fun speedUpClosesTheChosenRecentApps() {
        Phone.install("Mail", "Maps", "Chat")
        Phone.used("com.example.Mail", 3); Phone.used("com.example.Maps", 2); Phone.used("com.example.Chat", 1)
        // This app is used as recently as Chat, yet the list below shows only the three others.
        Phone.used(Phone.app.packageName, 1)
        // registerStats takes total, free and available blocks: 100 blocks, 25 of them free and
        // available.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100, 25, 25)
        val main = AppHost.home()
        val prompt = Phone.prompt(main, R.id.llBoost)
        prompt.findViewById<View>(R.id.tvGrantPermission).performClick()
        // The grant button opens the system usage-access settings.
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, shadowOf(prompt).nextStartedActivity.action)
        AppHost.comeBack(prompt)
        // Coming back without access leaves the prompt open.
        assertFalse(prompt.isFinishing)
        val scan = Phone.allow(prompt)
        AppHost.pass(7)
        assertEquals("100", Phone.text(scan, R.id.tvSize))
        val apps = AppHost.next(scan) as SpeedUpAppsActivity
        AppHost.pass(1)
        assertEquals("3 apps running in the background", Phone.text(apps, R.id.tvCountApps))
        assertEquals("75.00", Phone.text(apps, R.id.tvSize))
        val rv = apps.findViewById<RecyclerView>(R.id.rv)
        val adapter = rv.adapter as AppAdapter
        // Ordered by last use, newest first: Chat 1 minute ago, Maps 2, Mail 3.
        assertEquals(listOf("Chat", "Maps", "Mail"), adapter.apps.map { it.name })
        val states = { adapter.apps.map { it.state } }
        // Every app starts in state 1, which counts as selected: unticking one row leaves 2
        // selected.
        assertEquals(listOf(1, 1, 1), states())
        val box = apps.findViewById<View>(R.id.ivCheckbox)
        fun row(i: Int) = rv.findViewHolderForAdapterPosition(i)!!.itemView.findViewById<View>(R.id.ivStatus)
        row(0).performClick()
        assertEquals(2, adapter.selectedCount)
        // The header box on a partial selection selects all again, back to state 1.
        box.performClick(); AppHost.pass(1)
        assertEquals(listOf(1, 1, 1), states())
        // On a full selection it sets every app to state 2, and with none chosen the block button
        // is disabled.
        box.performClick(); AppHost.pass(1)
        assertEquals(listOf(2, 2, 2), states())
        assertFalse(apps.findViewById<View>(R.id.btnBlock).isEnabled)
        // Selects all once more, then unticks Maps, leaving Chat and Mail.
        box.performClick(); AppHost.pass(1)
        row(1).performClick()
        apps.findViewById<View>(R.id.btnBlock).performClick()
        val close = AppHost.next(apps) as SpeedUpCloseActivity
        assertEquals("/2", Phone.text(close, R.id.tvAll))
        AppHost.pass(1)
        assertEquals("2", Phone.text(close, R.id.tvCurrent))
        // Kills follow the list order, and Maps, left out, is never killed.
        assertEquals(listOf("com.example.Chat", "com.example.Mail"), KillLog.killed)
        AppHost.pass(3)
        val last = AppHost.next(close) as SpeedUpLastActivity
        assertEquals("2 apps stopped, memory released", Phone.text(last, R.id.tvStatusTitle))
        assertEquals(setOf(1, 2, 3), Phone.tasks(last))

        main.findViewById<View>(R.id.llBoost).performClick()
        // A second boost passes three activities and lands on the finish screen, which now reads
        // as already optimized.
        val again = AppHost.next(AppHost.next(AppHost.next(main)!!)!!) as SpeedUpLastActivity
        assertEquals(Phone.str(R.string.speed_up_optimized), Phone.text(again, R.id.tvStatusTitle))
        // Two finished tasks: back on home the rate dialog shows and the boost row reads boosted.
        AppHost.comeBack(main); AppHost.pass(1)
        // The rate dialog is looked up by its tag in the fragment manager.
        assertTrue((main as MainActivity).supportFragmentManager.findFragmentByTag(EstimateDialog.TAG) is EstimateDialog)
        assertEquals(Phone.str(R.string.main_boosted), Phone.text(main, R.id.tvBoostStatus))
    }

    @Test
    fun batteryProtectionPutsTheChosenAppsToSleep() {
        Phone.install("Game", "News")
        Phone.used("com.example.Game", 4); Phone.used("com.example.News", 2)
        val main = AppHost.home()
        assertEquals(Phone.str(R.string.main_can_optimized), Phone.text(main, R.id.tvBatteryStatus))
        // Battery protection goes through the same usage-access prompt.
        val scan = Phone.allow(Phone.prompt(main, R.id.llBattery))
        AppHost.pass(10)
        val list = AppHost.next(scan) as BatteryProtectionListActivity
        AppHost.pass(1)
        assertEquals("2 apps running in the background", Phone.text(list, R.id.tvCountApps))
        val rv = list.findViewById<RecyclerView>(R.id.rv)
        // The app list is a three-column grid.
        assertEquals(3, (rv.layoutManager as GridLayoutManager).spanCount)
        rv.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        list.findViewById<View>(R.id.btnSave).performClick()
        val close = AppHost.next(list) as SpeedUpCloseActivity
        assertEquals(Phone.str(R.string.battery_title), Phone.text(close, R.id.tvTitle))
        AppHost.pass(4)
        assertEquals(listOf("com.example.News"), KillLog.killed)
        val last = AppHost.next(close) as BatteryProtectionLastActivity
        assertEquals("1 apps were put to sleep", Phone.text(last, R.id.tvStatusDesc))
        // This finish screen offers tasks 0, 1 and 3, where the speed-up one offered 1, 2 and 3.
        assertEquals(setOf(0, 1, 3), Phone.tasks(last))
        // A second run within two hours goes straight to the finish screen.
        main.findViewById<View>(R.id.llBattery).performClick()
        assertTrue(AppHost.next(AppHost.next(AppHost.next(main)!!)!!) is BatteryProtectionLastActivity)
        AppHost.comeBack(main); AppHost.pass(1)
        assertEquals(Phone.str(R.string.main_optimized), Phone.text(main, R.id.tvBatteryStatus))
    }

    @Test
    fun cpuCoolerShowsTheTemperatureOnItsFinishScreen() {
        Phone.install("Game")
        val main = AppHost.home()
        assertEquals(Phone.str(R.string.main_can_cooled), Phone.text(main, R.id.tvCpuStatus))
        main.findViewById<View>(R.id.llCPU).performClick()
        val scan = AppHost.next(main)!!
        // The cooler scan opens straight from home, with no usage-access prompt, and first shows
        // the checking status.
        assertEquals(Phone.str(R.string.cooler_checking), Phone.text(scan, R.id.tvStatus))
        AppHost.pass(10)
        val last = AppHost.next(scan) as CPULastActivity
        // Reads the degrees from a title such as "Temperature 45°c"; matchEntire fails the test on
        // any other form.
        val degrees = Regex("Temperature (\\d+)°c").matchEntire(Phone.text(last, R.id.tvStatusTitle))!!.groupValues[1]
        // Above 40 degrees the screen says it is cooling now and Game is among the killed; at 40
        // or below neither happens.
        val hot = degrees.toInt() > 40
        assertEquals(Phone.str(if (hot) R.string.cooler_now else R.string.cooler_refrigeration_not), Phone.text(last, R.id.tvStatusDesc))
        assertEquals(hot, "com.example.Game" in KillLog.killed)
        // The finish screen: the interstitial closes, the result moves up and the native ads show.
        assertEquals(setOf(0, 1, 2), Phone.tasks(last))
        AppHost.pass(3)
        // Three passes later rlOther shows and both ad containers have children.
        assertEquals(View.VISIBLE, last.findViewById<View>(R.id.rlOther).visibility)
        assertTrue(last.findViewById<ViewGroup>(R.id.rlAd).childCount > 0)
        assertTrue(last.findViewById<ViewGroup>(R.id.rlAd2).childCount > 0)
        // Back does not finish this screen; only ivClose below does.
        last.onBackPressed()
        assertFalse(last.isFinishing)
        last.findViewById<View>(R.id.btnClose).performClick()
        // btnClose reveals slFinish rather than leaving the screen.
        assertEquals(View.VISIBLE, last.findViewById<View>(R.id.slFinish).visibility)
        last.findViewById<View>(R.id.llTypes).findViewWithTag<View>(BATTERY_PROTECTION).performClick()
        // Two hops from the battery task row reach its permission screen.
        assertTrue(AppHost.next(AppHost.next(last)!!) is PermissionBatteryProtectionActivity)
        last.findViewById<View>(R.id.ivClose).performClick()
        assertTrue(last.isFinishing)
        AppHost.comeBack(main); AppHost.pass(1)
        assertEquals(Phone.str(R.string.main_cooled), Phone.text(main, R.id.tvCpuStatus))
    }
}
