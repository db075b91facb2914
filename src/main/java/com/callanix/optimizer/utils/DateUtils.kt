package com.callanix.optimizer.utils

import java.util.Date
import java.util.concurrent.TimeUnit

object DateUtils {

    /**
     * Whole days from start to end, rounded down.
     */
    fun getDaysDifference(start: Date, end: Date): Int =
        TimeUnit.MILLISECONDS.toDays(end.time - start.time).toInt()
}
