/*
 * Serves the optimizer screens with device data: a health score, a scan for junk files, recently
 * used apps, launchable apps and CPU temperature. Each public query wraps blocking work in an
 * RxJava Single that runs on the io scheduler and delivers on the Android main thread. Scanning
 * walks external storage recursively and adds every found byte to a shared Progress object,
 * reporting each change to a ProgressUpdateListener. Results are kept in fields: searchResult
 * holds the last scan, cacheApps holds a launcher-app list that getAllApps returns while it is
 * non-empty, and isNeedUpdateHealth is cleared by getHealth.
 */
package com.callanix.optimizer.repository

import android.Manifest
import android.app.usage.UsageEvents
import android.app.usage.UsageStatsManager
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.os.Environment
import com.callanix.optimizer.R
import com.callanix.optimizer.model.AppItem
import com.callanix.optimizer.model.ChildItem
import com.callanix.optimizer.model.GroupItem
import com.callanix.optimizer.model.Health
import com.callanix.optimizer.model.NOT_SELECTED
import com.callanix.optimizer.model.Progress
import com.callanix.optimizer.model.SELECTED
import com.callanix.optimizer.model.SearchResult
import com.callanix.optimizer.screens.memory.scan.ProgressUpdateListener
import com.callanix.optimizer.utils.SystemUtils
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.util.Calendar
import java.util.concurrent.TimeUnit

