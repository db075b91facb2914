package com.callanix.optimizer.view

/**
 * Told every integer progress value CircleProgressBar passes, the target included.
 */
fun interface ProgressListener {
    fun onProgress(value: Int)
}
