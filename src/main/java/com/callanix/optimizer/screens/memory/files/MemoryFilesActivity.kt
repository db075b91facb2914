/*
 * Shows the results of an earlier file search, taken from DataRepository, in an expandable list
 * where the user picks entries to delete. The adapter receives this activity as its
 * ExpandableListener, which sends selection changes to updateSelectedSize and group header toggles
 * to expandGroupEvent. On clean, remove gathers the paths of each selected child and starts a
 * background thread that deletes them recursively. It then moves straight to MemoryCleanActivity
 * with the summed size, without waiting for the deletion. If the repository holds no search
 * result, the screen closes at once.
 */
package com.callanix.optimizer.screens.memory.files

import android.os.Bundle
import android.widget.ExpandableListView
import android.widget.TextView
import com.callanix.optimizer.MyApp
import com.callanix.optimizer.R
import com.callanix.optimizer.model.SELECTED
import com.callanix.optimizer.model.SearchResult
import com.callanix.optimizer.repository.DataRepository
import com.callanix.optimizer.screens.common.BaseActivity
import com.callanix.optimizer.screens.memory.clean.MemoryCleanActivity
import com.callanix.optimizer.utils.MemoryUtils
import java.io.File
import javax.inject.Inject

class MemoryFilesActivity : BaseActivity(), ExpandableCleanAdapter.ExpandableListener {
    @Inject
    lateinit var dataRepository: DataRepository

    /**
     * The later non-null assertions rely on onCreate having found a non-null result here before
     * initUI and the callbacks run.
     */
    private var searchResult: SearchResult? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        (applicationContext as MyApp).component.inject(this)
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_memory_files)
        isNeedLaunchMainIfRoot = true

        searchResult = dataRepository.searchResult

        if (searchResult == null) {
            finish()
        } else {
            initUI()
        }
    }

    private fun initUI() {
        findViewById<ExpandableListView>(R.id.elv).isNestedScrollingEnabled = true

        val groupItems = searchResult!!.groupItems

        findViewById<ExpandableListView>(R.id.elv).setAdapter(
            ExpandableCleanAdapter(
                this, this, groupItems
            )
        )

        // Shows the total size of all found results, not just the selected ones.
        val list = MemoryUtils.humanReadableByteCount(searchResult!!.totalSize, true).split(" ")
        findViewById<TextView>(R.id.tvSize).setText(list[0])
        findViewById<TextView>(R.id.tvMeasure2).setText(list[1])

        findViewById<TextView>(R.id.btnClean).setOnClickListener {
            remove()
        }
    }

    /**
     * Rebuilds the sum by walking every child on each call. For example, selected children of 300
     * and 700 give 1000, and the clean button is enabled only while the sum is above zero.
     */
    override fun updateSelectedSize() {
        var selectedSize = 0L
        searchResult!!.groupItems.forEach {
            it.childItemList.forEach {
                // state 1 marks a checked item
                if (it.state == SELECTED) {
                    selectedSize += it.fileSize
                }
            }
        }

        val sizeString = MemoryUtils.humanReadableByteCount(selectedSize, true)

        findViewById<TextView>(R.id.tvSelectedSize).setText(
            String.format(
                getString(R.string.clean_selected),
                sizeString
            )
        )

        findViewById<TextView>(R.id.btnClean).setClickable(selectedSize > 0)
        findViewById<TextView>(R.id.btnClean).setEnabled(selectedSize > 0)
    }

    private fun remove() {
        val listToClear = ArrayList<String>()

        var freeSize = 0L

        // Uses the same walk as updateSelectedSize, so the size passed on matches the selection
        // shown on screen.
        searchResult!!.groupItems.forEach {
            it.childItemList.forEach {
                if (it.state == SELECTED) {
                    listToClear.addAll(it.filePaths)
                    freeSize += it.fileSize
                }
            }
        }

        // The deletion thread is not tied to this activity, so it keeps running after finish
        // below.
        launchClean(listToClear)
        startActivity(MemoryCleanActivity.makeIntent(this, freeSize))
        finish()
    }

    private fun launchClean(listToClear: ArrayList<String>) {
        // Each path is deleted inside its own try, so an exception on one path does not stop the
        // others.
        Thread {
            for (path in listToClear) {
                val fileOrDirectory = File(path)

                // Paths that no longer exist, including ones already removed through an earlier
                // path, are skipped.
                if (fileOrDirectory.exists()){
                    try {
                        deleteRecursive(fileOrDirectory)
                    } catch (e: Exception) {}
                }
            }
        }.start()
    }

    /**
     * Deletes a directory's children first, so the directory is empty when its own delete runs. A
     * failed delete is not reported.
     */
    private fun deleteRecursive(fileOrDirectory: File) {
        if (fileOrDirectory.isDirectory) {
            // If listFiles returns null, this loop throws, and the catch in launchClean absorbs
            // the exception.
            for (child in fileOrDirectory.listFiles()) {
                deleteRecursive(child)
            }
        }
        fileOrDirectory.delete()
    }

    /**
     * Toggles the group: if it is expanded, it is collapsed; otherwise, it is expanded.
     */
    override fun expandGroupEvent(groupPosition: Int, isExpanded: Boolean) {
        if (isExpanded) {
            findViewById<ExpandableListView>(R.id.elv).collapseGroup(groupPosition)
        } else {
            findViewById<ExpandableListView>(R.id.elv).expandGroup(groupPosition)
        }
    }

    override fun getTitleForAnalytics(): String {
        return "Память. Файлы"
    }
}
