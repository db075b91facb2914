/*
 * Checks the home screen's four health rows and the rules behind them. RxJava's io scheduler is
 * swapped for trampoline, so repository work runs on the calling thread, and results reach the
 * main looper once Robolectric time passes. One case walks home's clicks and a storage scan with
 * nothing to clean. The others read the repository's Health directly, check the two-hour windows
 * kept in key storage, and check byte counts in SI and binary units.
 */
package com.callanix.optimizer

import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.app.Activity
import android.content.pm.PackageManager
import android.os.Environment
import android.view.View
import android.widget.TextView
import com.callanix.optimizer.model.Health
import com.callanix.optimizer.repository.DefaultDataRepository
import com.callanix.optimizer.repository.DefaultKeyStorage
import com.callanix.optimizer.screens.blank.BlankActivity
import com.callanix.optimizer.screens.cpu.scan.CPUScanActivity
import com.callanix.optimizer.screens.main.MainActivity
import com.callanix.optimizer.screens.memory.last.MemoryLastActivity
import com.callanix.optimizer.screens.memory.scan.MemoryScanActivity
import com.callanix.optimizer.screens.permission.PermissionBatteryProtectionActivity
import com.callanix.optimizer.screens.permission.PermissionSpeedUpActivity
import com.callanix.optimizer.utils.MemoryUtils.humanReadableByteCount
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
import java.io.File

/** Home's health rows and the rules behind them. */
@RunWith(RobolectricTestRunner::class)
class HealthTest {
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * One hour in milliseconds, used to place stored times on either side of the two-hour window.
     */
    private val hour = 3_600_000L

    /**
     * Every test installs the trampoline handler and reset clears all RxJava hooks afterwards, so
     * no handler carries over to the next test.
     */
    @Before fun syncIo() = RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
    @After fun reset() = RxJavaPlugins.reset()

    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun Activity.started() = shadowOf(this).nextStartedActivity?.component?.className

    @Test
    fun homeRowsOpenTheirFlowsAndAFinishedFlowReadsOk() {
        val main = AppHost.home() as MainActivity
        // On a fresh start every row needs work, so health shows only the base 20% and all four
        // buttons read Fix.
        assertEquals("20%", main.text(R.id.tvDeviceHealth))
        assertEquals(app.getString(R.string.main_give_permission), main.text(R.id.tvMemoryStatus))
        for (id in listOf(R.id.btnBoost, R.id.btnMemory, R.id.btnCpu, R.id.btnBattery)) assertEquals("Fix", main.text(id))

        // Boost, battery and CPU open their flows directly; for battery the button is clicked
        // rather than a row.
        mapOf(R.id.llBoost to PermissionSpeedUpActivity::class, R.id.btnBattery to PermissionBatteryProtectionActivity::class,
            R.id.llCPU to CPUScanActivity::class).forEach { (id, screen) ->
            main.findViewById<View>(id).performClick()
            assertEquals(screen.java.name, main.started())
        }
        // storage without the permission: the system is asked; once granted the scan opens
        main.findViewById<View>(R.id.llClean).performClick()
        val ask = shadowOf(main).lastRequestedPermission
        assertEquals(listOf(WRITE_EXTERNAL_STORAGE), ask.requestedPermissions.toList())
        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE)
        main.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        assertEquals(MemoryScanActivity::class.java.name, main.started())

        // nothing to clean: the scan ends on the finish screen, and home then reads the row ok
        val scan = AppHost.open(android.content.Intent(app, MemoryScanActivity::class.java))
        // Six seconds of looper time let the scan finish; with no trash found it opens
        // MemoryLastActivity.
        AppHost.pass(6)
        assertTrue(AppHost.next(scan) is MemoryLastActivity)
        // After a pause-to-resume cycle home shows storage as done: 40%, the cleaned text, OK and
        // a hidden arrow.
        AppHost.comeBack(main)
        AppHost.pass(1)
        assertEquals("40%", main.text(R.id.tvDeviceHealth))
        assertEquals(app.getString(R.string.main_cleaned), main.text(R.id.tvMemoryStatus))
        assertEquals("OK", main.text(R.id.btnMemory))
        assertEquals(View.INVISIBLE, main.findViewById<View>(R.id.ivMemoryArrow).visibility)

