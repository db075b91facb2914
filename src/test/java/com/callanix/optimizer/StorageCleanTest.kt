/*
 * Robolectric tests of the storage clean flow and of the repository's search, each on files the
 * test writes itself: other apps' cache folders beside this app's own, copies of this app's
 * package as .apk files, and .log files under external storage. host() sends RxJava io work to the
 * trampoline scheduler, pauses Choreographer frames so they come only as the main looper's clock
 * moves, and grants storage write permission; reset() drops the scheduler hook after each test.
 * The ExpandableListView helpers find rows by their shown name among laid-out children, so a group
 * must be opened before its child rows can be found.
 */
package com.callanix.optimizer

import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.app.Activity
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.os.Environment
import android.os.Looper
import android.view.View
import android.widget.*
import com.callanix.optimizer.model.Progress
import com.callanix.optimizer.model.SearchResult
import com.callanix.optimizer.repository.DefaultDataRepository
import com.callanix.optimizer.repository.DefaultKeyStorage
import com.callanix.optimizer.screens.memory.clean.MemoryCleanActivity
import com.callanix.optimizer.screens.memory.files.MemoryFilesActivity
import com.callanix.optimizer.screens.memory.last.MemoryLastActivity
import com.callanix.optimizer.screens.memory.scan.MemoryScanActivity
import com.callanix.optimizer.screens.memory.scan.ProgressUpdateListener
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
import org.robolectric.shadows.ShadowChoreographer
import java.io.File
import java.time.Duration

