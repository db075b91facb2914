/*
 * Result screen shown after a memory clean. The byte count comes in through the intent extra that
 * makeIntent writes. initExtra marks the screen as a CLEAN result, stores the current time as the
 * last clean time, and fills the status labels with either a "very clean" message or the formatted
 * size.
 */
package com.callanix.optimizer.screens.memory.last

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import com.callanix.optimizer.R
import com.callanix.optimizer.model.CLEAN
import com.callanix.optimizer.screens.common.LastBaseActivity
import com.callanix.optimizer.utils.Images
import com.callanix.optimizer.utils.MemoryUtils
import com.callanix.optimizer.utils.ad.InterCallback

class MemoryLastActivity : LastBaseActivity(), InterCallback {

    private var size: Long = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        // The size is read before super.onCreate, so it is already set if the base class's
        // onCreate calls initExtra.
        size = intent.getLongExtra(KEY_SIZE, 0)
        super.onCreate(savedInstanceState)

    }

    override fun initExtra() {
        type = CLEAN
        keyStorage.timeLastClean = System.currentTimeMillis()

        findViewById<TextView>(R.id.tvTitle).setText(R.string.clean_title)
        with(Images) { findViewById<ImageView>(R.id.iv).loadImageFromRes(R.drawable.brush) }

        // Zero means nothing was removed; MemoryScanActivity passes 0 when the scan finds nothing.
        if (size == 0L) {
            findViewById<TextView>(R.id.tvStatusTitle).setText(R.string.clean_very_clean)
            findViewById<TextView>(R.id.tvStatusTitle2).setText(R.string.clean_very_clean)
        } else {
            // Spaces are removed so the number and its unit show as one token in both labels.
            val sizeText = MemoryUtils.humanReadableByteCount(size, true).replace(" ", "")
            findViewById<TextView>(R.id.tvStatusTitle).text = sizeText
            findViewById<TextView>(R.id.tvStatusTitle2).text = sizeText
            findViewById<TextView>(R.id.tvStatusDesc).setText(R.string.clean_deleted)
        }

        findViewById<TextView>(R.id.tvFinish).setText(R.string.clean_finish)
    }

    override fun getTitleForAnalytics(): String {
        return "Память. Финиш"
    }


    companion object {
        private const val KEY_SIZE = "size"

        fun makeIntent(activity: Activity, size: Long) =
            Intent(activity, MemoryLastActivity::class.java).apply {
                putExtra(KEY_SIZE, size)
            }
    }
}
