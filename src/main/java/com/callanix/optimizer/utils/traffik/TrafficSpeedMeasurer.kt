/*
 * Runs a start, sample, stop cycle. startMeasuring records baseline counters and the time, then
 * starts a HandlerThread whose handler runs sample every INTERVAL. Each sample divides counter
 * growth by the elapsed seconds and reposts itself until stopMeasuring removes it and quits the
 * thread. The listener is set and cleared independently of this cycle and is only read by the
 * worker.
 */
package com.callanix.optimizer.utils.traffik

import android.net.TrafficStats
import android.os.Handler
import android.os.HandlerThread
import android.os.SystemClock

/**
 * Samples the device's total sent and received byte counters once a second on a worker thread and
 * reports the differences as speeds in bytes per second to the registered listener.
 */
class TrafficSpeedMeasurer(private val trafficType: TrafficType) {

    enum class TrafficType {
        ALL
    }

    private var thread: HandlerThread? = null
    private var handler: Handler? = null

    @Volatile
    private var listener: ITrafficSpeedListener? = null

    private var lastTxBytes = 0L
    private var lastRxBytes = 0L
    private var lastTime = 0L

    private val sample = object : Runnable {
        override fun run() {
            val txBytes = txBytes()
            val rxBytes = rxBytes()
            val time = SystemClock.elapsedRealtime()
            // Divides by the real elapsed time, not INTERVAL: 3000 more bytes over 1500 ms gives
            // 2000 bytes/s.
            val seconds = (time - lastTime) / 1000.0
            if (seconds > 0) {
                // A counter that went backwards (reset) or is unsupported reports 0.
                val up = Math.max(0L, txBytes - lastTxBytes) / seconds
                val down = Math.max(0L, rxBytes - lastRxBytes) / seconds
                listener?.onTrafficSpeedMeasured(up, down)
            }
            lastTxBytes = txBytes
            lastRxBytes = rxBytes
            lastTime = time
            handler?.postDelayed(this, INTERVAL)
        }
    }

    fun startMeasuring() {
        // A second start while running is ignored, keeping one thread and one sample chain.
        if (thread != null) return
        lastTxBytes = txBytes()
        lastRxBytes = rxBytes()
        lastTime = SystemClock.elapsedRealtime()
        thread = HandlerThread("TrafficSpeedMeasurer").apply { start() }
        handler = Handler(thread!!.looper).apply { postDelayed(sample, INTERVAL) }
    }

    fun stopMeasuring() {
        handler?.removeCallbacks(sample)
        // quitSafely lets messages already due finish, then ends the looper.
        thread?.quitSafely()
        handler = null
        thread = null
    }

    fun registerListener(listener: ITrafficSpeedListener) {
        this.listener = listener
    }

    fun removeListener() {
        listener = null
    }

    private fun txBytes(): Long = when (trafficType) {
        // TrafficStats returns UNSUPPORTED (-1) on devices without counters; clamping keeps
        // baselines non-negative.
        TrafficType.ALL -> Math.max(0L, TrafficStats.getTotalTxBytes())
    }

    private fun rxBytes(): Long = when (trafficType) {
        TrafficType.ALL -> Math.max(0L, TrafficStats.getTotalRxBytes())
    }

    companion object {
        private const val INTERVAL = 1000L
    }
}
