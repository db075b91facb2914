package com.callanix.optimizer.utils

/**
 * Formats transfer speeds for display.
 */
object NetworkUtils {

    private val BIT_UNITS = arrayOf("b/s", "Kb/s", "Mb/s", "Gb/s")
    private val BYTE_UNITS = arrayOf("B/s", "KB/s", "MB/s", "GB/s")

    /**
     * [speed] is in bytes per second. With [inBits] it is shown in bits per second (1000-based
     * units), otherwise in bytes per second (1024-based): e.g. 150_000.0 and true give "1.2 Mb/s".
     */
    fun parseSpeed(speed: Double, inBits: Boolean): String {
        val units = if (inBits) BIT_UNITS else BYTE_UNITS
        val base = if (inBits) 1000.0 else 1024.0
        var value = if (inBits) speed * 8 else speed
        var unit = 0
        while (value >= base && unit < units.size - 1) {
            value /= base
            unit++
        }
        return if (unit == 0) {
            String.format("%.0f %s", value, units[unit])
        } else {
            String.format("%.1f %s", value, units[unit])
        }
    }
}
