/*
 * Tests rules of the data repository, the app list adapter, the other-task picker and the CPU
 * finish screen on a Robolectric phone prepared through Phone. Repository calls return RxJava
 * Singles, so await polls the main looper until a value arrives. The cases cover which recently
 * used apps count, how launcher apps are filtered and ordered, and that the adapter stamps the
 * given state on items. They also cover that Type.getItems returns distinct other tasks, and that
 * cooling, with its killing of installed apps, happens only above 40 degrees.
 */
package com.callanix.optimizer

import android.app.Activity
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ActivityInfo
import android.content.pm.ApplicationInfo
import android.content.pm.ResolveInfo
import android.os.Looper
import com.callanix.optimizer.model.AppItem
import com.callanix.optimizer.model.Type
import com.callanix.optimizer.repository.DefaultDataRepository
import com.callanix.optimizer.repository.DefaultKeyStorage
import com.callanix.optimizer.screens.common.AppAdapter
import com.callanix.optimizer.screens.cpu.last.CPULastActivity
import io.reactivex.Single
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
class AppRulesTest {

    private val repository = DefaultDataRepository(Phone.app, DefaultKeyStorage(Phone.app))

    private fun <T> Single<T>.await(): T {
        val observer = test()
        // Up to 500 rounds of a 10 ms sleep and a looper idle while no value has arrived, so about
        // five seconds at most; values()[0] then fails if nothing came.
        repeat(500) { if (observer.valueCount() == 0) { Thread.sleep(10); shadowOf(Looper.getMainLooper()).idle() } }
        return observer.assertNoErrors().values()[0]
    }

    @Test
    fun lastAppsAreTheOtherAppsUsedInFifteenMinutesOncePerPackage() {
        // Judging by the 3 to 4 minute check, the numbers are minutes ago: mail at 20 falls
        // outside fifteen minutes, maps used twice yields one entry timed at the more recent 3,
        // the app's own package is dropped, and chat at 5 follows maps.
        Phone.install("mail", "maps", "chat")
        Phone.used("com.example.mail", 20)
        Phone.used("com.example.maps", 10); Phone.used("com.example.maps", 3)
        Phone.used("com.example.chat", 5)
        Phone.used(Phone.app.packageName, 1)
        val apps = repository.getLastApps().await()
        assertEquals(listOf("com.example.maps", "com.example.chat"), apps.map { it.packageName })
        assertTrue(System.currentTimeMillis() - apps[0].time in 3 * 60_000L..4 * 60_000L)
        assertTrue(apps.all { it.state == 1 })
    }

    @Test
    fun allAppsAreLauncherAppsByNameWithSystemAppsOnRequest() {
        val launcher = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        // Registers a match for the launcher intent with the given label and application flags,
        // plus a filter whose category defaults to LAUNCHER.
        fun add(pkg: String, label: String, flags: Int = 0, category: String = Intent.CATEGORY_LAUNCHER) =
            shadowOf(Phone.app.packageManager).addResolveInfoForIntent(launcher, ResolveInfo().apply {
                activityInfo = ActivityInfo().apply {
                    packageName = pkg; name = "$pkg.Main"
                    applicationInfo = ApplicationInfo().also { it.packageName = pkg; it.nonLocalizedLabel = label; it.flags = flags }
                }
                filter = IntentFilter(Intent.ACTION_MAIN).apply { addCategory(category) }
            })
        add("com.example.beta", "beta")
        add("com.example.zoom", "Zoom")
        add("com.example.alpha", "Alpha", ApplicationInfo.FLAG_SYSTEM)
        add("com.example.home", "Home", category = Intent.CATEGORY_HOME)
        add(Phone.app.packageName, "Self")
        // Without system apps, Alpha (FLAG_SYSTEM), the HOME-only entry and the app itself drop
        // out; names sort in plain string order, so Zoom precedes beta.
        assertEquals(listOf("Zoom", "beta"), repository.getAllApps(false).await().map { it.name })
        // With system apps, Alpha comes first and is the only one marked isSystem.
        val all = repository.getAllApps(true).await()
        assertEquals(listOf("Alpha", "Zoom", "beta"), all.map { it.name })
        assertEquals(listOf(true, false, false), all.map { it.isSystem })
    }

    @Test
    fun anAppListTakesTheGivenStateEachTimeItIsSet() {
        val adapter = AppAdapter(object : AppAdapter.OnItemClick {}, 0)
        fun items(vararg names: String) = names.map { AppItem(it, ApplicationInfo(), "com.example.$it", 0, 1) }
        // State 1 is set, then state 2; after idling, every item of the second list holds 2,
        // including maps, which is in both lists.
        adapter.changeDataSet(items("mail", "maps"), 1)
        val next = items("chat", "maps")
        adapter.changeDataSet(next, 2)
        repeat(50) { Thread.sleep(10); shadowOf(Looper.getMainLooper()).idle() }
        assertEquals(listOf(2, 2), next.map { it.state })
    }

    @Test
    fun otherTasksAreDistinctAndLeaveTheCurrentOneOut() {
        // For each current value from -1 to 3, twenty draws must each give three distinct items,
        // none with type equal to current; with -1 and a count of 2 the two items are still
        // distinct.
        for (current in -1..3) repeat(20) {
            val items = Type.getItems(current, 3)
            assertEquals(listOf(3, 3), listOf(items.size, items.toSet().size))
            assertTrue(items.none { it.type == current })
        }
        assertEquals(2, Type.getItems(-1, 2).toSet().size)
    }

    @Test
    @Config(shadows = [KillLog::class])
    fun cpuIsCooledOnlyAboveFortyDegrees() {
        Phone.install("game")
        // 41 must show the cooling text and kill the installed game; 40 must show the
        // no-refrigeration text and leave it alone. KillLog.killed is cleared before each round.
        for ((degrees, cooled) in listOf("41" to true, "40" to false)) {
            KillLog.killed.clear()
            val from = Robolectric.buildActivity(Activity::class.java).get()
            val last = AppHost.open(CPULastActivity.makeIntent(from, degrees))
            assertEquals(Phone.str(if (cooled) R.string.cooler_now else R.string.cooler_refrigeration_not),
                Phone.text(last, R.id.tvStatusDesc))
            assertEquals(cooled, "com.example.game" in KillLog.killed)
        }
    }
}