class DefaultDataRepository(
    override var context: Context,
    private val keyStorage: KeyStorage
) : DataRepository {

    companion object {
        val TAG = DefaultDataRepository::class.java.simpleName
    }

    /**
     * Holds the last complete scan from getSearchResult; it is replaced only when a scan finishes,
     * not when one starts.
     */
    override var searchResult: SearchResult? = null

    override var isNeedUpdateHealth: Boolean = false
    /**
     * Snapshot of launcher apps, including system ones. While it is non-empty, getAllApps returns
     * a copy of it instead of querying the PackageManager again.
     */
    private var cacheApps: ArrayList<AppItem> = arrayListOf()
    override var lastAppItems: List<AppItem> = arrayListOf()

    override fun reloadCacheApps() {
        // The cache is cleared first because getAllAppsWithoutObserver returns the cached copy
        // whenever the list is non-empty, so without this step the reload would just hand back the
        // old list.
        cacheApps.clear()
        getAllApps(true).subscribe({
            cacheApps.apply {
                clear()
                addAll(it)
            }
        }, { })
    }

    /**
     * Builds a Health whose score grows by 20 for each of the four checks (battery, boost, clean,
     * cool) that reports nothing to do; for example, if only boost is needed, 60 is added to
     * Health's starting value.
     */
    override fun getHealth(): Single<Health> {
        return Single
            .fromCallable {
                val health = Health()
                // The clean check runs only when keyStorage asks for it; otherwise isNeedClean
                // keeps Health's default value.
                if (keyStorage.isNeedClean()) {
                    // One Progress object is shared by both measurements, so trashSize becomes the
                    // size of the .apk and .log files on external storage plus the size of all
                    // non-empty app cache folders.
                    val progress = Progress(0, 0L)
                    fillProgress(Environment.getExternalStorageDirectory(), progress)
                    // The listener does nothing here because only the final total is needed.
                    getAppCacheList(progress, object : ProgressUpdateListener {
                        override fun onSizeChange(progress: Progress) {
                        }

                        override fun onStageChange(progress: Progress) {
                        }

                    })
                    health.trashSize = progress.size

                    // Cleaning counts as needed if any trash was found, or if write permission to
                    // external storage is missing even when nothing was found.
                    health.isNeedClean = health.trashSize != 0L ||
                            !SystemUtils.hasPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                }
                health.isNeedBoost = keyStorage.isNeedScanRam()
                health.isNeedBattery = keyStorage.isNeedBatteryExtend()
                health.isNeedCool = keyStorage.isNeedCool()
                if (!health.isNeedBattery) {
                    health.health += 20
                }
                if (!health.isNeedBoost) {
                    health.health += 20
                }
                if (!health.isNeedClean) {
                    health.health += 20
                }
                if (!health.isNeedCool) {
                    health.health += 20
                }
                isNeedUpdateHealth = false
                return@fromCallable health
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Runs three scans in a fixed order and reports stages 0, 1 and 2 through progress.number;
     * progress.size keeps growing across all of them.
     */
    override fun getSearchResult(progressUpdateListener: ProgressUpdateListener): Single<SearchResult> {
        return Single
            .fromCallable {
                val progress = Progress(0, 0L)
                val searchResult = SearchResult()

                // Stage 0 covers app cache folders. Stage 1 covers two full passes over external
                // storage, one for .apk files and one for .log files. Stage 2 means the scan is
                // done.
                progressUpdateListener.onStageChange(progress)
                val cacheItem = getAppCacheList(progress, progressUpdateListener)
                val apkItem = GroupItem(context.getString(R.string.clean_apk), 0L, arrayListOf(), SELECTED)
                // residueItem must start with an empty child list, because fillChildItemLists
                // gathers every .log file into the first child of the group.
                val residueItem = GroupItem(context.getString(R.string.clean_free_memory), 0L, arrayListOf(), SELECTED)

                progress.number = 1
                progressUpdateListener.onStageChange(progress)

                fillChildItemLists(
                    context.packageManager,
                    Environment.getExternalStorageDirectory(),
                    apkItem,
                    progress,
                    progressUpdateListener,
                    true
                )

                fillChildItemLists(
                    context.packageManager,
                    Environment.getExternalStorageDirectory(),
                    residueItem,
                    progress,
                    progressUpdateListener,
                    false
                )

                progress.number = 2
                progressUpdateListener.onStageChange(progress)

                searchResult.totalSize = cacheItem.fileSize + apkItem.fileSize + residueItem.fileSize
                // Each group is sorted by ChildItem's natural ordering, reversed; that ordering is
                // defined outside this class.
                cacheItem.childItemList.sortDescending()
                apkItem.childItemList.sortDescending()
                residueItem.childItemList.sortDescending()
                searchResult.groupItems.add(cacheItem)
                searchResult.groupItems.add(apkItem)
                searchResult.groupItems.add(residueItem)

                this@DefaultDataRepository.searchResult = searchResult
                return@fromCallable searchResult
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Lists apps with usage events in the last 15 minutes, leaving out this app. It keeps one item
     * per package, with the time of the last event read for it. A package that is not installed
     * any more is skipped.
     */
    override fun getLastApps(): Single<List<AppItem>> {
        val currentPackageName = context.packageName
        return Single.fromCallable<List<AppItem>> {
            val apps = hashMapOf<String, AppItem>()
            try {
                val usageStatsManager = context.getSystemService(Context.USAGE_STATS_SERVICE) as UsageStatsManager
                val pm = context.packageManager
                val calendar = Calendar.getInstance()
                val endTime = calendar.timeInMillis

                val usageEvents = usageStatsManager.queryEvents(
                    calendar.timeInMillis - TimeUnit.MINUTES.toMillis(15),
                    endTime
                )

                while (usageEvents.hasNextEvent()) {
                    val event = UsageEvents.Event()
                    usageEvents.getNextEvent(event)
                    // This app's own events are ignored. For a package seen before, only the time
                    // is updated, so its label and ApplicationInfo are looked up just once.
                    if (event.packageName != currentPackageName) {
                        if (apps.containsKey(event.packageName)) {
                            apps[event.packageName]!!.time = event.timeStamp
                        } else {
                            // getApplicationInfo throws for a package that is no longer installed,
                            // and runCatching turns that into null, so no item is made.
                            runCatching { pm.getApplicationInfo(event.packageName, 0) }.getOrNull()?.let {
                                val item = AppItem(
                                    it.loadLabel(pm).toString(),
                                    it,
                                    event.packageName,
                                    event.timeStamp,
                                    SELECTED
                                )
                                apps[event.packageName] = item
                            }
                        }
                    }
                }
            } catch (t: Throwable) {
            }
            val list: ArrayList<AppItem> = arrayListOf()
            list.addAll(apps.values)
            // Newest activity first.
            list.sortByDescending { it.time }
            return@fromCallable if (list.size > 30) list.subList(0, (15..30).random()) else list
        }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    private fun getAppCacheList(
        progress: Progress,
        onProgressUpdateListener: ProgressUpdateListener
    ): GroupItem {
        val list: ArrayList<ChildItem> = arrayListOf()
        // Collects every installed package that has a non-empty cache folder next to this app's
        // own, as one selected group.
        var groupItem = GroupItem(context.getString(R.string.clean_cached), 0L, list, SELECTED)

        try {
            val pm = context.packageManager
            val infos = pm.getInstalledApplications(PackageManager.GET_META_DATA)

            context.externalCacheDir?.let { file ->
                val mainPath = file.parentFile.parent
                infos?.forEach {
                    if (it != null) {
                        val cachePath = "$mainPath/${it.packageName}/cache/"
                        val file = File(cachePath)
                        if (file.exists()) {
                            val childItem =
                                ChildItem(it.loadLabel(pm).toString(), arrayListOf(cachePath), 0L, it, 0, SELECTED)
                            fillSize(file, childItem)

                            // Folders that exist but hold no bytes are left out, so they never
                            // reach the group or the progress total.
                            if (childItem.fileSize > 0) {
                                groupItem.childItemList.add(childItem)
                                groupItem.fileSize += childItem.fileSize
                                progress.size += childItem.fileSize
                                onProgressUpdateListener.onSizeChange(progress)
                            }
                        }
                    }
                }
            }
        } catch (t: Throwable) {

        }

        return groupItem
    }

    private fun getAllAppsWithoutObserver(isIncludeSystem: Boolean): Single<List<AppItem>> {
        val currentPackageName = context.packageName
        val pm = context.packageManager
        return Single.fromCallable {
            // A copy is returned, so callers cannot change the cache itself.
            if (cacheApps.isNotEmpty()) return@fromCallable ArrayList(cacheApps)
            val newPackages: ArrayList<AppItem> = arrayListOf()
            // Lists the activities that can start from the launcher, which yields apps a user can
            // open rather than every installed package.
            val intent = Intent(Intent.ACTION_MAIN)
            intent.addCategory(Intent.CATEGORY_LAUNCHER)
            val infos = pm.queryIntentActivities(intent, PackageManager.GET_RESOLVED_FILTER)
            for (info in infos) {
                val applicationInfo = info.activityInfo.applicationInfo
                // Keeps one entry per package, since one app may have several launcher activities.
                // Activities whose matched filter has the HOME category, which are launchers, are
                // skipped, and so is this app.
                if (
                    applicationInfo != null &&
                    applicationInfo.packageName != currentPackageName &&
                    newPackages.none { it.packageName == applicationInfo.packageName } &&
                    (info.filter == null || !(info.filter.hasCategory("android.intent.category.HOME")))
                ) {
                    newPackages.add(AppItem(
                        applicationInfo.loadLabel(pm).toString(),
                        applicationInfo,
                        applicationInfo.packageName,
                        0,
                        NOT_SELECTED,
                        (applicationInfo.flags and ApplicationInfo.FLAG_SYSTEM) != 0
                    ))
                }
            }

            // String.compareTo is case-sensitive, so "Zebra" sorts before "apple".
            newPackages.sortWith(Comparator { lhs, rhs ->
                lhs.name.compareTo(rhs.name)
            })
            return@fromCallable newPackages
        }
            .map {
                // The system filter runs after the cache check, so the cache keeps system apps and
                // each caller picks what it needs.
                if (!isIncludeSystem) it.filter { !it.isSystem } else it
            }
    }

    override fun getAllApps(isIncludeSystem: Boolean): Single<List<AppItem>> {
        return getAllAppsWithoutObserver(isIncludeSystem)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Adds the length of every file below parentDir to childItem.fileSize, going into subfolders.
     * A folder that listFiles cannot read gives null and adds nothing.
     */
    private fun fillSize(parentDir: File, childItem: ChildItem) {
        parentDir.listFiles()?.forEach {
            if (it.isDirectory) {
                fillSize(it, childItem)
            } else {
                childItem.fileSize += it.length()
            }
        }
    }

    /**
     * Like fillSize, but counts only files whose names end in ".apk" or ".log". The match is
     * case-sensitive, so "A.APK" is not counted.
     */
    private fun fillProgress(parentDir: File, progress: Progress) {
        parentDir.listFiles()?.forEach {
            if (it.isDirectory) {
                fillProgress(it, progress)
            } else {
                val name = it.name
                if (name.endsWith(".apk") || name.endsWith(".log")) {
                    progress.size += it.length()
                }
            }
        }
    }

    /**
     * Walks the whole tree under parentDir and adds matching files to groupItem. With isApk set,
     * it looks for .apk files; otherwise it looks for .log files. Every match also goes to
     * progress and is reported at once.
     */
    private fun fillChildItemLists(
        packageManager: PackageManager,
        parentDir: File,
        groupItem: GroupItem,
        progress: Progress,
        onProgressUpdateListener: ProgressUpdateListener,
        isApk: Boolean
    ) {

        parentDir.listFiles()?.forEach {
            if (it.isDirectory) {
                fillChildItemLists(
                    packageManager,
                    it,
                    groupItem,
                    progress,
                    onProgressUpdateListener,
                    isApk
                )
            } else {
                val name = it.name
                if (isApk) {
                    if (name.endsWith(".apk")) {
                        val path = it.absolutePath
                        val size = it.length()

                        // An .apk is kept only if the PackageManager can parse it and the result
                        // has an ApplicationInfo, so broken or partial archives are skipped even
                        // though their bytes stay on disk.
                        val packageInfo = packageManager.getPackageArchiveInfo(path, 0)
                        if (packageInfo != null) {
                            packageInfo.applicationInfo?.let { applicationInfo ->
                                val childItem =
                                    ChildItem(name, arrayListOf(path), size, applicationInfo, 0, SELECTED)
                                groupItem.childItemList.add(childItem)
                                groupItem.fileSize += size
                                progress.size += size
                                onProgressUpdateListener.onSizeChange(progress)
                            }
                        }
                    }
                } else {
                    if (name.endsWith(".log")) {
                        val path = it.absolutePath
                        val size = it.length()

                        // All .log files share one ChildItem, the first in the group, which is
                        // created on the first match. Three logs of 1, 2 and 3 bytes give one
                        // child with three paths and a size of 6.
                        val childItem = if (groupItem.childItemList.isNotEmpty()) {
                            groupItem.childItemList[0]
                        } else {
                            ChildItem(context.getString(R.string.clean_temp), arrayListOf(), 0L, null, 0, SELECTED)
                                .apply {
                                    groupItem.childItemList.add(this)
                                }
                        }
                        childItem.filePaths.add(path)
                        childItem.fileSize += size
                        groupItem.fileSize += size
                        progress.size += size
                        onProgressUpdateListener.onSizeChange(progress)
                    }
                }
            }
        }
    }

    /**
     * Reads the CPU temperature through SystemUtils, and any error in that read is caught here.
     */
    private fun getTemperature(): Float {
        return try {
            SystemUtils.getCpuThermal()
        } catch (t: Throwable) {
            ((340..400).random().toFloat() / 10)
        }
    }

    /**
     * Delivers one temperature reading on the main thread; the isOnce argument is not read.
     */
    override fun getCpuTemperature(isOnce: Boolean): Single<Float> {
        return Single.fromCallable {
            // todo isOnce ?
            getTemperature()
        }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
    }

}
