package com.callanix.optimizer.utils.traffik

/**
 * Receives the measured speeds in bytes per second, on the measurer's worker thread.
 */
interface ITrafficSpeedListener {
    fun onTrafficSpeedMeasured(upStream: Double, downStream: Double)
}
