package com.callanix.optimizer.utils

import android.os.Environment
import android.os.StatFs
import java.util.Locale

object MemoryUtils {

    /**
     * "<number> <unit>" with exactly one space, e.g. "1.5 MB"; callers split on that space. si
     * counts in 1000s (kB, MB, ...), otherwise in 1024s (KiB, MiB, ...).
     */
    fun humanReadableByteCount(bytes: Long, si: Boolean): String {
        val unit = if (si) 1000 else 1024
        if (bytes < unit) return "$bytes B"
        var value = bytes.toDouble()
        var exp = 0
        while (value >= unit) {
            value /= unit
            exp++
        }
        val pre = (if (si) "kMGTPE" else "KMGTPE")[exp - 1] + if (si) "" else "i"
        return String.format(Locale.US, "%.1f %sB", value, pre)
    }

    fun getTotalInternalMemorySize(): Long {
        val stat = StatFs(Environment.getDataDirectory().path)
        return stat.blockCountLong * stat.blockSizeLong
    }

    fun getAvailableInternalMemorySize(): Long {
        val stat = StatFs(Environment.getDataDirectory().path)
        return stat.availableBlocksLong * stat.blockSizeLong
    }

    /**
     * The value with two decimal places.
     */
    fun returnToDecimalPlaces(value: Double): String = String.format(Locale.US, "%.2f", value)
}