        // a storage shortcut (notification, finish-screen tile) goes through the scan as well
        val blank = AppHost.open(BlankActivity.makeIntent(main, 1))
        assertEquals(MemoryScanActivity::class.java.name, blank.started())
    }

    private fun health(): Health {
        var h: Health? = null // the repository's own answer, delivered on the main looper
        // The subscriber has no error handler; h stays null until the looper runs, and h!! fails
        // if no value arrived.
        DefaultDataRepository(app, DefaultKeyStorage(app)).getHealth().subscribe { it -> h = it }
        AppHost.pass(0)
        return h!!
    }

    @Test
    fun healthScoresTwentyPerRowThatNeedsNothing() {
        val keys = DefaultKeyStorage(app)
        // An empty file in external storage; once the permission is granted, growing it to 700
        // bytes becomes the reported trashSize.
        val log = File(Environment.getExternalStorageDirectory(), "x.log").apply { writeBytes(ByteArray(0)) }
        var h = health() // without the permission storage needs a clean even with nothing found
        assertTrue(h.health == 20 && h.isNeedClean && h.isNeedBoost && h.isNeedBattery && h.isNeedCool)
        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE)
        h = health()
        assertTrue(h.health == 40 && !h.isNeedClean)
        // Worked through: granted with an empty file gives 20 + 20 = 40; 700 bytes of trash sets
        // isNeedClean again and drops the score to 20.
        log.writeBytes(ByteArray(700))
        h = health()
        assertTrue(h.health == 20 && h.isNeedClean && h.trashSize == 700L)

        // a clean within two hours skips the scan; each row done adds 20
        val now = System.currentTimeMillis()
        keys.timeLastClean = now
        keys.timeLastRamClean = now
        // The base 20 plus the clean and boost rows gives 60, and with the scan skipped trashSize
        // reads 0 despite the 700-byte file.
        h = health()
        assertTrue(h.health == 60 && !h.isNeedClean && !h.isNeedBoost && h.trashSize == 0L)
        keys.timeLastBatteryExtend = now
        keys.timeLastCooling = now
        // All four rows done: 20 + 4 × 20 = 100.
        assertEquals(100, health().health)
    }

    @Test
    fun keyStorageAsksAgainAfterTwoHours() {
        val keys = DefaultKeyStorage(app)
        val now = System.currentTimeMillis()
        // With no times set, every check asks.
        assertTrue(keys.isNeedClean() && keys.isNeedScanRam() && keys.isNeedBatteryExtend() && keys.isNeedCool())
        // One minute either side of two hours: clean 1h59m ago needs nothing, RAM 2h01m ago needs
        // a scan, a time three hours ahead counts as due, and cooling an hour ago needs nothing.
        keys.timeLastClean = now - 2 * hour + 60_000
        keys.timeLastRamClean = now - 2 * hour - 60_000
        keys.timeLastBatteryExtend = now + 3 * hour // a clock set back counts as time passed
        keys.timeLastCooling = now - hour
        assertEquals(listOf(false, true, true, false),
            listOf(keys.isNeedClean(), keys.isNeedScanRam(), keys.isNeedBatteryExtend(), keys.isNeedCool()))
    }

    @Test
    fun byteCountsSplitIntoNumberAndUnit() {
        // With true, units step by 1000 and show one decimal above bytes, so 2,147,483,648 reads
        // 2.1 GB; with false, they step by 1024 with KiB and MiB, so 1023 stays in bytes.
        mapOf(0L to "0 B", 999L to "999 B", 1000L to "1.0 kB", 1_500_000L to "1.5 MB", 2_147_483_648L to "2.1 GB")
            .forEach { (n, s) -> assertEquals(s, humanReadableByteCount(n, true)) }
        mapOf(1023L to "1023 B", 1024L to "1.0 KiB", 1L shl 20 to "1.0 MiB")
            .forEach { (n, s) -> assertEquals(s, humanReadableByteCount(n, false)) }
    }
}