/** The storage clean flow and its rules, on the test's own files under external storage. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h1400dp")
class StorageCleanTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private val ext get() = Environment.getExternalStorageDirectory()

    @Before fun host() {
        // Trampoline runs each io task on the subscribing thread, so no background thread is left
        // running when the test reads results.
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
        ShadowChoreographer.setPaused(true) // frames come with the clock, as on a display
        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE)
    }
    @After fun reset() = RxJavaPlugins.reset()

    /**
     * Creates missing parent folders and writes size zero bytes, so the length is exactly size;
     * file(ext, "logs/b.log", 100) makes a 100-byte file in a new logs folder.
     */
    private fun file(dir: File, path: String, size: Int) =
        File(dir, path).apply { parentFile!!.mkdirs(); writeBytes(ByteArray(size)) }

    /** Another app's cache folder where Android keeps it: beside this app's own (Android/data/<pkg>/cache). */
    private fun cache(pkg: String, vararg sizes: Int): File {
        shadowOf(app.packageManager).installPackage(PackageInfo().apply {
            packageName = pkg; applicationInfo = ApplicationInfo().apply { packageName = pkg; nonLocalizedLabel = pkg }
        })
        // externalCacheDir is Android/data/<own pkg>/cache, so two parents up is Android/data and
        // the folder lands at Android/data/<pkg>/cache.
        val dir = File(app.externalCacheDir!!.parentFile!!.parentFile, "$pkg/cache").apply { mkdirs() }
        // Each size gets its own subfolder: sizes 3000 and 1000 give d0/f0 of 3000 B and d1/f1 of
        // 1000 B, so a 4000 B total needs a recursive walk.
        sizes.forEachIndexed { i, s -> file(dir, "d$i/f$i", s) }
        return dir
    }

    /** The app's own installed package, lying on the phone as a downloaded .apk. */
    private fun apk(path: String) = File(app.packageCodePath).copyTo(File(ext, path))

    /** Time passing frame by frame, so animations show their way. */
    private fun frames(ms: Long) = repeat((ms / 20).toInt()) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)) }
    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()
    /**
     * first throws NoSuchElementException when no laid-out row has that name, so calling row alone
     * checks that the row is shown.
     */
    private fun ExpandableListView.row(name: String) =
        (0 until childCount).map { getChildAt(it) }.first { it.findViewById<TextView>(R.id.tvName).text == name }
    /**
     * The status icon, not the row itself, is what checks or unchecks an item or a group.
     */
    private fun ExpandableListView.tick(name: String) = row(name).findViewById<View>(R.id.ivStatus).performClick().also { AppHost.pass(1) }
    private fun ExpandableListView.icon(name: String) =
        shadowOf(row(name).findViewById<ImageView>(R.id.ivStatus).drawable).createdFromResId
    private fun ExpandableListView.open(vararg groups: Int) = groups.forEach { row(app.getString(it)).performClick(); AppHost.pass(1) }

    @Test
    fun scanListCleanAndHomeReadsCleaned() {
        // Caches and logs hold alpha 3000 + 1000, beta 1500 and logs 400 + 100, 6000 B in all; the
        // apk adds the package's own length.
        val alpha = cache("com.example.alpha", 3000, 1000)
        val beta = cache("com.example.beta", 1500)
        val download = apk("Download/backup.apk")
        val logs = listOf(file(ext, "a.log", 400), file(ext, "logs/b.log", 100))
        val main = AppHost.home()
        main.findViewById<View>(R.id.btnMemory).performClick()
        val scan = AppHost.next(main) as MemoryScanActivity
        frames(1000)
        val found = com.callanix.optimizer.utils.MemoryUtils.humanReadableByteCount(6000 + download.length(), true)
        assertEquals(found, scan.text(R.id.tvSize) + " " + scan.text(R.id.tvMeasure))
        // One second into the scan each of the three bars is partway, above 0 and below 100.
        assertTrue(listOf(R.id.pb, R.id.pb2, R.id.pb3).all { scan.findViewById<ProgressBar>(it).progress in 1..99 })
        AppHost.pass(5)
        val files = AppHost.next(scan) as MemoryFilesActivity
        AppHost.pass(1)
        val elv = files.findViewById<ExpandableListView>(R.id.elv)
        elv.open(R.string.clean_cached, R.string.clean_apk, R.string.clean_free_memory)
        // alpha's two files, 3000 + 1000 B, show as a single 4.0 kB row.
        assertEquals("4.0 kB", elv.row("com.example.alpha").findViewById<TextView>(R.id.tvSize).text)
        // Both logs fall under one temp row: 400 + 100 = 500 B.
        assertEquals("500 B", elv.row(app.getString(R.string.clean_temp)).findViewById<TextView>(R.id.tvSize).text)
        elv.row("backup.apk")

        elv.tick("com.example.beta") // keep beta's cache and the apk
        elv.tick(app.getString(R.string.clean_apk))
        // This figure shows that everything started selected: 6000 + apk, minus beta's 1500 and
        // the apk, leaves alpha's 4000 + the logs' 500 = 4500 B.
        assertEquals(app.getString(R.string.clean_selected, "4.5 kB"), files.text(R.id.tvSelectedSize))
        files.findViewById<View>(R.id.btnClean).performClick()
        val clean = AppHost.next(files) as MemoryCleanActivity
        val deadline = System.currentTimeMillis() + 5000
        // Polls every 20 ms for up to 5 seconds, so the check does not depend on deletion having
        // finished when the click returns.
        while ((alpha.exists() || logs.any { it.exists() }) && System.currentTimeMillis() < deadline) Thread.sleep(20)
        assertFalse(alpha.exists() || logs.any { it.exists() })
        // Unticked items stay: beta's file keeps all 1500 B and the apk still exists.
        assertTrue(File(beta, "d0/f0").length() == 1500L && download.exists())

        frames(2000)
        assertTrue(clean.text(R.id.tvSize).toDouble() < 4.5)
        AppHost.pass(6)
        val last = AppHost.next(clean) as MemoryLastActivity
        AppHost.pass(1)
        // Here number and unit have no space between them, unlike the list's "4.5 kB".
        assertEquals("4.5kB", last.text(R.id.tvStatusTitle))
        assertEquals(3, last.findViewById<LinearLayout>(R.id.llTypes).childCount)
        AppHost.comeBack(main)
        AppHost.pass(1)
        assertEquals(app.getString(R.string.main_cleaned), main.text(R.id.tvMemoryStatus))
    }

    @Test
    fun checkboxesOfGroupsAndChildrenFollowEachOther() {
        cache("com.example.alpha", 3000)
        cache("com.example.beta", 1000)
        val scan = AppHost.open(Intent(app, MemoryScanActivity::class.java))
        AppHost.pass(6)
        val files = AppHost.next(scan)!!.also { AppHost.pass(1) }
        val elv = files.findViewById<ExpandableListView>(R.id.elv)
        val cached = app.getString(R.string.clean_cached)
        val btn = files.findViewById<View>(R.id.btnClean)
        elv.open(R.string.clean_cached)

        // Every child starts checked, so unticking alpha leaves beta's 1000 B and a partly checked
        // group.
        elv.tick("com.example.alpha")
        assertEquals(R.drawable.checkbox_selected_not_all, elv.icon(cached))
        assertEquals(app.getString(R.string.clean_selected, "1.0 kB"), files.text(R.id.tvSelectedSize))
        elv.tick("com.example.beta")
        // With both children unticked the group shows the empty circle, and with 0 B chosen the
        // clean button is disabled.
        assertEquals(R.drawable.circle_blue_dark, elv.icon(cached))
        assertFalse(btn.isEnabled)
        // a tap on an unchecked or partly checked group checks all its children, on a full one clears them
        elv.tick("com.example.beta")
        elv.tick(cached)
        assertEquals(R.drawable.ic_checkbox, elv.icon("com.example.alpha"))
        assertEquals(app.getString(R.string.clean_selected, "4.0 kB"), files.text(R.id.tvSelectedSize))
        assertTrue(btn.isEnabled)
        // The group is fully checked now, so this tap clears every child.
        elv.tick(cached)
        assertEquals(R.drawable.circle_blue_dark, elv.icon("com.example.beta"))
        assertEquals(app.getString(R.string.clean_selected, "0 B"), files.text(R.id.tvSelectedSize))
        assertFalse(btn.isEnabled)
    }

    @Test
    fun searchGroupsCachesApksAndLogs() {
        cache("com.example.small", 10)
        cache("com.example.big", 900, 100)
        cache("com.example.empty")
        // 50 zero bytes do not form a valid package; the result lists only good.apk.
        file(ext, "Download/broken.apk", 50)
        val good = apk("Download/good.apk")
        // Logs at top level and two folders deep both count, 5 + 7 = 12 B; notes.txt is not a log
        // and is not counted.
        file(ext, "one.log", 5)
        file(ext, "deep/er/two.log", 7)
        file(ext, "notes.txt", 99)
        val stages = mutableListOf<Int>()
        var result: SearchResult? = null
        DefaultDataRepository(app, DefaultKeyStorage(app)).getSearchResult(object : ProgressUpdateListener {
            override fun onSizeChange(progress: Progress) {}
            override fun onStageChange(progress: Progress) { stages += progress.number }
        }).subscribe { it -> result = it }
        AppHost.pass(0)

        assertEquals(listOf(0, 1, 2), stages)
        val (caches, apks, temp) = result!!.groupItems
        // Caches come largest first, and the package whose folder has no files gets no entry.
        assertEquals(listOf("com.example.big" to 1000L, "com.example.small" to 10L), caches.childItemList.map { it.name to it.fileSize })
        assertEquals(listOf(listOf(good.path)), apks.childItemList.map { it.filePaths })
        // A single temp entry sums both logs: 12 B over 2 paths.
        assertEquals(listOf(12L to 2), temp.childItemList.map { it.fileSize to it.filePaths.size })
        // Total: 1000 + 10 B of caches, the good apk and 12 B of logs; the broken apk and
        // notes.txt add nothing.
        assertEquals(1010L + good.length() + 12L, result!!.totalSize)
    }
}
